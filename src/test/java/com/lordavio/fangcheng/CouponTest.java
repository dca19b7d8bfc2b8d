/*
 * Robolectric tests for coupons against the backend's seed data: coupon lists by category and by
 * shop with paging and refresh, coupon details and taking a coupon, the member's own coupons in
 * three tabs, checking a coupon code, and how each screen behaves when the backend refuses, breaks
 * down or answers with a non-JSON page. Local helpers build start intents from key/value pairs,
 * wait for a dialog message or a toast count, and find receipts by code. Every row count, id and
 * text asserted here comes from the seed data.
 */
package com.lordavio.fangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordavio.fangcheng.myui.ReFlashListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class CouponTest extends AppTestBase {

	/**
	 * Pairs alternate key and value, so their number must be even; an Integer value becomes an int
	 * extra and any other value is cast to String, so ("mid", 90, "titlebar", "餐饮券") gives int mid
	 * = 90 and string titlebar.
	 */
	private Intent extras(Class<?> screen, Object... pairs) {
		// An explicit class name starts the screen directly, without resolving any filter.
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.lordavio.fangcheng", screen.getName());
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof Integer) {
				intent.putExtra((String) pairs[i], (Integer) pairs[i + 1]);
			} else {
				intent.putExtra((String) pairs[i], (String) pairs[i + 1]);
			}
		}
		return intent;
	}

	private void waitForDialog(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf handles the CharSequence the shadow returns, including null.
				return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
		// Dismissing the dialog keeps a later waitForDialog from matching the same dialog again.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	private void waitForToasts(final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// shownToastCount covers every toast shown in the test, so n is cumulative: 2, 4,
				// 6 below.
				return ShadowToast.shownToastCount() == n;
			}
		});
	}

	private JsonObject receipt(String code) {
		// A linear search by code that returns null when no receipt has the code.
		for (JsonElement e : backend.table("receipts")) {
			if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void couponListsPageByCategoryAndByShopAndOpenTheTappedCoupon() throws Exception {
		DiscountListActivity screen = Robolectric.buildActivity(DiscountListActivity.class,
				extras(DiscountListActivity.class, "mid", 90, "titlebar", "餐饮券")).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_discount_list);
		// Category 90 has a first page of 10 rows, and loadingMore adds 2, for 12 in all.
		waitForRows(list, 10);
		screen.loadingMore();
		waitForRows(list, 12);
		// Position 11 opens the coupon with id 2 in the seed data.
		list.performItemClick(null, 11, 11);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(DiscountDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("id", 0));
		// Right after onReflash, a click on position 1 starts nothing until the first page comes
		// back.
		screen.onReflash();
		list.performItemClick(null, 1, 1);
		assertNull(shadowOf(screen).getNextStartedActivity());
		waitForRows(list, 10);
		// a next page that fails adds no cached rows
		Backend.Api coupons = breakDown("api_coupon_list");
		// The footer's loading row hiding again shows that the failed request was handled, and the
		// count staying at 10 shows that nothing was added.
		waitForVisibility(scrollToEnd(list), View.GONE);
		waitForRows(list, 10);
		// The normal handler is put back so the shop's list below loads.
		backend.api("api_coupon_list", coupons);

		// A shop's list is chosen by the string extra sid, while a category's list uses the int
		// mid.
		DiscountListActivity shop = Robolectric.buildActivity(DiscountListActivity.class,
				extras(DiscountListActivity.class, "sid", "20", "titlebar", "万家福超市")).setup().get();
		ListView shopList = (ListView) shop.findViewById(R.id.lv_discount_list);
		waitForRows(shopList, 3);
		shopList.performItemClick(null, 1, 1);
		assertEquals(15, shadowOf(shop).getNextStartedActivity().getIntExtra("id", 0));
	}

	@Test
	public void aCouponListOutlivesAnErrorPage() throws Exception {
		// The first screen only gets the error page and must still finish loading, with its
		// progress bar gone.
		answerNotJson("api_coupon_list");
		DiscountListActivity page = Robolectric.buildActivity(DiscountListActivity.class,
				extras(DiscountListActivity.class, "mid", 90, "titlebar", "餐饮券")).setup().get();
		waitForVisibility(page.findViewById(R.id.progressbar), View.GONE);
		// the page was kept as the list's cache, which a failed request reads back
		backend.reset();
		breakDown("api_coupon_list");
		// After reset the list request breaks down, and the second screen must still finish
		// loading.
		DiscountListActivity offline = Robolectric.buildActivity(DiscountListActivity.class,
				extras(DiscountListActivity.class, "mid", 90, "titlebar", "餐饮券")).setup().get();
		waitForVisibility(offline.findViewById(R.id.progressbar), View.GONE);
	}

	@Test
	public void aCouponShowsItsDetailsCallsGoesToTheShopAndIsReceived() throws Exception {
		signIn(2);
		DiscountDetailsActivity screen = Robolectric.buildActivity(DiscountDetailsActivity.class,
				extras(DiscountDetailsActivity.class, "id", 5)).setup().get();
		TextView left = (TextView) screen.findViewById(R.id.tv_receivenumber);
		// Coupon 5 has 99 left out of 100 in the seed data.
		waitForText(left, "99");
		assertEquals("酒水免费", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("100", ((TextView) screen.findViewById(R.id.tv_number)).getText().toString());
		assertEquals("羊蝎子火锅", ((TextView) screen.findViewById(R.id.tv_shop)).getText().toString());

		screen.findViewById(R.id.tv_telephone_call).performClick();
		// Calling asks for confirmation first, and the call intent exists only after the positive
		// button is pressed.
		confirm();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0377-67000005", call.getDataString());

		screen.findViewById(R.id.tv_shop_go).performClick();
		Intent shop = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShopDetailsActivity.class.getName(), shop.getComponent().getClassName());
		// The shop opened has id 5, the same as the coupon's id.
		assertEquals(5, shop.getIntExtra("id", 0));

		screen.findViewById(R.id.bt_get_discount).performClick();
		waitForText(left, "98");
		// The number left equals the coupon's number minus the receipts held for co_id 5; for
		// example, 100 minus 2 receipts gives the 98 on the label.
		int held = 0;
		for (JsonElement e : backend.table("receipts")) {
			held += e.getAsJsonObject().get("co_id").getAsInt() == 5 ? 1 : 0;
		}
		assertEquals(98, backend.find("coupons", 5).get("number").getAsInt() - held);
		// Taking the coupon a second time is refused with a toast, and the count stays at 98.
		screen.findViewById(R.id.bt_get_discount).performClick();
		waitForToast("您已领取过该优惠券");
		assertEquals("98", left.getText().toString());
	}

	@Test
	public void myCouponsShowEachStatePageByPageAndOpenWithTheirCode() throws Exception {
		signIn(1);
		MyDiscountActivity screen = Robolectric.buildActivity(MyDiscountActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_mydiscount);
		// Member 1 has 11 unused coupons: 10 on the first page and 1 on the next, and a refresh
		// goes back to 10.
		waitForRows(list, 10);
		screen.loadingMore();
		waitForRows(list, 11);
		screen.onReflash();
		waitForRows(list, 10);

		// For this member the used tab holds 2 coupons and the expired tab holds 1.
		screen.findViewById(R.id.bt_used).performClick();
		waitForRows(list, 2);
		screen.findViewById(R.id.bt_pastuse).performClick();
		waitForRows(list, 1);
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyDiscountDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The expired coupon has id 22, and its details screen shows its 12-digit code.
		assertEquals(22, next.getIntExtra("id", 0));

		Activity details = Robolectric.buildActivity(MyDiscountDetailsActivity.class, next).setup().get();
		waitForText((TextView) details.findViewById(R.id.tv_code), "002200010014");
		assertEquals("洗剪吹5折", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void couponDetailsThatCannotBeHadSaySo() throws Exception {
		signIn(1);
		// Each kind of failure is tried on both detail screens, and each screen adds one toast, so
		// the count rises by 2 per kind.
		breakDown("api_coupon_details");
		DiscountDetailsActivity down = Robolectric.buildActivity(DiscountDetailsActivity.class,
				extras(DiscountDetailsActivity.class, "id", 5)).setup().get();
		waitForVisibility(down.findViewById(R.id.ll_progress), View.GONE);
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		Robolectric.buildActivity(MyDiscountDetailsActivity.class, extras(MyDiscountDetailsActivity.class, "id", 22)).setup();
		waitForToasts(2);

		// A refused reply with ec 404 must also end the progress indicator and show a toast.
		refuse("api_coupon_details", 404);
		DiscountDetailsActivity refused = Robolectric.buildActivity(DiscountDetailsActivity.class,
				extras(DiscountDetailsActivity.class, "id", 5)).setup().get();
		waitForVisibility(refused.findViewById(R.id.ll_progress), View.GONE);
		Robolectric.buildActivity(MyDiscountDetailsActivity.class, extras(MyDiscountDetailsActivity.class, "id", 22)).setup();
		waitForToasts(4);

		answerNotJson("api_coupon_details");
		DiscountDetailsActivity page = Robolectric.buildActivity(DiscountDetailsActivity.class,
				extras(DiscountDetailsActivity.class, "id", 5)).setup().get();
		waitForVisibility(page.findViewById(R.id.ll_progress), View.GONE);
		Robolectric.buildActivity(MyDiscountDetailsActivity.class, extras(MyDiscountDetailsActivity.class, "id", 22)).setup();
		waitForToasts(6);
		// All three kinds of failure end in the same message.
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myCouponsKeepToTheChosenTabAndOutliveFailures() throws Exception {
		signIn(1);
		MyDiscountActivity screen = Robolectric.buildActivity(MyDiscountActivity.class).setup().get();
		ReFlashListView list = (ReFlashListView) screen.findViewById(R.id.lv_mydiscount);
		// Two quick tab switches, and a click made before any rows have arrived, which opens
		// nothing.
		screen.findViewById(R.id.bt_used).performClick();
		screen.findViewById(R.id.bt_pastuse).performClick();
		list.performItemClick(null, 1, 1);
		assertNull(shadowOf(screen).getNextStartedActivity());
		// both tabs' answers come in before the looper runs them
		Thread.sleep(500);
		// Only the expired tab's single row may show, not the used tab's 2, even though both
		// replies were waiting.
		waitForRows(list, 1);

		screen.findViewById(R.id.bt_notuse).performClick();
		waitForRows(list, 10);
		// A failing next page first shows the footer's loading row, and the network toast then
		// comes with that row hidden again.
		breakDown("api_coupon_mine");
		View loading = scrollToEnd(list);
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitForToast("网络不可用，请检查网络");
		assertEquals(View.GONE, loading.getVisibility());

		// A non-JSON answer for the used tab leaves the list empty instead of keeping the previous
		// tab's rows.
		answerNotJson("api_coupon_mine");
		screen.findViewById(R.id.bt_used).performClick();
		waitForRows(list, 0);
	}

	@Test
	public void aGoodCodeIsAcceptedOnceAndTheHistoryOpens() throws Exception {
		String session = signIn(1);
		MyDiscountTestActivity screen = Robolectric.buildActivity(MyDiscountTestActivity.class).setup().get();
		EditText code = (EditText) screen.findViewById(R.id.et_testnumber);
		code.setText("000200020016");
		screen.findViewById(R.id.submit).performClick();
		// A valid code sets used to 1 on that receipt in the backend.
		waitForDialog("恭喜你，验证成功啦！");
		assertEquals(1, receipt("000200020016").get("used").getAsInt());

		// The same code fails once it has been used, and an unknown code fails the same way.
		screen.findViewById(R.id.submit).performClick();
		waitForDialog("很遗憾，验证失败！");
		code.setText("999999999999");
		screen.findViewById(R.id.submit).performClick();
		waitForDialog("很遗憾，验证失败！");

		screen.findViewById(R.id.ct_button).performClick();
		Intent history = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewAty.class.getName(), history.getComponent().getClassName());
		// The history page address carries the member's session as the plum_session_api parameter.
		assertEquals("http://xyapp.example/member/coupon?plum_session_api=" + session, history.getStringExtra("url"));
	}

	@Test
	public void aCodeAnsweredAfterBackShowsNothingAndAnErrorPageFails() throws Exception {
		signIn(1);
		MyDiscountTestActivity left = Robolectric.buildActivity(MyDiscountTestActivity.class).setup().get();
		((EditText) left.findViewById(R.id.et_testnumber)).setText("000200020016");
		// Submit is followed at once by back; the backend still marks the code as used.
		left.findViewById(R.id.submit).performClick();
		left.findViewById(R.id.back_button).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return receipt("000200020016").get("used").getAsInt() == 1;
			}
		});
		// the answer comes in after the screen has closed
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// An answer that reaches a closed screen shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A non-JSON answer is shown as a failed check.
		answerNotJson("api_coupon_use");
		MyDiscountTestActivity screen = Robolectric.buildActivity(MyDiscountTestActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.et_testnumber)).setText("000200020016");
		screen.findViewById(R.id.submit).performClick();
		waitForDialog("很遗憾，验证失败！");
	}

	@Test
	public void anEmptyOrShortCodeIsRefusedOnTheScreen() throws Exception {
		signIn(3);
		MyDiscountTestActivity screen = Robolectric.buildActivity(MyDiscountTestActivity.class).setup().get();
		// Both checks happen on the screen with no request: an empty code gets one toast, and an
		// 11-digit code is refused as malformed, while the 12-digit codes above pass this check.
		screen.findViewById(R.id.submit).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.et_testnumber)).setText("00020001000");
		screen.findViewById(R.id.submit).performClick();
		assertEquals("验证码格式不正确", ShadowToast.getTextOfLatestToast());
	}
}
