/*
 * Robolectric tests for the chat features: the chat tab for a signed-in and a signed-out member,
 * opening a conversation from a member's page and from the kit's rong URIs, the unread mark on the
 * tab icon, and sending a location picked on the map back through the kit's callback. Messages go
 * in through RongIM's receive and are read back with getMessages. Started activities are caught
 * from the application shadow instead of being run, and when a test needs a screen it builds that
 * screen itself from the caught intent.
 */
package com.lordavio.fangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChatTest extends AppTestBase {
	/**
	 * Used both to catch the activities each test starts and to resolve intents against the
	 * manifest.
	 */
	private Application app = RuntimeEnvironment.getApplication();

	private static Message fromMember2() {
		// A private message from target "2" carrying a location, which is enough for a
		// conversation with member 2 to appear; its coordinates are the same ones the map test
		// sends.
		return Message.obtain("2", Conversation.ConversationType.PRIVATE, LocationMessage.obtain(33.27, 112.99, "方城", null));
	}

	/** The resource of the 消息 tab's icon. */
	private static int chatIcon(MainActivity main) {
		TabWidget tabs = main.getTabHost().getTabWidget();
		// The chat tab is read at index 2, and its first child is taken as the icon, so this
		// depends on the tab order MainActivity builds.
		ImageView icon = (ImageView) ((ViewGroup) tabs.getChildAt(2)).getChildAt(0);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private Intent resolved(Intent intent, Class<?> screen) {
		// Resolving through the package manager proves that the manifest maps the intent to this
		// screen, not just that some activity was started.
		assertEquals(screen.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return intent;
	}

	@Test
	public void chatTabListsConversationsWhenLoggedIn() {
		signIn(1);
		// The message arrives before the main screen starts, so the list has to show conversations
		// the kit already holds.
		RongIM.getInstance().receive(fromMember2());
		MainActivity main = StartTest.launch();
		ChatListAty chat = (ChatListAty) StartTest.tab(main, "chat");
		assertTrue(StartApp.texts(chat.getWindow().getDecorView()).contains("2"));
		// No login screen is started because the member is signed in.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void chatTabSendsLoggedOutMemberToLogin() {
		MainActivity main = StartTest.launch();
		ChatListAty chat = (ChatListAty) StartTest.tab(main, "chat");
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen gets the string "1" under "chat", while the map screen gets an int
		// under the same key.
		assertEquals("1", login.getStringExtra("chat"));
		assertTrue(StartApp.texts(chat.getWindow().getDecorView()).contains("未登录"));
	}

	@Test
	public void sendMessageOpensTheConversation() throws Exception {
		signIn(1);
		final PersonalDetailAty person = Robolectric.buildActivity(PersonalDetailAty.class,
				new Intent(app, PersonalDetailAty.class).putExtra("id", 2)).setup().get();
		final View send = person.findViewById(R.id.ll_faxiaoxi);
		// Member 1 opens member 2's page, so the conversation has to target the member on display,
		// not the member who is signed in.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return send.isEnabled();
			}
		});
		send.performClick();
		Intent intent = resolved(shadowOf(app).getNextStartedActivity(), ConversationAty.class);
		// The conversation is addressed by the targetId query parameter of the intent's data URI.
		assertEquals("2", intent.getData().getQueryParameter("targetId"));
		ConversationAty conversation = Robolectric.buildActivity(ConversationAty.class, intent).setup().get();
		assertEquals("会话", ((TextView) conversation.findViewById(R.id.topbar_title_tv)).getText().toString());
	}

	@Test
	public void conversationListOpensFromItsUriAndAsksBeforeClosing() {
		// A URI with the rong scheme, this app's package as host and the conversationlist path
		// must resolve to ConversationListAty.
		Intent intent = resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.lordavio.fangcheng/conversationlist?private=false")),
				ConversationListAty.class);
		ConversationListAty list = Robolectric.buildActivity(ConversationListAty.class, intent).setup().get();
		// Back does not close the list at once; it asks first, and only the positive button makes
		// the activity finish.
		list.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出程序吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isFinishing());
	}

	@Test
	public void receivedMessageMarksTheChatTabUntilItIsOpened() {
		MainActivity main = StartTest.launch();
		RongIM.getInstance().receive(fromMember2());
		// The RECEIVED_MSG broadcast sent by RongEvents is handled on the main looper, so the
		// looper must be idled before the icon can change.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.navbar_icon_yonxiaoxi3x, chatIcon(main));
		StartTest.tab(main, "chat");
		// Opening the chat tab replaces the unread icon with the tab's selected icon.
		assertEquals(R.drawable.tabbar_icon_xiaoxi_hig3x, chatIcon(main));
	}

	@Test
	public void locationPickedOnTheMapIsSentThroughTheCallback() {
		ConversationAty conversation = Robolectric.buildActivity(ConversationAty.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("rong://com.lordavio.fangcheng/conversation/private?targetId=2&title=x"))).setup().get();
		ArrayList<View> buttons = new ArrayList<View>();
		// The kit's plugin button is found by its visible text 位置, and clicking it reaches
		// RongEvents.onStartLocation.
		conversation.getWindow().getDecorView().findViewsWithText(buttons, "位置", View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(MyMapActivity.class.getName(), map.getComponent().getClassName());
		// Using -1 as the default makes a missing extra fail the check, because the provider puts
		// 1.
		assertEquals(1, map.getIntExtra("chat", -1));

		// Location permission and the GPS provider are set up before the map screen is built, so
		// its setup finds both ready.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MyMapActivity mapScreen = Robolectric.buildActivity(MyMapActivity.class, map).setup().get();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(33.27);
		here.setLongitude(112.99);
		// The simulated position matches the coordinates asserted below, and idling delivers it to
		// the map screen.
		shadowOf(locationManager).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming on the map answers through the LocationCallback stored in SaveVar and closes
		// the map.
		mapScreen.findViewById(R.id.tv_getlocation).performClick();

		List<Message> messages = RongIM.getInstance().getMessages();
		// The last message the kit holds has to be the location that was just sent; the doubles
		// are compared within 1e-9.
		Message sent = messages.get(messages.size() - 1);
		assertEquals("2", sent.getTargetId());
		assertEquals(33.27, ((LocationMessage) sent.getContent()).getLat(), 1e-9);
		assertEquals(112.99, ((LocationMessage) sent.getContent()).getLng(), 1e-9);
		assertTrue(mapScreen.isFinishing());
	}
}
