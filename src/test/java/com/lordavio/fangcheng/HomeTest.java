/*
 * Robolectric tests of the home screen, its category pages and the merchant union screens. Each
 * test builds screens, waits for rows or views filled from the shared backend, taps headers, grids
 * and rows, and checks the intents started and what the backend recorded. breakDown, refuse and
 * answerNotJson make an endpoint fail, and backend.reset lets it answer again partway through a
 * test. The helpers reach views through adapters and private fields and wrap conditions as
 * callables for waitFor. Positions passed to header and click count header views, so in these
 * lists position 2 is the first data row.
 */
package com.lordavio.fangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.king.refresh.PageAndRefreshBaseAdapter;
import com.lordavio.fangcheng.bean.HomeSubLvItem2;
import com.lordavio.fangcheng.bean.HomeSubLvItemNew;
import com.lordavio.fangcheng.bean.LianMenaListBean;
import com.lordavio.fangcheng.fragment.GvFragment;
import com.lordavio.fangcheng.utils.SPUtil;
import com.lordavio.fangcheng.myui.BannerViewContainer;
import com.lordavio.fangcheng.myui.ReFlashListView;
import com.lordavio.fangcheng.service.FileCache;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HomeTest extends AppTestBase {

	// ---- the home screen ----

	@Test
	public void homeShowsBannerGridNewsAndPagedUnions() throws Exception {
		// The home list brings 10 unions, the banner fills with 3 slides and the category grid
		// with 5 entries.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lv_homesub_main);
		waitForRows(list, 10);
		View header = header(list, 1);
		waitFor(bannerSet(header));
		BannerViewContainer banner = (BannerViewContainer) header.findViewById(R.id.banner_container);
		assertEquals("方城新年灯会今晚开幕", ((TextView) ((LinearLayout) banner.getChildAt(1)).getChildAt(0)).getText());
		ViewPager pager = (ViewPager) header.findViewById(R.id.vPager);
		waitFor(homeGrid(pager));
		final TextView news = (TextView) header.findViewById(R.id.tv_zmd);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return news.getText().toString().startsWith("本地招聘会本周六举行");
			}
		});
		// A second page of 2 rows, then a reload back to the first 10; after it, position 2 again
		// holds union 1.
		home.loadingMore();
		waitForRows(list, 12);
		home.onReflash();
		waitForRows(list, 10);
		assertEquals(1, ((LianMenaListBean) list.getAdapter().getItem(2)).getId());
	}

	@Test
	public void loginAndSignInButtons() throws Exception {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		home.findViewById(R.id.home_iv_login).performClick();
		assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
		String session = signIn(1);
		// Pausing and resuming makes the screen read the new session: the login button hides and
		// the sign button opens the sign page with the session in its URL.
		c.pause().resume();
		assertEquals(View.GONE, home.findViewById(R.id.home_iv_login).getVisibility());
		home.findViewById(R.id.home_iv_sign).performClick();
		Intent sign = next(home);
		assertEquals(WebViewAty.class.getName(), sign.getComponent().getClassName());
		assertEquals("http://portal.example/member/sign?plum_session_api=" + session, sign.getStringExtra("url"));
	}

	@Test
	public void homeListOutlastsFailedRequestsAndHeaderTaps() throws Exception {
		// no slides cached and none to be had: the categories' slides stay empty
		FileCache.getInstance().saveText("http://portal.example/api.php?map=api_slide_fetch_all", "");
		// The cached slide text is empty and the slide endpoint broken, so the categories get no
		// slides from either source.
		breakDown("api_slide_fetch_all");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ReFlashListView list = (ReFlashListView) home.findViewById(R.id.lv_homesub_main);
		waitForRows(list, 10);
		waitFor(homeGrid((ViewPager) header(list, 1).findViewById(R.id.vPager)));
		settle();
		// the home header is no union row
		assertFalse(list.getAdapter().isEnabled(1));
		// back from a union whose VIP picture was viewed, the rows are loaded again
		click(list, 2);
		// 98 is the result code the union detail sets after its VIP picture was viewed, as the
		// last test shows.
		shadowOf(home).receiveResult(next(home), 98, new Intent());
		list.scrollListBy(300);
		waitForRows(list, 10);

		// a refresh empties the rows at once, to scroll through, and loads them again without blocking
		long start = System.currentTimeMillis();
		pull(list);
		list.scrollListBy(300);
		waitForRows(list, 10);
		// The 10 rows must be back within a second of the pull, with a scroll made in between.
		assertTrue(System.currentTimeMillis() - start < 1000);

		// Each failure of the union list, a broken request or a non-JSON answer, still brings the
		// header tip back to rest; after the reset a pull loads 10 rows again.
		breakDown("api_union_list");
		pull(list);
		waitForText((TextView) ((ViewGroup) header(list, 0)).getChildAt(1), "下拉可以刷新");
		backend.reset();
		answerNotJson("api_union_list");
		pull(list);
		waitForText((TextView) ((ViewGroup) header(list, 0)).getChildAt(1), "下拉可以刷新");
		backend.reset();
		pull(list);
		waitForRows(list, 10);
		// The same two failures on the next page each hide the footer again; after the reset,
		// scrolling to the end brings 12 rows.
		breakDown("api_union_list");
		waitForVisibility(scrollToEnd(list), View.GONE);
		backend.reset();
		answerNotJson("api_union_list");
		waitForVisibility(scrollToEnd(list), View.GONE);
		backend.reset();
		scrollToEnd(list);
		waitForRows(list, 12);
	}

	@Test
	public void bannerTapsOpenPostShopOrPage() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lv_homesub_main);
		waitForRows(list, 10);
		View header = header(list, 1);
		waitFor(bannerSet(header));
		List<View> slides = slides(header);
		// Slides 0, 1 and 2 open, in turn, post 1, a shop marked as a slide, and a web page whose
		// back button closes it.
		slides.get(0).performClick();
		Intent post = next(home);
		assertEquals(BbsDetailsActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(1, post.getIntExtra("id", 0));
		slides.get(1).performClick();
		Intent shop = next(home);
		assertEquals(ShopDetailsActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(1, shop.getIntExtra("isslide", 0));
		slides.get(2).performClick();
		Intent page = next(home);
		assertEquals(MoreActivityItem.class.getName(), page.getComponent().getClassName());
		MoreActivityItem more = Robolectric.buildActivity(MoreActivityItem.class, page).setup().get();
		WebView web = (WebView) more.findViewById(R.id.wb_webview);
		assertEquals("http://fangcheng.example/union/detail?id=1", shadowOf(web).getLastLoadedUrl());
		more.findViewById(R.id.back_button).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void homeGridSurvivesRecreationAndARebuiltView() throws Exception {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		ListView homeList = (ListView) c.get().findViewById(R.id.lv_homesub_main);
		waitForRows(homeList, 10);
		waitFor(homeGrid((ViewPager) header(homeList, 1).findViewById(R.id.vPager)));
		waitFor(slideMapCached());
		FragmentManager fm = c.get().getSupportFragmentManager();
		// FragmentPagerAdapter tags item 0 of the vPager pager as android:switcher:<pager id>:0.
		// Detaching and attaching it rebuilds its view, and the new grid must still get its 5
		// entries.
		GvFragment page = (GvFragment) fm.findFragmentByTag("android:switcher:" + R.id.vPager + ":0");
		fm.beginTransaction().detach(page).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(page).commit();
		fm.executePendingTransactions();
		AdapterView<?> grid = (AdapterView<?>) page.getView().findViewById(R.id.mygridView);
		waitForRows(grid, 5);

		// After recreation a new list and pager are built; tapping grid entry 0 opens the first
		// category with the 2 cached slides in listobj.
		c.recreate();
		homeList = (ListView) c.get().findViewById(R.id.lv_homesub_main);
		waitForRows(homeList, 10);
		ViewPager pager = (ViewPager) header(homeList, 1).findViewById(R.id.vPager);
		waitFor(homeGrid(pager));
		click((AdapterView<?>) pager.findViewById(R.id.mygridView), 0);
		Intent open = next(c.get());
		assertEquals(HomeActivitySub.class.getName(), open.getComponent().getClassName());
		assertEquals(2, ((List<?>) open.getSerializableExtra("listobj")).size());
	}

	// ---- the category pages ----

	@Test
	public void headlinesCategoryShowsSlidesGridAndPosts() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView homeList = (ListView) home.findViewById(R.id.lv_homesub_main);
		waitForRows(homeList, 10);
		ViewPager pager = (ViewPager) header(homeList, 1).findViewById(R.id.vPager);
		waitFor(homeGrid(pager));
		waitFor(slideMapCached());
		// Grid entry 0 opens the headlines category and carries the 2 slides the home screen
		// cached.
		click((AdapterView<?>) pager.findViewById(R.id.mygridView), 0);
		Intent open = next(home);
		assertEquals(HomeActivitySub.class.getName(), open.getComponent().getClassName());
		assertEquals(2, ((List<?>) open.getSerializableExtra("listobj")).size());

		HomeActivitySub sub = Robolectric.buildActivity(HomeActivitySub.class, open).setup().get();
		ListView list = (ListView) sub.findViewById(R.id.lv_homesub_main);
		// The headlines page brings 4 posts. Its header holds the 2 slides and a 2-entry grid,
		// whose first entry opens sub-category 101 of category 75.
		waitForRows(list, 4);
		View header = header(list, 1);
		assertEquals(2, ((LinearLayout) header.findViewById(R.id.vb)).getChildCount());
		final AdapterView<?> grid = (AdapterView<?>) header.findViewById(R.id.gridView);
		waitForRows(grid, 2);
		click(grid, 0);
		Intent bbsList = next(sub);
		assertEquals(BbsListActivity.class.getName(), bbsList.getComponent().getClassName());
		assertEquals(101, bbsList.getIntExtra("id", 0));
		assertEquals(75, bbsList.getIntExtra("mc_id", 0));
		// Position 2 is the first post, post 19.
		click(list, 2);
		Intent post = next(sub);
		assertEquals(BbsDetailsActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(19, post.getIntExtra("id", 0));
		// In no-picture mode the 4 post rows at positions 2 to 5 show placeholders.
		SPUtil.setBooleanValue(sub, "picSwitch", true);
		for (int row = 2; row < 6; row++) {
			assertPlaceholder(header(list, row), R.id.iv_more_icon);
		}
	}

	@Test
	public void headlinesButtonOpensTheHeadlinesWithCachedSlides() throws Exception {
		Intent headlines = new Intent(RuntimeEnvironment.getApplication(), HomeActivitySub.class);
		headlines.putExtra("id", 75);
		headlines.putExtra("type", 1);
		headlines.putExtra("position", 1);
		headlines.putExtra("name", "方城头条");
		headlines.putExtra("add", "0");
		// before the home screen has cached any slides
		HomeActivitySub empty = Robolectric.buildActivity(HomeActivitySub.class, headlines).setup().get();
		// Without cached slides the page still comes up, titled with the intent's name.
		assertEquals("方城头条", ((TextView) empty.findViewById(R.id.titleText)).getText());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView homeList = (ListView) home.findViewById(R.id.lv_homesub_main);
		waitForRows(homeList, 10);
		waitFor(slideMapCached());
		header(homeList, 1).findViewById(R.id.iv_toutiao).performClick();
		Intent open = next(home);
		// The headlines button passes no slides; the page then takes the 2 slides from the home
		// screen's cache.
		assertNull(open.getSerializableExtra("listobj"));
		HomeActivitySub sub = Robolectric.buildActivity(HomeActivitySub.class, open).setup().get();
		ListView list = (ListView) sub.findViewById(R.id.lv_homesub_main);
		waitForRows(list, 4);
		assertEquals(2, ((LinearLayout) header(list, 1).findViewById(R.id.vb)).getChildCount());
	}

	@Test
	public void shopsCategoryListsShops() throws Exception {
		// Type 2 lists 3 shops, and position 1 is the header, which cannot be tapped. Grid entry 1
		// opens surroundings list 106, and row 2 opens the shop with that row's id.
		HomeActivitySub sub = Robolectric.buildActivity(HomeActivitySub.class, category(77, 2, "商家")).setup().get();
		ListView list = (ListView) sub.findViewById(R.id.lv_homesub_main);
		waitForRows(list, 3);
		assertFalse(list.getAdapter().isEnabled(1));
		AdapterView<?> grid = (AdapterView<?>) header(list, 1).findViewById(R.id.gridView);
		waitForRows(grid, 2);
		click(grid, 1);
		Intent around = next(sub);
		assertEquals(AroundActivitySub.class.getName(), around.getComponent().getClassName());
		assertEquals(106, around.getIntExtra("id", 0));
		click(list, 2);
		Intent shop = next(sub);
		assertEquals(ShopDetailsActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(((HomeSubLvItem2) list.getAdapter().getItem(2)).getId(),
				shop.getIntExtra("id", 0));
	}

	@Test
	public void couponsCategoryListsCouponsPageByPage() throws Exception {
		// Type 3 lists coupons in pages of 10; the grid's first entry opens the coupon list of
		// merchant 90.
		HomeActivitySub sub = Robolectric.buildActivity(HomeActivitySub.class, category(78, 3, "优惠券")).setup().get();
		ListView list = (ListView) sub.findViewById(R.id.lv_homesub_main);
		waitForRows(list, 10);
		AdapterView<?> grid = (AdapterView<?>) header(list, 1).findViewById(R.id.gridView);
		waitForRows(grid, 3);
		click(grid, 0);
		Intent coupons = next(sub);
		assertEquals(DiscountListActivity.class.getName(), coupons.getComponent().getClassName());
		assertEquals(90, coupons.getIntExtra("mid", 0));
		sub.loadingMore();
		waitForRows(list, 20);
		click(list, 2);
		Intent coupon = next(sub);
		assertEquals(DiscountDetailsActivity.class.getName(), coupon.getComponent().getClassName());
	}

	@Test
	public void lifeCategoryPagesPostsThroughTheStoryAdapter() throws Exception {
		// Member 1 gets an avatar, so some posts have an author picture and some have none.
		backend.find("members", 1).addProperty("avatar", "http://images.example/upload/vip.png");
		HomeActivitySubNew sub = newPage(category(76, 5, "方城生活"));
		ListView list = (ListView) sub.findViewById(R.id.lv_homesub_main);
		waitForRows(list, 10);
		AdapterView<?> grid = (AdapterView<?>) header(list, 1).findViewById(R.id.gridView);
		waitForRows(grid, 2);
		click(grid, 1);
		Intent posts = next(sub);
		assertEquals(BbsListActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals(104, posts.getIntExtra("id", 0));
		((PageAndRefreshBaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).loadNextPage();
		// The wrapped adapter pages by itself: loadNextPage adds 5 rows, 15 in all.
		waitForRows(list, 15);
		click(list, 2);
		Intent post = next(sub);
		assertEquals(BbsDetailsActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(((HomeSubLvItemNew) list.getAdapter().getItem(2)).getId(),
				post.getIntExtra("id", 0));

		// the row of member 1's post is bound again to a post whose author has no picture
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The row is built for a post with an avatar, then rebound to one without.
		assertRecycledRowKeepsItsPlaceholder(rows, withAvatar(rows, true), withAvatar(rows, false), list, R.id.iv_avatar);
	}

	@Test
	public void shopAndCouponCategoriesOfTheNewPageListTheirOwnRows() throws Exception {
		HomeActivitySubNew shops = newPage(category(77, 2, "商家"));
		ListView list = (ListView) shops.findViewById(R.id.lv_homesub_main);
		waitForRows(list, 3);
		assertFalse(list.getAdapter().isEnabled(1));
		click(list, 2);
		assertEquals(((HomeSubLvItem2) list.getAdapter().getItem(2)).getId(), next(shops).getIntExtra("id", 0));

		HomeActivitySubNew coupons = newPage(category(78, 3, "优惠券"));
		list = (ListView) coupons.findViewById(R.id.lv_homesub_main);
		waitForRows(list, 10);
		click(list, 2);
		assertEquals(DiscountDetailsActivity.class.getName(), next(coupons).getComponent().getClassName());

		// the backup's slide pager reads a network type name, which Robolectric leaves unset
		refuse("api_slide_fetch", 500);
		ActivityController<CopyOfHomeActivitySubBackup> backup = Robolectric
				.buildActivity(CopyOfHomeActivitySubBackup.class, category(77, 2, "商家")).setup();
		waitForRows((ListView) backup.get().findViewById(R.id.lv_homesub_main), 3);
		// the backups' slide timers stop when they close
		assertTrue(timerStopsAtDestroy(backup));
		assertTrue(timerStopsAtDestroy(Robolectric.buildActivity(HomeActivityBackup.class).setup()));
	}

	@Test
	public void postRowsShowOnlyTheirOwnPicturesAndNoneInNoPictureMode() throws Exception {
		HomeActivitySub sub = Robolectric.buildActivity(HomeActivitySub.class, category(76, 5, "方城生活")).setup().get();
		ListView list = (ListView) sub.findViewById(R.id.lv_homesub_main);
		waitForRows(list, 10);
		ListAdapter posts = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// A row is built for a post with 3 pictures and then rebound to one with 1, so the two
		// slots it no longer needs must be hidden.
		View row = posts.getView(pictures(posts, 3), null, list);
		posts.getView(pictures(posts, 1), row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_pic0).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.iv_pic1).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.iv_pic2).getVisibility());

		// In no-picture mode a freshly built row shows placeholders for the avatar and the third
		// picture.
		SPUtil.setBooleanValue(sub, "picSwitch", true);
		row = posts.getView(pictures(posts, 3), null, list);
		assertPlaceholder(row, R.id.iv_avatar);
		assertPlaceholder(row, R.id.iv_pic2);
	}

	// ---- the merchant union ----

	@Test
	public void unionListPagesAndOpensDetails() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitForRows((ListView) home.findViewById(R.id.lv_homesub_main), 10);
		// iv_more in the home header opens the union list screen.
		header((ListView) home.findViewById(R.id.lv_homesub_main), 1).findViewById(R.id.iv_more).performClick();
		Intent open = next(home);
		MoshopActivity shops = Robolectric.buildActivity(MoshopActivity.class, open).setup().get();
		ListView list = (ListView) shops.findViewById(R.id.lv_shop);
		waitForRows(list, 10);
		shops.loadingMore();
		waitForRows(list, 12);
		// Pages of 10 and then 2; tapping position 11 opens union 11 and also stores that id in
		// shared preferences.
		click(list, 11);
		Intent detail = next(shops);
		assertEquals(LianmengShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(11, detail.getIntExtra("id", 0));
		assertEquals(11, SPUtil.getIntegerValue(shops, "id"));
	}

	@Test
	public void unionListRefreshAndAFailedPageKeepItsRows() throws Exception {
		MoshopActivity shops = Robolectric.buildActivity(MoshopActivity.class).setup().get();
		ListView list = (ListView) shops.findViewById(R.id.lv_shop);
		waitForRows(list, 10);
		// A reload with a scroll in between ends with 10 rows. A broken next page, given a second
		// to fail, neither loses nor skips a page: after the reset the next page still brings 12.
		shops.onReflash();
		list.scrollListBy(300);
		waitForRows(list, 10);
		breakDown("api_union_list");
		shops.loadingMore();
		settle();
		backend.reset();
		shops.loadingMore();
		waitForRows(list, 12);
	}

	@Test
	public void unionDetailOutlastsMissingDetailsAndFailedCommentPages() throws Exception {
		// With the details refused and the comments broken, taps on VIP, address, phone and share
		// start nothing.
		refuse("api_union_details", 500);
		breakDown("api_union_comment_list");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LianmengShopDetailActivity.class).putExtra("id", 1);
		LianmengShopDetailActivity detail = Robolectric.buildActivity(LianmengShopDetailActivity.class, intent)
				.setup().get();
		detail.findViewById(R.id.tv_vip).performClick();
		detail.findViewById(R.id.tv_address).performClick();
		detail.findViewById(R.id.tv_mobile).performClick();
		detail.findViewById(R.id.ll_share).performClick();
		assertNull(next(detail));
		settle();
		backend.reset();
		ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
		// Scrolling to the end asks for comments: 10 arrive, a broken request adds none, and the
		// next request brings 11.
		moreComments(detail);
		waitForRows(comments, 10);
		breakDown("api_union_comment_list");
		moreComments(detail);
		settle();
		backend.reset();
		moreComments(detail);
		waitForRows(comments, 11);
	}

	@Test
	public void unionDetailShowsShopCommentsCallAndMap() throws Exception {
		LianmengShopDetailActivity detail = unionDetail();
		assertEquals("方城县建设路13号", ((TextView) detail.findViewById(R.id.tv_address)).getText());
		assertEquals("11", ((TextView) detail.findViewById(R.id.tv_count)).getText());
		assertEquals("3", ((TextView) detail.findViewById(R.id.tv_vipclick)).getText());
		assertEquals("http://fangcheng.example/union/detail?id=1",
				shadowOf((WebView) detail.findViewById(R.id.wb_webview)).getLastLoadedUrl());
		ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
		waitForRows(comments, 10);
		View reply = comments.getAdapter().getView(0, null, comments);
		// A reply row shows the writer, a separator, and the replied-to member.
		assertEquals("小方  回复   老王", ((TextView) reply.findViewById(R.id.tv_nikename)).getText());

		detail.findViewById(R.id.tv_mobile).performClick();
		// Calling asks for confirmation and then starts ACTION_CALL with the union's number; the
		// address opens the map at the union's longitude.
		confirm();
		Intent call = next(detail);
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:0377-67120001", call.getDataString());
		detail.findViewById(R.id.tv_address).performClick();
		Intent map = next(detail);
		assertEquals(MyMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(113.01, map.getDoubleExtra("lng", 0), 1e-9);
	}

	@Test
	public void commentReplyAndReportReachTheUnion() throws Exception {
		LianmengShopDetailActivity detail = unionDetail();
		// Logged out, commenting only toasts; signed in, it opens the comment popup.
		detail.findViewById(R.id.ll_comment).performClick();
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		signIn(1);
		detail.findViewById(R.id.ll_comment).performClick();
		submit("上菜快 味道好");
		waitFor(toast("评论成功"));
		JsonObject comment = last("union_comments");
		assertEquals("上菜快 味道好", comment.get("content").getAsString());
		assertEquals(1, comment.get("union_id").getAsInt());

		ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
		waitForRows(comments, 10);
		// Replying on comment row 1 sends reply_to 10 together with the union id.
		comments.getAdapter().getView(1, null, comments).findViewById(R.id.tv_resay).performClick();
		submit("谢谢推荐");
		waitFor(toast("评论成功"));
		JsonObject reply = last("union_comments");
		assertEquals(10, reply.get("reply_to").getAsInt());
		assertEquals(1, reply.get("union_id").getAsInt());

		// A report goes through the same popup and lands in union_reports.
		detail.findViewById(R.id.ll_complain).performClick();
		submit("虚假宣传");
		waitFor(toast("举报成功"));
		assertEquals("虚假宣传", last("union_reports").get("content").getAsString());
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		signIn(2);
		LianmengShopDetailActivity detail = unionDetail();
		int before = backend.table("union_comments").size();
		detail.findViewById(R.id.ll_comment).performClick();
		// Whitespace-only text counts as empty: the popup stays open, its submit stays clickable,
		// and nothing is stored.
		PopupWindow popup = submit("   ");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
		assertTrue(popup.getContentView().findViewById(R.id.submit_comment).isClickable());
		assertEquals(before, backend.table("union_comments").size());
	}

	@Test
	public void vipPictureCountsAViewAndReturnsTheNumber() throws Exception {
		LianmengShopDetailActivity detail = unionDetail();
		detail.findViewById(R.id.tv_vip).performClick();
		Intent open = next(detail);
		assertEquals(ShopDetailVipActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://images.example/upload/vip.png", open.getStringExtra("imgurl"));
		final ShopDetailVipActivity vip = Robolectric.buildActivity(ShopDetailVipActivity.class, open).setup().get();
		// The VIP screen sets its result once the click count is back from the backend. vip_click
		// rises from 3 to 4, and the detail then shows 4 and sets result 98.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(vip).getResultIntent() != null;
			}
		});
		vip.findViewById(R.id.back_button).performClick();
		assertTrue(vip.isFinishing());
		assertEquals(4, backend.find("unions", 1).get("vip_click").getAsInt());
		shadowOf(detail).receiveResult(open, Activity.RESULT_OK, shadowOf(vip).getResultIntent());
		assertEquals("4", ((TextView) detail.findViewById(R.id.tv_vipclick)).getText());
		assertEquals(98, shadowOf(detail).getResultCode());
	}

	// ---- helpers ----

	/** Runs the main looper for a second, so that a failed request's callback has come back. */
	private void settle() throws Exception {
		// The condition watches the clock only, so waitFor keeps going for a full second whatever
		// the screens do.
		final long end = System.currentTimeMillis() + 1000;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** Scrolls the union detail to its end and lifts the finger, which asks for the next comments. */
	private static void moreComments(LianmengShopDetailActivity detail) {
		ScrollView scroll = (ScrollView) detail.findViewById(R.id.scrollView1);
		// The line's height minus the viewport height is the bottom offset; for example 2000 - 800
		// = 1200. ScrollView clamps the offset when the content is shorter.
		scroll.scrollTo(0, detail.findViewById(R.id.line).getHeight() - scroll.getHeight());
		// A lone ACTION_UP with zero times and coordinates, as the lifted finger.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Closes the screen and answers whether its slide timer stopped with it. */
	private static boolean timerStopsAtDestroy(ActivityController<?> screen) {
		screen.destroy();
		// The executor is read by reflection from the screen's private scheduledExecutorService
		// field.
		return ((ExecutorService) ReflectionHelpers.getField(screen.get(), "scheduledExecutorService")).isShutdown();
	}

	/** The first post whose author has a picture, or has none. */
	private static int withAvatar(ListAdapter posts, boolean has) {
		// There is no bound, so a matching post must exist. has = true finds a non-empty avatar
		// and has = false an empty one; indices count data rows of the wrapped adapter.
		for (int i = 0;; i++) {
			if (((HomeSubLvItemNew) posts.getItem(i)).getAvatar().isEmpty() != has) {
				return i;
			}
		}
	}

	/** The first post that has n pictures. */
	private static int pictures(ListAdapter posts, int n) {
		for (int i = 0;; i++) {
			// Like withAvatar: unbounded, matching on the size of the attachment list.
			if (((HomeSubLvItemNew) posts.getItem(i)).getAttachment().size() == n) {
				return i;
			}
		}
	}

	/** Opens the first union from the home list, as the home screen does. */
	private LianmengShopDetailActivity unionDetail() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lv_homesub_main);
		waitForRows(list, 10);
		// Position 2 is the first union; the wait is for its title to arrive from the details
		// request.
		click(list, 2);
		LianmengShopDetailActivity detail = Robolectric
				.buildActivity(LianmengShopDetailActivity.class, next(home)).setup().get();
		waitForText((TextView) detail.findViewById(R.id.tv_title), "老城火锅");
		return detail;
	}

	private Intent category(int id, int type, String name) {
		// type picks the page's content as the tests use it: 2 for shops, 3 for coupons and 5 for
		// posts; add is "1" and position 0 here.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivitySub.class);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		intent.putExtra("position", 0);
		intent.putExtra("name", name);
		intent.putExtra("add", "1");
		return intent;
	}

	private static HomeActivitySubNew newPage(Intent category) {
		return Robolectric.buildActivity(HomeActivitySubNew.class, category).setup().get();
	}

	private PopupWindow submit(String text) {
		// The application's most recent popup, so the action that opens it must come just before
		// this call.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.comment)).setText(text);
		popup.getContentView().findViewById(R.id.submit_comment).performClick();
		return popup;
	}

	private Callable<Boolean> toast(final String text) {
		// The reset happens when the callable is made, so call this after the action but before
		// its toast can show. A matching toast from an earlier step then cannot satisfy the wait.
		ShadowToast.reset();
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private JsonObject last(String table) {
		JsonArray rows = backend.table(table);
		// The latest insert; an empty table makes get(-1) throw.
		return rows.get(rows.size() - 1).getAsJsonObject();
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static View header(ListView list, int position) {
		// Positions count header views: 0 is the refresh header, 1 the page header, and 2 onward
		// the data rows. The view is built fresh, not taken from the screen.
		return list.getAdapter().getView(position, null, list);
	}

	@SuppressWarnings("unchecked")
	private static List<View> slides(View homeHeader) {
		BannerViewContainer banner = (BannerViewContainer) homeHeader.findViewById(R.id.banner_container);
		// The slide views sit in the mListViews field of the banner's first child and are read by
		// reflection; the field is null until the slides are set.
		return (List<View>) ReflectionHelpers.getField(banner.getChildAt(0), "mListViews");
	}

	private static void click(AdapterView<?> view, int position) {
		// A freshly built row view goes in with the adapter's id, so the listener receives what a
		// real tap would give it.
		view.performItemClick(view.getAdapter().getView(position, null, view), position,
				view.getAdapter().getItemId(position));
	}

	private static Callable<Boolean> bannerSet(final View homeHeader) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Ready once the banner holds exactly 3 slides.
				return slides(homeHeader) != null && slides(homeHeader).size() == 3;
			}
		};
	}

	private static Callable<Boolean> homeGrid(final ViewPager pager) {
		return new Callable<Boolean>() {
			public Boolean call() {
				AdapterView<?> grid = (AdapterView<?>) pager.findViewById(R.id.mygridView);
				// The grid and its adapter may not exist yet, so null counts as not ready.
				return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 5;
			}
		};
	}

	private static Callable<Boolean> slideMapCached() {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The home screen caches the slide answer under this URL; empty text means nothing
				// is cached.
				return !FileCache.getInstance().getText("http://portal.example/api.php?map=api_slide_fetch_all").isEmpty();
			}
		};
	}
}
