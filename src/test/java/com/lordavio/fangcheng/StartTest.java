/*
 * Checks MainActivity's tab host and the More tab's list through Robolectric: the launch tabs, the
 * exit dialog, update offers, no-pictures mode, logout and sharing setup. launch, tab and tapMore
 * are the shared steps, and tapMore builds on tab. tab idles the main looper before asking
 * LocalActivityManager for the tab's activity, so that activity has started by then. backend,
 * signIn and the wait and placeholder helpers come from AppTestBase.
 */
package com.lordavio.fangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordavio.fangcheng.utils.SPUtil;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {
	/**
	 * The Robolectric application: its shadow records the activities started from it, and SPUtil
	 * reads the stored preferences through it.
	 */
	private Application app = RuntimeEnvironment.getApplication();

	/** Starts the app as the launcher does. */
	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Switches to the tab and answers the activity it shows. */
	static Activity tab(MainActivity main, String tag) {
		// Switching tabs creates the tab's embedded activity on first use. Idling then runs what
		// its start-up posted before the activity is handed back.
		main.getTabHost().setCurrentTabByTag(tag);
		shadowOf(Looper.getMainLooper()).idle();
		return main.getLocalActivityManager().getActivity(tag);
	}

	/** Taps the row of the More tab's list. */
	static void tapMore(MainActivity main, int position) {
		ListView list = (ListView) tab(main, "more").findViewById(R.id.lv_more);
		// A fresh row from the adapter serves as the clicked view, and the position doubles as the
		// id. The idle afterwards runs whatever the click posted.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsTheFiveTabs() {
		MainActivity main = launch();
		assertNotNull(RongIM.getInstance());
		TabWidget tabs = main.getTabHost().getTabWidget();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Each tab indicator is a custom layout whose label sits in tv_name.
			labels.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tv_name)).getText().toString());
		}
		assertEquals("[首页, 服务, 消息, 我, 更多]", labels.toString());
		assertTrue(tab(main, "home") instanceof HomeActivity);
		assertTrue(tab(main, "around") instanceof AroundActivity);
		assertTrue(tab(main, "chat") instanceof ChatListAty);
		assertTrue(tab(main, "mine") instanceof MineActivity);
		assertTrue(tab(main, "more") instanceof MoreActivity);
		// The loop above visits the tabs in order and ends on "more", so this checks that the last
		// switch stuck; it does not check the start tab.
		assertEquals("more", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void backAsksToExitAndConfirmCloses() {
		MainActivity main = launch();
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
		// The positive button must finish the activity, which isFinishing shows once the looper
		// has run the click.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backInATabAsksTooAndCancelStays() {
		MainActivity main = launch();
		// Back reaches the tab's activity first; its finish hands on to the tab activity
		main.finishFromChild(main.getLocalActivityManager().getActivity("home"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling only dismisses the dialog, and the tab activity stays open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void newerVersionIsOfferedAtStart() throws Exception {
		JsonObject release = new JsonObject();
		// Code 2 must count as newer than the app's own version code, or no dialog would appear.
		release.addProperty("code", 2);
		release.addProperty("name", "1.1");
		release.addProperty("url", "http://fangcheng.example/download/fangcheng-1.1.apk");
		release.addProperty("note", "修复问题");
		backend.insert("version", release);
		launch();
		// The version check answers off the main thread, so the test polls until a dialog exists.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the offer does no download in the app: it starts ACTION_VIEW on the release's
		// url.
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://fangcheng.example/download/fangcheng-1.1.apk", download.getDataString());
	}

	@Test
	public void checkUpdateSaysWhenNoneIsNewer() throws Exception {
		MainActivity main = launch();
		// More-list positions, as these tests use them: 0 changes the password, 1 toggles
		// no-pictures, 2 checks for updates and 3 logs out. With no release inserted, the check
		// only shows a toast.
		tapMore(main, 2);
		waitForToast("当前已是最新版本");
		// null means no dialog was shown at all, neither at launch nor after the tap.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void moreOpensChangePasswordAndTogglesNoPictures() {
		MainActivity main = launch();
		tapMore(main, 0);
		assertEquals(ChangePasswordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		tapMore(main, 1);
		// The first tap turns picSwitch on and the row label becomes 无图模式：开; the second tap at 215
		// turns it off again.
		assertTrue(SPUtil.getBooleanValue(app, "picSwitch"));
		assertTrue(StartApp.texts(main.getWindow().getDecorView()).contains("无图模式：开"));
		ListView more = (ListView) tab(main, "more").findViewById(R.id.lv_more);
		// With the switch on, even the More list's own icons show the placeholder.
		assertPlaceholder(more.getAdapter().getView(0, null, more), R.id.iv_more_icon);
		tapMore(main, 1);
		assertFalse(SPUtil.getBooleanValue(app, "picSwitch"));
	}

	@Test
	public void noPicturesModeShowsTheForumListsPlaceholders() throws Exception {
		MainActivity main = launch();
		final ImageView loaded = forumPicture();
		// The picture is first awaited with pictures on. A drawable decoded from a download
		// carries no placeholder_item resource id, which proves a real image loaded.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loaded.getDrawable() != null && shadowOf(loaded.getDrawable()).getCreatedFromResId() != R.drawable.placeholder_item;
			}
		});
		// The switch is turned on before the second BbsListActivity is built, so its rows are made
		// under no-pictures mode.
		tapMore(main, 1);
		ImageView off = forumPicture();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.placeholder_item, shadowOf(off.getDrawable()).getCreatedFromResId());
	}

	/** Opens a category's forum list and answers the picture of its first row once its rows have loaded. */
	private ImageView forumPicture() throws Exception {
		// The category is given by extras id 103 and mc_id 76, and waitForRows needs its list to
		// reach 10 rows.
		Intent intent = new Intent(app, BbsListActivity.class).putExtra("id", 103).putExtra("mc_id", 76);
		ListView list = (ListView) Robolectric.buildActivity(BbsListActivity.class, intent).setup().get()
				.findViewById(R.id.lv_bbs_main);
		waitForRows(list, 10);
		// A fresh row from the adapter reflects the switch as it is now, not as it was when the
		// list was first drawn.
		return (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.iv_more_icon);
	}

	@Test
	public void logoutClearsTheSessionAndChatShowsNotLoggedIn() {
		// signIn runs before launch, so the chat tab starts in the logged-in state; the first
		// assertion checks that.
		signIn(1);
		MainActivity main = launch();
		assertFalse(StartApp.texts(tab(main, "chat").getWindow().getDecorView()).contains("未登录"));
		tapMore(main, 3);
		// After logout the exact stored values are fixed: an empty session and token, and
		// login_status "1".
		assertEquals("", SPUtil.getStringValue(app, "plum_session_api"));
		assertEquals("", SPUtil.getStringValue(app, "r_token"));
		assertEquals("1", SPUtil.getStringValue(app, "login_status"));
		// The chat tab's texts are read again after logout, and they must change without
		// relaunching.
		assertTrue(StartApp.texts(tab(main, "chat").getWindow().getDecorView()).contains("未登录"));
	}

	@Test
	public void launchSetsUpSharing() {
		launch();
		// assertSame holds because initSDK stores getApplicationContext(), which is the
		// application itself.
		assertSame(app, ShareSDK.getContext());
	}
}
