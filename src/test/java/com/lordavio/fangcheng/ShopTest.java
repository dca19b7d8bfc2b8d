/*
 * Robolectric tests of the shop screens: lists of nearby and collected shops, shop details, a
 * member's own shops with their goods and coupons, goods details and the map picker. Each test
 * builds activities with Robolectric.buildActivity(...).setup() and waits for the asynchronous
 * loads to fill a list or a text. It then clicks views and checks the intent that
 * shadowOf(...).getNextStartedActivity() returns, a result code, or the rows of the backend
 * tables. A screen reached by a click is built again from the captured intent, so one test walks a
 * chain of activities.
 */
package com.lordavio.fangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordavio.fangcheng.bean.HomeSubLvItem2;
import com.lordavio.fangcheng.db.dao.CollectShopIdDao;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ShopTest extends AppTestBase {

	@Test
	public void serviceGridOpensNearbyShopsAndAShopWithItsGoods() throws Exception {
		// Member 3 is signed in before any screen is built, because the collect checks further
		// down look for rows of member 3.
		signIn(3);
		AroundActivity around = Robolectric.buildActivity(AroundActivity.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) around.findViewById(R.id.gv_around);
		// The grid loads asynchronously, so its cells must be present before a position can be
		// clicked; position 0 is the first category, which the assertions below expect to carry id
		// 80 and the title 美食.
		waitForRows(grid, 4);
		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(around).getNextStartedActivity();
		assertEquals(AroundActivitySub.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("isaround", 0));
		assertEquals(80, next.getIntExtra("id", 0));
		assertEquals("美食", next.getStringExtra("titlebar"));

		AroundActivitySub sub = Robolectric.buildActivity(AroundActivitySub.class, next).setup().get();
		ListView shops = (ListView) sub.findViewById(R.id.lv_aroundsub_main);
		waitForRows(shops, 10);
		// Position 1, not 0, is the first shop, because the list's position 0 is its header
		// (compare getItem(1) further down); that shop opens the details of 老城火锅.
		shops.performItemClick(null, 1, 0);
		next = shadowOf(sub).getNextStartedActivity();
		assertEquals(AroundShopDetailsActivity.class.getName(), next.getComponent().getClassName());

		AroundShopDetailsActivity details = Robolectric.buildActivity(AroundShopDetailsActivity.class, next).setup().get();
		ListView goods = (ListView) details.findViewById(R.id.lv_shop_goods);
		// The goods list has no header, so position 0 is the first goods item, which has id 1.
		waitForRows(goods, 3);
		waitForText((TextView) details.findViewById(R.id.tv_name), "老城火锅");
		goods.performItemClick(null, 0, 0);
		next = shadowOf(details).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("id", 0));

		TextView collect = (TextView) details.findViewById(R.id.bt_around_collect);
		// Each click toggles the collect state. Waiting for the button text makes sure the reply
		// has been handled before the backend collects table and the local CollectShopIdDao are
		// checked; the second click must undo both.
		collect.performClick();
		waitForText(collect, "已收藏");
		assertTrue(collected(3, 1));
		assertTrue(new CollectShopIdDao(details).find("1"));
		collect.performClick();
		waitForText(collect, "收藏");
		assertFalse(collected(3, 1));
		assertFalse(new CollectShopIdDao(details).find("1"));

		details.findViewById(R.id.tv_address).performClick();
		next = shadowOf(details).getNextStartedActivity();
		assertEquals(MyMapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("isshopmap", 0));
		// The phone click asks first, and the dial intent is only started once confirm() has
		// accepted the dialog.
		details.findViewById(R.id.tv_mobile).performClick();
		confirm();
		assertEquals("tel:0377-67000001", shadowOf(details).getNextStartedActivity().getDataString());
	}

	@Test
	public void aRecycledGridCellKeepsThePictureOfItsLastItem() throws Exception {
		// The icon is added to the backend before the activity is built, so the first load gives
		// category 80 a picture while the category bound next has none.
		backend.find("categories", 80).addProperty("icon", "http://images.example/upload/vip.png");
		AroundActivity around = Robolectric.buildActivity(AroundActivity.class).setup().get();
		GridView grid = (GridView) around.findViewById(R.id.gv_around);
		waitForRows(grid, 4);
		// the cell of 美食 is bound again to 休闲娱乐 (no picture)
		assertRecycledRowKeepsItsPlaceholder(grid.getAdapter(), 0, 1, grid, R.id.img_name);
	}

	@Test
	public void collectingAShopLoggedOutIsRefused() throws Exception {
		// No signIn happens here, so the details page runs logged out.
		AroundShopDetailsActivity details = Robolectric.buildActivity(AroundShopDetailsActivity.class, shopIntent(1)).setup().get();
		waitForText((TextView) details.findViewById(R.id.tv_name), "老城火锅");
		// The collects row count is taken before the click, so the assertion below proves that no
		// row was added.
		int before = backend.table("collects").size();
		details.findViewById(R.id.bt_around_collect).performClick();
		waitForToast("请先登录");
		assertEquals(before, backend.table("collects").size());
		assertEquals("收藏", ((TextView) details.findViewById(R.id.bt_around_collect)).getText().toString());
	}

	@Test
	public void subCategoryShopsPageWithDistanceAndCallAndMyCollectedShopsList() throws Exception {
		// a fix after the start: the app keeps the place that the lists send
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(113.0);
		here.setLatitude(33.25);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		// Idling the main looper delivers the simulated fix before the activity asks for places.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AroundActivitySub.class);
		intent.putExtra("id", 109);
		intent.putExtra("mc_id", 80);
		intent.putExtra("titlebar", "火锅");
		AroundActivitySub sub = Robolectric.buildActivity(AroundActivitySub.class, intent).setup().get();
		ListView shops = (ListView) sub.findViewById(R.id.lv_aroundsub_main);
		waitForRows(shops, 10);
		// loadingMore asks for the next page, so the rows grow from 10 to 12.
		sub.loadingMore();
		waitForRows(shops, 12);
		// Position 1 holds the first shop, behind the header row at position 0.
		HomeSubLvItem2 first = (HomeSubLvItem2) shops.getAdapter().getItem(1);
		assertEquals("0m", first.getDistance());
		// getView with a null convertView inflates a fresh row for position 1, so its call button
		// can be clicked without a layout pass.
		shops.getAdapter().getView(1, null, shops).findViewById(R.id.ib_call).performClick();
		confirm();
		assertEquals("tel:0377-67000001", shadowOf(sub).getNextStartedActivity().getDataString());
		shops.performItemClick(null, 2, 0);
		Intent next = shadowOf(sub).getNextStartedActivity();
		assertEquals(ShopDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("id", 0));
		// while a pull to refresh waits, the list shows no row of the list it dropped
		sub.onReflash();
		// Right after onReflash the adapter counts only headers and footers, so the old rows are
		// dropped before the reply arrives.
		assertEquals(shops.getHeaderViewsCount() + shops.getFooterViewsCount(), shops.getAdapter().getCount());
		waitForRows(shops, 10);

		signIn(1);
		intent = new Intent(RuntimeEnvironment.getApplication(), AroundActivitySub.class);
		intent.putExtra("mycollect", 1);
		intent.putExtra("titlebar", "我的收藏");
		AroundActivitySub mine = Robolectric.buildActivity(AroundActivitySub.class, intent).setup().get();
		shops = (ListView) mine.findViewById(R.id.lv_aroundsub_main);
		// Member 1's collected list holds two rows, and its first row is shop 2.
		waitForRows(shops, 2);
		assertEquals(2, ((HomeSubLvItem2) shops.getAdapter().getItem(1)).getId());
		assertEquals(View.GONE, mine.findViewById(R.id.iv_postshop).getVisibility());
	}

	@Test
	public void postingAShopThroughItsFormAddsItToTheList() throws Exception {
		signIn(2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AroundActivitySub.class);
		intent.putExtra("id", 110);
		intent.putExtra("mc_id", 80);
		intent.putExtra("titlebar", "小吃");
		AroundActivitySub sub = Robolectric.buildActivity(AroundActivitySub.class, intent).setup().get();
		ListView shops = (ListView) sub.findViewById(R.id.lv_aroundsub_main);
		waitForRows(shops, 2);
		sub.findViewById(R.id.iv_postshop).performClick();
		Intent post = shadowOf(sub).getNextStartedActivity();
		assertEquals(MyPostActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(2, post.getIntExtra("post", 0));
		assertEquals(110, post.getIntExtra("sc_id", 0));

		MyPostActivity page = Robolectric.buildActivity(MyPostActivity.class, post).setup().get();
		assertTrue(shadowOf((WebView) page.findViewById(R.id.detail)).getLastLoadedUrl().contains("/shop/addnew?"));
		// the page's form saves the shop at the backend
		JsonObject shop = backend.find("shops", 1).deepCopy();
		shop.addProperty("sc_id", 110);
		shop.addProperty("name", "凉皮");
		backend.insert("shops", shop);
		// Result code 30 delivered back to the list makes it load again, so the rows grow from 2
		// to 3, with the new shop at position 3.
		shadowOf(sub).receiveResult(post, 30, new Intent());
		waitForRows(shops, 3);
		assertEquals("凉皮", ((HomeSubLvItem2) shops.getAdapter().getItem(3)).getName());
	}

	@Test
	public void shopDetailsShowCountsAndOpenItsPlacesOwnerCouponsGoodsAndEnvironment() throws Exception {
		signIn(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivity.class);
		intent.putExtra("id", 1);
		ShopDetailsActivity details = Robolectric.buildActivity(ShopDetailsActivity.class, intent).setup().get();
		waitForText((TextView) details.findViewById(R.id.tv_name), "老城火锅");
		assertEquals("所有商品(3)", ((TextView) details.findViewById(R.id.tv_goods_count)).getText().toString());
		assertEquals("老王", ((TextView) details.findViewById(R.id.tv_dainzhu)).getText().toString());

		// Member 1 had collected shop 1, so this click removes that row; waitFor polls the backend
		// until the row is gone.
		details.findViewById(R.id.ct_button).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !collected(1, 1);
			}
		});
		details.findViewById(R.id.ll_shop_evt).performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(ShopEnvironmentAty.class.getName(), next.getComponent().getClassName());
		ShopEnvironmentAty environment = Robolectric.buildActivity(ShopEnvironmentAty.class, next).setup().get();
		assertTrue(shadowOf((WebView) environment.findViewById(R.id.detail)).getLastLoadedUrl().endsWith("/shop/environ/sid/1"));

		details.findViewById(R.id.ll_all_goods).performClick();
		next = shadowOf(details).getNextStartedActivity();
		assertEquals(WebViewAty.class.getName(), next.getComponent().getClassName());
		assertEquals("http://app.example/shop/goods/sid/1", next.getStringExtra("url"));
		details.findViewById(R.id.ll_discount).performClick();
		next = shadowOf(details).getNextStartedActivity();
		assertEquals(DiscountListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("sid"));
		details.findViewById(R.id.tv_dainzhu).performClick();
		// The owner's member id in shop 1's details is 3.
		assertEquals(3, shadowOf(details).getNextStartedActivity().getIntExtra("id", 0));
		details.findViewById(R.id.tv_address).performClick();
		next = shadowOf(details).getNextStartedActivity();
		// The map intent takes shop 1's latitude, the same 33.25 that the map test uses.
		assertEquals(33.25, next.getDoubleExtra("lat", 0), 1e-9);

		// details that did not come: the owner is not known
		refuse("api_shop_details", 404);
		details = Robolectric.buildActivity(ShopDetailsActivity.class, intent).setup().get();
		// The progress bar going away marks the failed request as handled, so the click below runs
		// against the final state.
		waitForVisibility(details.findViewById(R.id.progressbar), View.GONE);
		details.findViewById(R.id.tv_dainzhu).performClick();
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void myShopsDeleteAndEditAndMyShopsGoodsAndCoupons() throws Exception {
		signIn(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyshopListActivity.class);
		intent.putExtra("myshop", 1);
		intent.putExtra("titlebar", "我的店铺");
		MyshopListActivity list = Robolectric.buildActivity(MyshopListActivity.class, intent).setup().get();
		ListView shops = (ListView) list.findViewById(R.id.lv_aroundsub_main);
		waitForRows(shops, 2);
		// Row 1's logo view must show the placeholder picture.
		assertPlaceholder(shops.getAdapter().getView(1, null, shops), R.id.iv_logo);
		list.onReflash();
		assertEquals(shops.getHeaderViewsCount() + shops.getFooterViewsCount(), shops.getAdapter().getCount());
		waitForRows(shops, 2);
		// Row 2 is shop 16. Edit asks for confirmation first and then opens MyEditActivity with
		// ismyshop set.
		shops.getAdapter().getView(2, null, shops).findViewById(R.id.bt_edit).performClick();
		confirm();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(MyEditActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(16, next.getIntExtra("id", 0));
		assertEquals(1, next.getIntExtra("ismyshop", 0));
		// After the confirmed delete, one row is left and shop 16 is gone from the backend.
		shops.getAdapter().getView(2, null, shops).findViewById(R.id.bt_delete).performClick();
		confirm();
		waitForRows(shops, 1);
		assertNull(backend.find("shops", 16));

		// The remaining row is shop 2, whose id the add-goods intent carries below.
		shops.performItemClick(null, 1, 0);
		next = shadowOf(list).getNextStartedActivity();
		assertEquals(MyShopDetailsActivity.class.getName(), next.getComponent().getClassName());
		MyShopDetailsActivity shop = Robolectric.buildActivity(MyShopDetailsActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, shop.findViewById(R.id.bt_add_goods).getVisibility());
		ListView goods = (ListView) shop.findViewById(R.id.lv_shop_goods);
		waitForRows(goods, 1);
		// final lets the anonymous Callable read the list. Its adapter can still be null before
		// the coupons arrive, so the check tests for null before counting.
		final ListView coupons = (ListView) shop.findViewById(R.id.lv_shop_discounts);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return coupons.getAdapter() != null && coupons.getAdapter().getCount() > 0;
			}
		});
		assertPlaceholder(coupons.getAdapter().getView(0, null, coupons), R.id.iv_img);
		// A fresh row view for coupon 0; after confirmation, its edit button starts an intent with
		// isdiscounts 1.
		coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.bt_edit).performClick();
		confirm();
		assertEquals(1, shadowOf(shop).getNextStartedActivity().getIntExtra("isdiscounts", 0));
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.bt_edit).performClick();
		confirm();
		next = shadowOf(shop).getNextStartedActivity();
		assertEquals(4, next.getIntExtra("id", 0));
		assertEquals(1, next.getIntExtra("isgoods", 0));
		// The backend row is awaited first and then the list, because the delete request and the
		// reload of the list finish separately.
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.bt_delete).performClick();
		confirm();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend.find("goods", 4) == null;
			}
		});
		waitForRows(goods, 0);
		shop.findViewById(R.id.bt_add_goods).performClick();
		next = shadowOf(shop).getNextStartedActivity();
		assertEquals(MyPostActivity.class.getName(), next.getComponent().getClassName());
		// Adding goods and adding a coupon use the same myshop extra, with 1 for goods and 2 for
		// coupons.
		assertEquals(1, next.getIntExtra("myshop", 0));
		assertEquals(2, next.getIntExtra("sid", 0));
		shop.findViewById(R.id.bt_add_discount).performClick();
		assertEquals(2, shadowOf(shop).getNextStartedActivity().getIntExtra("myshop", 0));

		// Deleting the last shop leaves the list with no rows.
		shops.getAdapter().getView(1, null, shops).findViewById(R.id.bt_delete).performClick();
		confirm();
		waitForRows(shops, 0);
	}

	@Test
	public void goodsDetailsShowTheItemsHtml() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class);
		intent.putExtra("id", 2);
		GoodsDetailsActivity goods = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
		final WebView web = (WebView) goods.findViewById(R.id.detail);
		// The HTML arrives asynchronously through loadDataWithBaseURL, so the test polls until a
		// load is recorded.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("毛肚"));

		// A reply that isn't JSON must end in the failure toast.
		answerNotJson("api_goods_details");
		Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup();
		waitForToast("获取网络信息失败");
	}

	@Test
	public void mapShowsAShopAndReturnsAPickedPlaceToTheEditPage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMapActivity.class);
		intent.putExtra("lng", 113.0);
		intent.putExtra("lat", 33.25);
		intent.putExtra("isshopmap", 1);
		MyMapActivity shopMap = Robolectric.buildActivity(MyMapActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// In shop map mode the pick button is hidden and the camera is centred on the given
		// latitude.
		assertEquals(View.GONE, shopMap.findViewById(R.id.tv_getlocation).getVisibility());
		assertEquals(33.25, ((MapView) shopMap.findViewById(R.id.map)).getMap().getCameraPosition().target.latitude, 1e-9);
		// a place picked before the map has moved is the place it shows
		MyMapActivity unmoved = Robolectric.buildActivity(MyMapActivity.class).create().start().resume().get();
		unmoved.findViewById(R.id.tv_getlocation).performClick();
		assertEquals(4, shadowOf(unmoved).getResultCode());

		signIn(3);
		intent = new Intent(RuntimeEnvironment.getApplication(), MyEditActivity.class);
		intent.putExtra("ismyshop", 1);
		intent.putExtra("id", 1);
		MyEditActivity edit = Robolectric.buildActivity(MyEditActivity.class, intent).setup().get();
		WebView page = (WebView) edit.findViewById(R.id.detail);
		// The page's custom-scheme link is fed straight to its WebViewClient, which starts the map
		// activity.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "plum://plum;action=getLocation;plumend");
		Intent mapIntent = shadowOf(edit).getNextStartedActivity();
		MyMapActivity map = Robolectric.buildActivity(MyMapActivity.class, mapIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MapView mapView = (MapView) map.findViewById(R.id.map);
		// The drag moves the camera, so the picked place is read from the moved camera target and
		// not from the start position.
		drag(mapView, 200, 200, 150, 260);
		map.findViewById(R.id.tv_getlocation).performClick();
		assertEquals(4, shadowOf(map).getResultCode());
		Intent picked = shadowOf(map).getResultIntent();
		double latitude = picked.getDoubleExtra("latitude", 0), longitude = picked.getDoubleExtra("longitude", 0);
		assertNotEquals(0, latitude, 1e-9);
		assertEquals(mapView.getMap().getCameraPosition().target.longitude, longitude, 1e-12);
		shadowOf(edit).receiveResult(mapIntent, 4, picked);
		// The picked place reaches the page as a JavaScript call with longitude first and latitude
		// second.
		assertEquals("javascript:fetchLocation(" + longitude + "," + latitude + ")", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void shopListsStopLoadingWhenRefusedOrWithNothingCollected() throws Exception {
		signIn(1);
		// Shop lists fail with 400, and the progress bar must still hide.
		refuse("api_shop", 400);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AroundActivitySub.class);
		intent.putExtra("isaround", 1);
		waitForVisibility(Robolectric.buildActivity(AroundActivitySub.class, intent).setup().get().findViewById(R.id.progressbar), View.GONE);
		refuse("api_member_shop", 401);
		intent = new Intent(RuntimeEnvironment.getApplication(), MyshopListActivity.class);
		intent.putExtra("myshop", 1);
		waitForVisibility(Robolectric.buildActivity(MyshopListActivity.class, intent).setup().get().findViewById(R.id.progressbar), View.GONE);
		intent = new Intent(RuntimeEnvironment.getApplication(), MyshopListActivity.class);
		intent.putExtra("mycollect", 1);
		// With nothing collected, the progress bar is already hidden right after setup, without
		// any wait.
		MyshopListActivity none = Robolectric.buildActivity(MyshopListActivity.class, intent).setup().get();
		assertEquals(View.GONE, none.findViewById(R.id.progressbar).getVisibility());
		ListView lv = (ListView) none.findViewById(R.id.lv_aroundsub_main);
		pull(lv);
		// the refresh header's spinner stops
		assertEquals(View.GONE, ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0).getVisibility());
	}

	@Test
	public void anotherMembersShopShowsItsCouponsAndItsGoodsAgainOnReturn() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyShopDetailsActivity.class);
		intent.putExtra("id", 1);
		// The controller is kept so the activity can be paused and resumed later.
		ActivityController<MyShopDetailsActivity> controller = Robolectric.buildActivity(MyShopDetailsActivity.class, intent).setup();
		ListView goods = (ListView) controller.get().findViewById(R.id.lv_shop_goods);
		waitForRows(goods, 3);
		waitForRows((ListView) controller.get().findViewById(R.id.lv_shop_discounts), 1);
		// A copy of goods 2 is inserted, so the reload after resume shows 4 goods instead of 3.
		backend.insert("goods", backend.find("goods", 2).deepCopy());
		controller.pause().resume();
		// while the goods reload, no row of the dropped list is shown
		assertNull(goods.getAdapter());
		waitForRows(goods, 4);
	}

	@Test
	public void goodsListWithoutAShopClosesOnBack() {
		// Built without extras, so no shop is named.
		GoodsListAty list = Robolectric.buildActivity(GoodsListAty.class).setup().get();
		list.onBackPressed();
		assertTrue(list.isFinishing());
	}

	@Test
	public void anotherMembersShopsOpenFromTheirProfile() throws Exception {
		signIn(2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalDetailAty.class);
		intent.putExtra("id", 1);
		PersonalDetailAty person = Robolectric.buildActivity(PersonalDetailAty.class, intent).setup().get();
		person.findViewById(R.id.rl_dianpu).performClick();
		Intent next = shadowOf(person).getNextStartedActivity();
		assertEquals(OtherShopListAty.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("url").contains("api_member_other_shop"));
		OtherShopListAty list = Robolectric.buildActivity(OtherShopListAty.class, next).setup().get();
		ListView shops = (ListView) list.findViewById(R.id.lv_frd);
		waitForRows(shops, 2);
		// Position 2 behind the header is shop 16.
		shops.performItemClick(null, 2, 0);
		next = shadowOf(list).getNextStartedActivity();
		assertEquals(ShopDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(16, next.getIntExtra("id", 0));
	}

	/**
	 * The id travels in a Bundle, which gives the same extra that putExtra("id", id) would.
	 */
	private Intent shopIntent(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AroundShopDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Scans every collect row and matches both ids. A row without member_id or shop_id would make
	 * get return null and the call fail.
	 */
	private boolean collected(int memberId, int shopId) {
		for (JsonElement e : backend.table("collects")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("member_id").getAsInt() == memberId && c.get("shop_id").getAsInt() == shopId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * All three events share the down time t; the move at t+50 and the up at t+100 both sit at
	 * (x1, y1), so the whole distance is covered in one move.
	 */
	private void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}
}
