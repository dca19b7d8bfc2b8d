/*
 * Robolectric tests that drive the account and member screens (login, registration, password reset
 * and change, the agreement page, the mine tab, profiles, member lists, notifications and
 * comments) against the `backend` data from AppTestBase. Each test builds an activity, types into
 * its views, clicks, and then polls with the waitFor helpers, because the screens answer from
 * background requests rather than inside the click. The app's state lives in SPUtil preferences,
 * chiefly the "plum_session_api" session, and the tests check both the views and the backend
 * tables. A test that breaks an API with breakDown or refuse keeps the returned Backend.Api and
 * puts it back with backend.api before it needs that API working again.
 */
package com.lordavio.fangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordavio.fangcheng.fragment.LikeFragment;
import com.lordavio.fangcheng.myui.ReFlashListView;
import com.lordavio.fangcheng.utils.SPUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

public class PeopleTest extends AppTestBase {

	@Test
	public void loginStoresTheSessionThatTheNextCallSends() throws Exception {
		// The mine tab is created before anyone logs in; the pause and resume below is what makes
		// it read the session the login stores.
		ActivityController<MineActivity> tab = Robolectric.buildActivity(MineActivity.class).setup();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone_num, "13800000001");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.login).performClick();
		// Login finishes its activity only after the backend answers, so finishing marks the
		// moment the session and token are stored.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(1, sessionMember());
		assertEquals("im-1", SPUtil.getStringValue(login, "r_token"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

		// Resuming the earlier tab reloads it, so it must now show member 1's nickname and uid and
		// fill the photo strip without being rebuilt.
		MineActivity mine = tab.pause().resume().get();
		waitForText(mine, R.id.login_name, "小方");
		assertEquals(1, SPUtil.getIntegerValue(mine, "uid"));
		final GridView strip = (GridView) mine.findViewById(R.id.gv_photo);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return strip.getAdapter() != null;
			}
		});
	}

	/**
	 * Three refusals on one screen: a wrong password, an empty mobile checked before any request,
	 * and a broken login API that ends in the network-unavailable toast.
	 */
	@Test
	public void loginShowsTheBackendsRefusal() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone_num, "13800000001");
		type(login, R.id.password, "000000");
		login.findViewById(R.id.login).performClick();
		waitForToast("密码错误");
		type(login, R.id.phone_num, "");
		login.findViewById(R.id.login).performClick();
		waitForToast("请输入手机号和密码");
		breakDown("api_user_login");
		type(login, R.id.phone_num, "13800000001");
		login.findViewById(R.id.login).performClick();
		waitForToast("网络不可用，请检查网络");
		// After each refusal the progress dialog must be closed, the screen stays open and no
		// session is stored; the empty string is what SPUtil returns here when nothing was saved.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		assertEquals("", SPUtil.getStringValue(login, "plum_session_api"));
	}

	@Test
	public void registerWithTheSmsCodeAndTheAgreementLogsTheNewMemberIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.getaccount).performClick();
		// The login link only starts RegistActivity, so its intent is replayed by hand;
		// registration is told apart by an empty "type" extra.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", next.getStringExtra("type"));

		ActivityController<RegistActivity> screen = Robolectric.buildActivity(RegistActivity.class, next).setup();
		final RegistActivity regist = screen.get();
		// The code comes from the SMS SDK event, as smsCode shows, so the test types exactly what
		// the app was sent.
		String code = smsCode(regist, "13900000009");
		type(regist, R.id.code, code);
		type(regist, R.id.password, "abc123");
		// Without the agreement box ticked the click stops at a toast, and no member with this
		// mobile may exist yet.
		regist.findViewById(R.id.regist).performClick();
		assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
		assertNull(memberByMobile("13900000009"));

		regist.findViewById(R.id.tv_xieyi).performClick();
		next = shadowOf(regist).getNextStartedActivity();
		// The agreement link opens XieYiActivity, whose WebView must load the protocol page.
		XieYiActivity xieyi = Robolectric.buildActivity(XieYiActivity.class, next).setup().get();
		assertEquals("http://fangcheng.example/index/protocol",
				shadowOf((WebView) xieyi.findViewById(R.id.text_content)).getLastLoadedUrl());

		((android.widget.CheckBox) regist.findViewById(R.id.cb_xieyi)).setChecked(true);
		regist.findViewById(R.id.regist).performClick();
		// Registration finishes the screen once the new member is created and logged in, with the
		// IM token built as "im-" plus the new id.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return regist.isFinishing();
			}
		});
		JsonObject member = memberByMobile("13900000009");
		assertEquals("abc123", member.get("password").getAsString());
		assertEquals(member.get("id").getAsInt(), sessionMember());
		assertEquals("im-" + member.get("id").getAsInt(), SPUtil.getStringValue(regist, "r_token"));
		// Destroying the controller lets RegistActivity release what it registered, such as its
		// SMS handling, before the next test.
		screen.destroy();
	}

	@Test
	public void agreementPageGivesThePickedImageToItsFileInput() throws Exception {
		XieYiActivity xieyi = Robolectric.buildActivity(XieYiActivity.class).setup().get();
		WebChromeClient chrome = shadowOf((WebView) xieyi.findViewById(R.id.text_content)).getWebChromeClient();
		final List<Uri> given = new ArrayList<Uri>();
		ValueCallback<Uri> input = new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri picked) {
				given.add(picked);
			}
		};
		Uri image = Uri.parse("content://media/external/images/media/7");
		// getMethod finds the public openFileChooser of the anonymous chrome client, and
		// setAccessible is needed because the client's class is not public, so invoke would
		// otherwise throw IllegalAccessException.
		Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
		open.setAccessible(true);
		open.invoke(chrome, input, "image/*", "");
		// The chooser starts an activity for a result; answering that same intent with RESULT_OK
		// and a data Uri is how the picked image reaches the callback.
		shadowOf(xieyi).receiveResult(shadowOf(xieyi).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(image));
		// the oldest WebViews call the one-argument form; a cancelled pick answers null
		open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
		open.setAccessible(true);
		open.invoke(chrome, input);
		shadowOf(xieyi).receiveResult(shadowOf(xieyi).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// The callback must receive the image first and null second, in the order the two pickers
		// were answered.
		assertEquals(Arrays.asList(image, null), given);
	}

	@Test
	public void registerRefusesAWrongCodeAndAKnownMobile() throws Exception {
		// Member 2's mobile already exists, so this screen meets both refusals in turn.
		ActivityController<RegistActivity> screen = Robolectric.buildActivity(RegistActivity.class).setup();
		RegistActivity regist = screen.get();
		((android.widget.CheckBox) regist.findViewById(R.id.cb_xieyi)).setChecked(true);
		String code = smsCode(regist, "13800000002");
		type(regist, R.id.password, "abc123");
		// Picks a code that surely differs from the sent one: if the SDK sent "1000" the test
		// types "1001", otherwise "1000".
		type(regist, R.id.code, code.equals("1000") ? "1001" : "1000");
		regist.findViewById(R.id.regist).performClick();
		waitForToast("验证码错误");
		type(regist, R.id.code, code);
		regist.findViewById(R.id.regist).performClick();
		waitForToast("该手机号已注册");
		// The known member's password stays "654321", so the refused registration did not
		// overwrite the account.
		assertEquals("654321", backend.find("members", 2).get("password").getAsString());
		screen.destroy();
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// "Forgot password" opens MineFPwdActivity, which uses the same code, password and submit
		// ids as registration.
		login.findViewById(R.id.get_password).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MineFPwdActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<MineFPwdActivity> screen = Robolectric.buildActivity(MineFPwdActivity.class, next).setup();
		final MineFPwdActivity reset = screen.get();
		type(reset, R.id.code, smsCode(reset, "13800000002"));
		type(reset, R.id.password, "999999");
		reset.findViewById(R.id.regist).performClick();
		// The reset screen finishes once the backend has stored the new password for member 2.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reset.isFinishing();
			}
		});
		assertEquals("999999", backend.find("members", 2).get("password").getAsString());
		screen.destroy();
	}

	@Test
	public void changePasswordNeedsTheOldOneAndTwoEqualNewOnes() throws Exception {
		signIn(1);
		final ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(change, R.id.old_pwd, "123456");
		type(change, R.id.new_pwd, "ab+c");
		type(change, R.id.again_pwd, "ab+d");
		change.findViewById(R.id.change).performClick();
		waitForToast("两次密码输入必须相同");
		type(change, R.id.old_pwd, "111111");
		type(change, R.id.again_pwd, "ab+c");
		change.findViewById(R.id.change).performClick();
		waitForToast("原密码错误");
		// Neither refusal may touch the stored password.
		assertEquals("123456", backend.find("members", 1).get("password").getAsString());
		Backend.Api pwd = breakDown("api_member_pwd");
		change.findViewById(R.id.change).performClick();
		waitForToast("网络不可用，请检查网络");
		// Restores the saved API so the final valid change reaches the backend.
		backend.api("api_member_pwd", pwd);

		type(change, R.id.old_pwd, "123456");
		change.findViewById(R.id.change).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return change.isFinishing();
			}
		});
		assertEquals("ab+c", backend.find("members", 1).get("password").getAsString());
	}

	@Test
	public void mineTabShowsMeAndOpensEachRow() throws Exception {
		signIn(1);
		final MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		waitForText(mine, R.id.login_name, "小方");
		waitForText(mine, R.id.tv_fans_num, "13");
		assertEquals("1", text(mine, R.id.tv_guanzhu_num));
		assertEquals("2", text(mine, R.id.tv_sms_num));
		assertEquals("120", text(mine, R.id.tv_jfnum));
		final GridView strip = (GridView) mine.findViewById(R.id.gv_photo);
		waitForRows(strip, 3);
		// Position 0 of the strip is the first liked post, so its click opens post 16.
		strip.performItemClick(null, 0, 0);
		Intent liked = shadowOf(mine).getNextStartedActivity();
		assertEquals(BbsDetailsActivity.class.getName(), liked.getComponent().getClassName());
		assertEquals(16, liked.getIntExtra("id", 0));

		// rows and screens are parallel arrays: the row at index i must open screens[i], so the
		// two must keep the same length and order.
		int[] rows = { R.id.userdetail, R.id.ll_fans, R.id.ll_guanzhu, R.id.rl_blacklist, R.id.ll_message, R.id.tv_sign,
				R.id.rl_jfmarket, R.id.iv_vip, R.id.rl_mycomment, R.id.rl_myfatie, R.id.rl_myshop, R.id.rl_myyouhui,
				R.id.rl_openshop, R.id.rl_yandiscout, R.id.ll_right };
		Class<?>[] screens = { MineCenterActivity.class, FrdListAty.class, FrdListAty.class, FrdListAty.class,
				NotificationAty.class, WebViewAty.class, WebViewAty.class, VipImageActivity.class, MyCommentActivity.class,
				MyBbsListActivity.class, MyshopListActivity.class, MyDiscountActivity.class, MyPostActivity.class,
				MyDiscountTestActivity.class, BbsListActivity.class };
		for (int i = 0; i < rows.length; i++) {
			mine.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		}
		// The sign row gets a second click because its URL extra, not just its target, is checked.
		mine.findViewById(R.id.tv_sign).performClick();
		assertTrue(shadowOf(mine).getNextStartedActivity().getStringExtra("url").startsWith("http://app.example/member/sign?"));
		// The save tab switches the strip to saved shops, two rows, whose first opens shop 2.
		mine.findViewById(R.id.tv_save).performClick();
		waitForRows(strip, 2);
		strip.performItemClick(null, 0, 0);
		Intent shop = shadowOf(mine).getNextStartedActivity();
		assertEquals(ShopDetailsActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(2, shop.getIntExtra("id", 0));

		// Clearing the stored session is enough for every row to count as logged out and send the
		// user to LoginActivity.
		SPUtil.setStringValue(mine, "plum_session_api", "");
		for (int row : rows) {
			mine.findViewById(row).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void mineStripOpensThePhotoItShowsWhileItReloads() throws Exception {
		signIn(1);
		ActivityController<MineActivity> tab = Robolectric.buildActivity(MineActivity.class).setup();
		MineActivity mine = tab.get();
		GridView strip = (GridView) mine.findViewById(R.id.gv_photo);
		mine.findViewById(R.id.tv_like).performClick();
		waitForRows(strip, 3);
		// the likes fragment is left before its likes come
		FragmentManager fragments = mine.getSupportFragmentManager();
		LikeFragment likes = new LikeFragment();
		fragments.beginTransaction().add(R.id.fl_content, likes).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().remove(likes).commit();
		fragments.executePendingTransactions();

		// back on the tab, and then on 收藏, a photo tapped before the new list comes opens the one shown
		tab.pause().resume();
		strip.performItemClick(null, 0, 0);
		assertEquals(16, shadowOf(mine).getNextStartedActivity().getIntExtra("id", 0));
		mine.findViewById(R.id.tv_save).performClick();
		strip.performItemClick(null, 0, 0);
		// The save tab's list has not loaded at this click, so the strip still shows liked posts
		// and opens BbsDetailsActivity; only then does it turn to two shops.
		assertEquals(BbsDetailsActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		waitForRows(strip, 2);
	}

	@Test
	public void mineCenterShowsMyProfileAndOpensMyAlbum() throws Exception {
		signIn(1);
		MineCenterActivity center = Robolectric.buildActivity(MineCenterActivity.class).setup().get();
		// The center screen shows member 1's nickname, brief and points with level as one
		// formatted string.
		waitForText(center, R.id.tv_nickname, "小方");
		assertEquals("方城本地人", text(center, R.id.tv_brief));
		assertEquals("120积分  等级2", text(center, R.id.tv_points));
		center.findViewById(R.id.rl_album).performClick();
		Intent next = shadowOf(center).getNextStartedActivity();
		assertEquals(MyPostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(9, next.getIntExtra("myshop", 0));
	}

	@Test
	public void vipPictureAddressIsKeptForTheNextOpening() throws Exception {
		// VipImageActivity saves the picture URL it loads under "vippicurl", so a later opening
		// can use it.
		final VipImageActivity vip = Robolectric.buildActivity(VipImageActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SPUtil.getStringValue(vip, "vippicurl").equals("http://images.example/upload/vip.png");
			}
		});
	}

	@Test
	public void profileFollowsBlacklistsReportsAndOpensHisLists() throws Exception {
		String session = signIn(1);
		final PersonalDetailAty profile = Robolectric.buildActivity(PersonalDetailAty.class,
				new Intent().putExtra("id", 2)).setup().get();
		waitForText(profile, R.id.tv_nick_name, "城城");
		final TextView follow = (TextView) profile.findViewById(R.id.tv_guanzhu);
		// Following writes a follows row from 1 to 2 and turns the label into the cancel text; the
		// second click removes both.
		profile.findViewById(R.id.ll_guanzhu).performClick();
		waitForText(profile, R.id.tv_guanzhu, "取消关注");
		assertNotNull(row("follows", 1, 2));
		profile.findViewById(R.id.ll_guanzhu).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !follow.getText().toString().equals("取消关注");
			}
		});
		assertNull(row("follows", 1, 2));

		profile.findViewById(R.id.ll_jubao).performClick();
		Intent report = shadowOf(profile).getNextStartedActivity();
		// The report URL carries the session string that signIn returned.
		assertEquals("http://app.example/member/report/rid/2?plum_session_api=" + session, report.getStringExtra("url"));

		profile.findViewById(R.id.rl_tiezi).performClick();
		Intent posts = shadowOf(profile).getNextStartedActivity();
		assertEquals(BbsListActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals(2, posts.getIntExtra("mylike", 0));
		profile.findViewById(R.id.rl_pinglun).performClick();
		// The "type" extra equals the profile's member id, here 2 and 3 in the logged-out test.
		assertEquals(2, shadowOf(profile).getNextStartedActivity().getIntExtra("type", 0));
		profile.findViewById(R.id.rl_xiangce).performClick();
		assertEquals("http://fangcheng.example/post/otherAlbum/oid/2", shadowOf(profile).getNextStartedActivity().getStringExtra("url"));

		profile.findViewById(R.id.ll_lahei).performClick();
		waitForText(profile, R.id.tv_lahei, "取消拉黑");
		assertNotNull(row("blacklist", 1, 2));
		// Once member 2 is blacklisted, the follow button is disabled.
		assertFalse(profile.findViewById(R.id.ll_guanzhu).isEnabled());
	}

	@Test
	public void profileLoggedOutShowsHimWithoutTheButtons() throws Exception {
		PersonalDetailAty profile = Robolectric.buildActivity(PersonalDetailAty.class,
				new Intent().putExtra("id", 3)).setup().get();
		waitForText(profile, R.id.tv_nick_name, "老王");
		assertEquals("500积分", text(profile, R.id.tv_mine_points));
		assertEquals(View.GONE, profile.findViewById(R.id.ll_guanzhu).getVisibility());
		profile.findViewById(R.id.rl_pinglun).performClick();
		assertEquals(3, shadowOf(profile).getNextStartedActivity().getIntExtra("type", 0));
	}

	@Test
	public void fansPageByPageOpenTheirProfilesAndAFollowRefreshesMyFollows() throws Exception {
		signIn(1);
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.ll_fans).performClick();
		FrdListAty fans = Robolectric.buildActivity(FrdListAty.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		ReFlashListView list = (ReFlashListView) fans.findViewById(R.id.lv_frd);
		waitForRows(list, 10);
		Backend.Api fansApi = breakDown("api_member_fans");
		// With the fans API broken, scrolling to the end starts a load whose failure must hide the
		// view scrollToEnd returns.
		waitForVisibility(scrollToEnd(list), View.GONE);
		backend.api("api_member_fans", fansApi);
		fans.loadingMore();
		// With the API back, loading more brings the list from 10 to 13 rows.
		waitForRows(list, 13);
		// Position 1 is the first fan, since the list has a row before its data; it is member 2.
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(fans).getNextStartedActivity();
		assertEquals(PersonalDetailAty.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("id", 0));
		// A 500 on refresh leaves no rows, so the empty view must show.
		refuse("api_member_fans", 500);
		fans.onReflash();
		waitForVisibility(fans.findViewById(R.id.tv_empty), View.VISIBLE);
		backend.api("api_member_fans", fansApi);

		mine.findViewById(R.id.ll_guanzhu).performClick();
		FrdListAty follows = Robolectric.buildActivity(FrdListAty.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		ListView followList = (ListView) follows.findViewById(R.id.lv_frd);
		waitForRows(followList, 1);
		// Following member 2 from his profile must refresh member 1's open follow list to two rows
		// and the fans list to its first page of ten.
		PersonalDetailAty profile = Robolectric.buildActivity(PersonalDetailAty.class, next).setup().get();
		waitForText(profile, R.id.tv_nick_name, "城城");
		profile.findViewById(R.id.ll_guanzhu).performClick();
		waitForRows(followList, 2);
		waitForRows(list, 10);
		// A page that is not JSON must also hide the loading view.
		answerNotJson("api_member_fans");
		waitForVisibility(scrollToEnd(list), View.GONE);
	}

	@Test
	public void blacklistEmptiesWhenTheLastOneIsTakenOffInHisProfile() throws Exception {
		signIn(3);
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.rl_blacklist).performClick();
		FrdListAty blacklist = Robolectric.buildActivity(FrdListAty.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		ListView list = (ListView) blacklist.findViewById(R.id.lv_frd);
		waitForRows(list, 1);
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(blacklist).getNextStartedActivity();
		assertEquals(5, next.getIntExtra("id", 0));
		PersonalDetailAty profile = Robolectric.buildActivity(PersonalDetailAty.class, next).setup().get();
		waitForText(profile, R.id.tv_lahei, "取消拉黑");
		profile.findViewById(R.id.ll_lahei).performClick();
		waitForRows(list, 0);
		assertNull(row("blacklist", 3, 5));
	}

	@Test
	public void notificationsOpenTheirPost() throws Exception {
		signIn(1);
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.ll_message).performClick();
		NotificationAty notices = Robolectric.buildActivity(NotificationAty.class, shadowOf(mine).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) notices.findViewById(R.id.lv_frd);
		// Member 1 has two notifications, and the first opens post 4.
		waitForRows(list, 2);
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(notices).getNextStartedActivity();
		assertEquals(BbsDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("id", 0));
	}

	@Test
	public void myCommentsListDeleteAndOpenTheirPost() throws Exception {
		signIn(1);
		// Counted before the screen opens, so the expected rows follow the seeded data: one page
		// caps at 10, so 13 comments would show 10.
		final int mine = comments(1);
		MyCommentActivity activity = Robolectric.buildActivity(MyCommentActivity.class,
				new Intent().putExtra("title", "我的评论").putExtra("type", 1).putExtra("mine", 0)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_comment);
		waitForRows(list, Math.min(mine, 10));
		// lastComment returns the last matching row in table order, which the list shows first at
		// position 1.
		JsonObject newest = lastComment(1);
		list.performItemClick(null, 1, 0);
		assertEquals(newest.get("post_id").getAsInt(), shadowOf(activity).getNextStartedActivity().getIntExtra("id", 0));

		// getView builds a fresh row for position 1 and its delete button is clicked; confirm()
		// then answers the confirmation dialog.
		list.getAdapter().getView(1, null, list).findViewById(R.id.bt_delete).performClick();
		confirm();
		waitForToast("删除成功");
		// The delete must remove exactly that comment from the backend table.
		assertEquals(mine - 1, comments(1));
		assertNull(backend.find("comments", newest.get("id").getAsInt()));
	}

	@Test
	public void hisCommentsLoggedInOrOutAndPostingOne() throws Exception {
		// Logged out, type 3 still lists member 2's comments.
		MyCommentActivity out = Robolectric.buildActivity(MyCommentActivity.class, new Intent().putExtra("id", 2)
				.putExtra("type", 3).putExtra("mine", 1).putExtra("title", "他的评论")).setup().get();
		waitForRows((ListView) out.findViewById(R.id.lv_comment), Math.min(comments(2), 10));

		signIn(1);
		MyCommentActivity in = Robolectric.buildActivity(MyCommentActivity.class, new Intent().putExtra("id", 2)
				.putExtra("type", 2).putExtra("mine", 1).putExtra("title", "他的评论")).setup().get();
		ListView list = (ListView) in.findViewById(R.id.lv_comment);
		waitForRows(list, Math.min(comments(2), 10));
		// Member 2's comments are not member 1's, so their delete button is hidden.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.bt_delete).getVisibility());

		// The table size is taken first so the post can be checked as exactly one new row.
		int before = backend.table("comments").size();
		((EditText) in.findViewById(R.id.et_comment)).setText("同意");
		in.findViewById(R.id.bt_comment).performClick();
		waitForToast("评论成功");
		assertEquals(before + 1, backend.table("comments").size());
	}

	@Test
	public void hisCommentsShowTheNewestAfterAPostOrARefreshAndStopLoadingOnARefusal() throws Exception {
		signIn(1);
		// Seven more comments by member 2 push his total past one page of ten.
		for (int i = 0; i < 7; i++) {
			comment(2, "旧" + i);
		}
		// The screen is created, started and resumed but not yet made visible, so the send below
		// happens before the first page arrives.
		ActivityController<MyCommentActivity> opening = Robolectric.buildActivity(MyCommentActivity.class, new Intent()
				.putExtra("id", 2).putExtra("type", 2).putExtra("mine", 1).putExtra("title", "他的评论")).create().start().resume();
		MyCommentActivity his = opening.get();
		final ReFlashListView list = (ReFlashListView) his.findViewById(R.id.lv_comment);
		// a send tapped before the first page arrives
		his.findViewById(R.id.bt_comment).performClick();
		Thread.sleep(100);
		opening.visible();
		// The early send must not break loading: the first page still fills ten rows, and the send
		// ends in the failure toast.
		waitForRows(list, 10);
		waitForToast("评论失败");
		his.loadingMore();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count includes two rows that are not comments, so twelve comments mean a
				// count of 14.
				return list.getCount() == 12 + 2;
			}
		});

		comment(2, "再写的");
		his.onReflash();
		list.performItemClick(null, 1, 0);
		// All comments written by comment() are on post 12, so the row shown before the refresh
		// arrives still opens post 12.
		assertEquals(12, shadowOf(his).getNextStartedActivity().getIntExtra("id", 0));
		waitForFirstComment(list, "再写的");

		// A refused next page must hide the loading view; the API is put back afterwards.
		Backend.Api hisComments = refuse("api_member_other_comment", 500);
		waitForVisibility(scrollToEnd(list), View.GONE);
		backend.api("api_member_other_comment", hisComments);

		comment(2, "刚写的");
		((EditText) his.findViewById(R.id.et_comment)).setText("同意");
		his.findViewById(R.id.bt_comment).performClick();
		waitForToast("评论成功");
		// A successful post reloads the list, so the comment written just before it must come
		// first.
		waitForFirstComment(list, "刚写的");
		his.loadingMore();
		waitForRows(list, 14);
	}

	// ---- helpers ----

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Row 1 is the first comment below the list's leading row, and getView builds it fresh from
	 * the current adapter.
	 */
	private void waitForFirstComment(final ListView list, final String comment) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = list.getAdapter().getView(1, null, list);
				return comment.equals(((TextView) row.findViewById(R.id.tv_comment)).getText().toString());
			}
		});
	}

	/** A comment of the member's on post 12, the newest. */
	private void comment(int memberId, String content) {
		JsonObject c = new JsonObject();
		c.addProperty("post_id", 12);
		c.addProperty("member_id", memberId);
		c.addProperty("content", content);
		c.addProperty("reply_id", 0);
		c.addProperty("time", "2016-06-01 10:00");
		// Each call adds one comment by memberId to post 12 with no reply; later inserts sort as
		// the newest.
		backend.insert("comments", c);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void waitForText(Activity activity, int id, String text) throws Exception {
		waitForText((TextView) activity.findViewById(id), text);
	}

	/** Asks for an SMS code for the mobile as the screen does, and reads it as the user would. */
	private static String smsCode(Activity screen, String mobile) {
		final String[] code = new String[1];
		EventHandler phone = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// Only the get-code event carries the code, as a String in data; other events are
				// ignored.
				if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					code[0] = (String) data;
				}
			}
		};
		SMSSDK.registerEventHandler(phone);
		type(screen, R.id.phone_num, mobile);
		screen.findViewById(R.id.get_code).performClick();
		SMSSDK.unregisterEventHandler(phone);
		return code[0];
	}

	/** The member of the session the app stored. */
	private int sessionMember() {
		Backend.Req r = new Backend.Req();
		r.params.put("plum_session_api", SPUtil.getStringValue(RuntimeEnvironment.getApplication(), "plum_session_api"));
		JsonObject m = backend.memberOrNull(r);
		return m == null ? 0 : m.get("id").getAsInt();
	}

	/**
	 * Linear scan of the members table that returns the first row with this mobile, or null when
	 * none matches.
	 */
	private JsonObject memberByMobile(String mobile) {
		for (JsonElement e : backend.table("members")) {
			if (e.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * The follows and blacklist tables both hold from and to member ids, so one lookup serves
	 * both.
	 */
	private JsonObject row(String table, int from, int to) {
		for (JsonElement e : backend.table(table)) {
			JsonObject row = e.getAsJsonObject();
			if (row.get("from").getAsInt() == from && row.get("to").getAsInt() == to) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Counts every comment by the member, whatever the post.
	 */
	private int comments(int memberId) {
		int n = 0;
		for (JsonElement e : backend.table("comments")) {
			n += e.getAsJsonObject().get("member_id").getAsInt() == memberId ? 1 : 0;
		}
		return n;
	}

	/**
	 * Keeps overwriting until the end, so it returns the member's last comment in table order, or
	 * null if he has none.
	 */
	private JsonObject lastComment(int memberId) {
		JsonObject last = null;
		for (JsonElement e : backend.table("comments")) {
			if (e.getAsJsonObject().get("member_id").getAsInt() == memberId) {
				last = e.getAsJsonObject();
			}
		}
		return last;
	}
}
