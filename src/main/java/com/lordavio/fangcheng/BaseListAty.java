/*
 * Shows a paged list that subclasses fill by parsing JSON and building an adapter, loading from a
 * url and title passed in the launching Intent. Each request is a GET to the url with "&page=" and
 * a zero-based page number appended. Pull-to-refresh resets to page 0 and replaces the items,
 * while load-more moves to the next page and appends. The isRefresh and isLoadMore flags block
 * overlapping requests, and loadOk clears them. An UpdateListEvent posted on EventBus with a
 * non-zero type starts a refresh; the EventBus registration made in onCreate is removed in
 * onDestroy.
 */
package com.lordavio.fangcheng;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lordavio.fangcheng.adapter.MyBaseListAdapter;
import com.lordavio.fangcheng.events.UpdateListEvent;
import com.lordavio.fangcheng.myui.ReFlashListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseListAty<T> extends BaseActivity implements
		ReFlashListView.IReflashListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView topbar_title_tv;
	private Button topbar_left_btn;
	private TextView tv_empty;
	private ProgressBar progressBar;
	// listview
	private ReFlashListView lv_frd;
	private MyBaseListAdapter<T> dapter;

	/**
	 * Backing list shared with the adapter. It is created only when both url and title are
	 * present, so it stays null on the error screen, and the event handler checks for that.
	 */
	private List<T> datas;
	private String url = null;

	/**
	 * Zero-based index of the page most recently requested. A failed load-more rolls it back.
	 */
	private int page = 0;
	private boolean isRefresh = false;
	private boolean isLoadMore = false;

	/**
	 * Item count of the last parsed page. loadingMore reads it to decide whether another page may
	 * exist.
	 */
	private int tempListSize = 0;
	private static final String TAG = "BaseListAty";

	private boolean isOnRestart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_frd_list);
		EventBus.getDefault().register(this);

		initView();

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
			title = "出错啦！";
			topbar_title_tv.setText(title);
			tv_empty.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} else {
			datas = new ArrayList<>();
			topbar_title_tv.setText(title);
			lv_frd.setInterface(this);
			// From here on, url ends with "&page=", so a url of "x?a=1" leads to a first request
			// for "x?a=1&page=0".
			url = url + "&page=";
			loadListData();
		}
		registeListener();
	}

	public void onEventMainThread(UpdateListEvent mUpdateListEvent) {
		if (lv_frd != null && datas != null) {
			// Events with type 0 are ignored. Any other type reloads from page 0, and the same
			// isRefresh guard applies.
			if (mUpdateListEvent.getUpdataType() != 0) {
				onReflash();
			}
		}
	}

	private void loadListData() {
		Log.d(TAG, "isOnRestart = " + isOnRestart);

		Log.d("tag", "loadListData---"+this.getClass().getSimpleName());
		// The argument is the request timeout in milliseconds.
		HttpUtils httpUtils = new HttpUtils(5000);
		Log.d(TAG, "url = " + url + page);
		httpUtils.send(HttpRequest.HttpMethod.GET, url + page,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						progressBar.setVisibility(View.GONE);
						// Undoes the page++ from loadingMore, so the next load-more asks for the
						// same page again.
						if (isLoadMore) {
							page--;
						}
						loadOk();
					}

					@Override
					public void onSuccess(ResponseInfo<String> rs) {
						String result = rs.result;
						if (!TextUtils.isEmpty(result)) {

							int ec;
							// 判断是否能加载到页面
							try {
								JSONObject jsonObject = new JSONObject(result);
								// The "ec" status field decides between the list and the empty
								// view. A body that is not JSON, or has no int "ec", is treated as
								// a failed request.
								ec = jsonObject.getInt("ec");
							} catch (JSONException e1) {
								e1.printStackTrace();
								onFailure(null, e1.getMessage());
								return;
							}
							// Any status other than 200, on refresh or load-more alike, wipes the
							// items already shown and shows the empty view.
							if (ec != 200) {
								if (datas != null && datas.size() > 0) {
									datas.clear();
									dapter.setRefresh(datas);
								}
								lv_frd.setVisibility(View.GONE);
								tv_empty.setVisibility(View.VISIBLE);
							} else {
								lv_frd.setVisibility(View.VISIBLE);
								tv_empty.setVisibility(View.GONE);
								List<T> tempDatas = parseJsonData(result);
								tempListSize = tempDatas.size();
								if (tempDatas != null && tempListSize > 0) {
									// Only a refresh clears the old items, so the new first page
									// replaces them. A load-more page is appended after the
									// existing ones.
									if (isRefresh && !isLoadMore) {
										datas.clear();
										Log.d(TAG, "clear = " + datas.size());
									}
									datas.addAll(tempDatas);
									// The adapter is created lazily from the first non-empty page
									// and is then kept. Later pages reach it through setRefresh
									// with the same datas list.
									if (dapter == null) {
										dapter = getMyBaseListAdapter(datas);
										lv_frd.setAdapter(dapter);
									} else {
										dapter.setRefresh(datas);
									}
								} else if (isRefresh && !isLoadMore && dapter != null) {
									// a refresh that comes back empty empties the list too
									datas.clear();
									dapter.setRefresh(datas);
								}
							}
						}
						// Runs after success, an empty body, or a non-200 status, so the pending
						// header or footer always closes.
						loadOk();
						progressBar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Closes whichever pull indicator is pending and clears its flag, which allows the next
	 * refresh or load-more to start.
	 */
	private void loadOk() {
		if (isRefresh) {
			lv_frd.reflashComplete();
			isRefresh = false;
		}
		if (isLoadMore) {
			lv_frd.loadingMoreComplete();
			isLoadMore = false;
		}
	}

	private void initView() {
		topbar_title_tv = (TextView) findViewById(R.id.topbar_title_tv);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		topbar_left_btn = (Button) findViewById(R.id.topbar_left_btn);
		lv_frd = (ReFlashListView) findViewById(R.id.lv_frd);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		topbar_title_tv.setVisibility(View.VISIBLE);
		topbar_left_btn.setVisibility(View.VISIBLE);
	}

	private void registeListener() {
		topbar_left_btn.setOnClickListener(this);
		// 设置条目单击事件
		lv_frd.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onReflash() {
		Log.i("tag", "---onReflash---" + isRefresh);
		// A pull that arrives while a refresh is still pending is ignored.
		if (!isRefresh) {
			isRefresh = true;
			page = 0;
			loadListData();
		}
	}

	@Override
	public void loadingMore() {
		if (!isLoadMore) {

			// A full page is taken to mean more may follow. For example, 10 items on page 0 lead
			// to a request for page 1. A page of 7 items ends paging, and the footer just closes.
			if (tempListSize >= 10) {
				isLoadMore = true;
				page++;
				loadListData();
			} else {
				lv_frd.loadingMoreComplete();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The click position is shifted down by one, so position 1 maps to datas index 0.
		onItemClick(datas.get(position - 1));
	}

	/**
	 * Receives the whole response body, already known to carry ec 200. The returned items are
	 * appended to datas.
	 */
	public abstract List<T> parseJsonData(String result);

	/**
	 * Called once, with the shared datas list, when the first non-empty page arrives.
	 */
	public abstract MyBaseListAdapter<T> getMyBaseListAdapter(List<T> datas);

	public abstract void onItemClick(T itemData);

}
