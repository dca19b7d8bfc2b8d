/*
 * Shows a paged, pull-to-refresh list of coupons for the mid and sid passed in the launching
 * intent. Each load starts a DiscountThread that sends a GET request for the current page. Its
 * callback parses the JSON with Gson, appends the items to myDiscountList, advances page and posts
 * message 1, or posts 0 when there is nothing to add. DiscountHandler then creates or refreshes
 * the adapter and ends whichever indicator isrefresh selects. Pulling down restarts at page 0,
 * loading more continues only after a full page, and tapping a row opens DiscountDetailsActivity
 * with that coupon's id.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lordavio.fangcheng.adapter.LVAdapterHomeSub3;
import com.lordavio.fangcheng.bean.HomeSubLvItem3;
import com.lordavio.fangcheng.bean.HomeSubLvItem3C;
import com.lordavio.fangcheng.myui.ReFlashListView;
import com.lordavio.fangcheng.service.FileCache;
import com.lordavio.fangcheng.utils.FileCaheHelper;
import com.lordavio.fangcheng.utils.SPUtil;
import com.lordavio.fangcheng.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class DiscountListActivity extends BaseActivity implements
		ReFlashListView.IReflashListener {

	protected static final String TAG = "DiscountListActivity";

	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.titleText)
	private TextView title;

	/**
	 * mid and sid come from the launching intent and are sent with every page request; mid also
	 * forms part of the cache key used for responses.
	 */
	private int id, mid, c_id = 0;
	private String pid = "", sid;

	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;

	private ReFlashListView lv_discount_list;

	private Context context;

	/**
	 * Shared by the request callbacks, which append each page, and the adapter, which displays the
	 * same list object.
	 */
	private List<HomeSubLvItem3> myDiscountList = new ArrayList<HomeSubLvItem3>();
	/**
	 * Number of items in the last page received; it is reset to 0 when each request starts, and
	 * loadingMore reads it to decide whether another page exists.
	 */
	private int count;
	/**
	 * Tells DiscountHandler whether to end the pull-down refresh (true) or the load-more footer
	 * (false).
	 */
	private boolean isrefresh = false;
	/**
	 * Zero-based page index sent with the request; it is advanced only after a page has been
	 * parsed and appended, so a failed page is requested again on the next load.
	 */
	private int page = 0;
	private int flag = 1;
	private DiscountHandler discountHandler;
	private LVAdapterHomeSub3 mListViewAdapter;
	private String titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_list);

		// ////////注入
		ViewUtils.inject(this);
		Log.i("tag", getClass().getSimpleName());

		// ////////获取参数
		Bundle bundle = getIntent().getExtras();
		// Without extras, mid stays 0 and sid and titlebar stay null, so "null" is sent as sid.
		if (bundle != null) {
			mid = bundle.getInt("mid");
			sid = bundle.getString("sid");
			titlebar = bundle.getString("titlebar");
		}
		// ///////////设置
		title.setText(titlebar);
		back_button.setImageResource(R.drawable.icon_back);
		initView();
		// ///////////初始化
		discountHandler = new DiscountHandler();

		// The first load runs with isrefresh false, so its completion ends the load-more footer
		// rather than the refresh header.
		new DiscountThread().start();
		initEvent();
	}

	@OnClick({ R.id.back_button })
	private void click_back_button(View view) {
		finish();
	}

	// ////////////////初始化页面控件
	private void initView() {
		lv_discount_list = (ReFlashListView) findViewById(R.id.lv_discount_list);
		lv_discount_list.setInterface(DiscountListActivity.this);

	}

	// //////////////////下拉刷新
	@Override
	public void onReflash() {
		Log.i(TAG, " 回调了onReflash  方法  .............................");
		// With fewer than 3 items the pull only ends the animation. Otherwise page goes back to 0
		// and a new list is made, so page 0 is not appended twice; nulling the adapter makes the
		// handler build a fresh one bound to the new list.
		if (myDiscountList.size() < 3) {
			lv_discount_list.reflashComplete();
		} else {
			this.isrefresh = true;

			page = 0;
			myDiscountList = null;
			myDiscountList = new ArrayList<HomeSubLvItem3>();
			mListViewAdapter = null;
			new DiscountThread().start();
		}

	}

	@Override
	public void loadingMore() {
		Log.i(TAG, " 回调了loadingMore  方法  .............................");
		// A page with fewer than 10 items is taken as the last one: after a page of 7, no more
		// requests are sent, while after a page of 10 the next page is requested.
		if (count < 10) {
			lv_discount_list.loadingMoreComplete();
		} else {// 还有更多数据
			this.isrefresh = false;
			new DiscountThread().start();
		}
	}

	// ////////////////////////条目点击
	private void initEvent() {
		lv_discount_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the list's header, so rows are offset by one: position 1
						// maps to index 0. Positions past the last item, such as a footer, are
						// ignored.
						if (position < 1 || position > myDiscountList.size()) {
							return;
						}
						Intent intent = new Intent(DiscountListActivity.this,
								DiscountDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", myDiscountList.get(position - 1)
								.getId());
						intent.putExtras(bundle);
						startActivity(intent);

					}

				});
	}

	@SuppressLint("HandlerLeak")
	private class DiscountHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// No new data arrived, so the progress bar is hidden and the active indicator is
			// closed without touching the adapter.
			case 0:
				progressbar.setVisibility(View.GONE);
				Bundle b = msg.getData();
				String em = b.getString("em");

				if (isrefresh) {
					lv_discount_list.reflashComplete();
				} else {
					lv_discount_list.loadingMoreComplete();
				}
				break;
			case 1:
				// The first page after start-up or a refresh builds the adapter over the current
				// list. Later pages only notify it, because it already holds the same list object
				// that was appended to.
				if (mListViewAdapter == null) {
					mListViewAdapter = new LVAdapterHomeSub3(
							DiscountListActivity.this, myDiscountList);
					lv_discount_list.setAdapter(mListViewAdapter);
				} else {
					mListViewAdapter.notifyDataSetChanged();
				}
				progressbar.setVisibility(View.GONE);
				if (isrefresh) {
					lv_discount_list.reflashComplete();
				} else {
					lv_discount_list.loadingMoreComplete();
				}

				break;
			}
		}
	}

	class DiscountThread extends Thread {

		@Override
		public void run() {
			// Cleared before sending, so the count from a failed request reads as 0 and stops
			// further load-more requests.
			count = 0;
			HttpUtils http = new HttpUtils();
			// The query carries the session value stored under plum_session_api, the current page,
			// mid and sid.
			String url = "http://app-server.example/api.php?map=api_coupon_list&plum_session_api="
					+ SPUtil.getStringValue(DiscountListActivity.this,
							"plum_session_api")
					+ "&page="
					+ page
					+ "&mid="
					+ mid
					+ "&sid=" + sid;
			Log.i("tag", "优惠券url page = " + page + "&mid=" + mid + "&sid=" + sid);
			// The request is asynchronous, so run returns as soon as it is sent; every result is
			// handled in the callbacks below.
			http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							String result = "";

							progressbar.setVisibility(View.GONE);

							// On failure, the cache helper is called with an empty result under
							// the same key as the success path, and whatever it returns is parsed
							// as the response.
							result = FileCaheHelper
									.fileChacheOper(
											"http://app-server.example/api.php?map=api_coupon_list"
													+ mid, result,
											FileCache.getInstance());
							// 缓存只代替首页，加载更多失败时不再重复加入
							if (page == 0 && Utility.checkResult(result)) {
								Gson gson = new Gson();
								HomeSubLvItem3C homeSubLvItem3C = gson.fromJson(result,
										HomeSubLvItem3C.class);
								if (homeSubLvItem3C != null
										&& "200".equals(homeSubLvItem3C
												.getEc())) {
									// 每页加入适配器所持的列表
									count = homeSubLvItem3C.getData().size();
									myDiscountList.addAll(homeSubLvItem3C.getData());
									Message mes = new Message();
									mes.what = 1;
									Bundle b = new Bundle();
									mes.setData(b);
									discountHandler.sendMessage(mes);
									// Advanced only after the items are in the list, so the next
									// load-more asks for the following page.
									page++;
								} else {
									Message mes = new Message();
									mes.what = 0;
									Bundle b = new Bundle();
									mes.setData(b);
									discountHandler.sendMessage(mes);
								}
							} else {
								Message mes = new Message();
								mes.what = 0;
								Bundle b = new Bundle();
								mes.setData(b);
								discountHandler.sendMessage(mes);

							}

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							Log.i(TAG,
									" 获取数据成功.............................result="
											+ result);
							// The live response passes through the cache helper under the key of
							// the fixed URL plus mid, and the returned string is what gets checked
							// and parsed.
							result = FileCaheHelper
									.fileChacheOper(
											"http://app-server.example/api.php?map=api_coupon_list"
													+ mid, result,
											FileCache.getInstance());
							// A result rejected by Utility.checkResult, or one whose ec is not
							// "200", ends with message 0 and leaves page and the list unchanged.
							if (Utility.checkResult(result)) {
								Gson gson = new Gson();
								HomeSubLvItem3C homeSubLvItem3C = gson.fromJson(result,
										HomeSubLvItem3C.class);
								if (homeSubLvItem3C != null
										&& "200".equals(homeSubLvItem3C
												.getEc())) {
									// 每页加入适配器所持的列表
									count = homeSubLvItem3C.getData().size();
									myDiscountList.addAll(homeSubLvItem3C.getData());
									Message mes = new Message();
									mes.what = 1;
									Bundle b = new Bundle();
									mes.setData(b);
									discountHandler.sendMessage(mes);
									page++;
								} else {
									Message mes = new Message();
									mes.what = 0;
									Bundle b = new Bundle();
									mes.setData(b);
									discountHandler.sendMessage(mes);
								}
							} else {
								Message mes = new Message();
								mes.what = 0;
								Bundle b = new Bundle();
								mes.setData(b);
								discountHandler.sendMessage(mes);

							}

						}

					});

		}

	}

}
