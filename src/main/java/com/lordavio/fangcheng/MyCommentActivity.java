/*
 * Shows a paged list of comments fetched over HTTP and lets the user post a new comment. onCreate
 * reads id, title, type and mine from the intent extras, then initView attaches the refreshable
 * list and initData loads page 0. Pull-to-refresh and load-more call initData again, and all three
 * share page, lvItemList, mListViewAdapter, noMoreData and isrefresh. Posting runs on
 * CommentThread, which relays the server's answer to CommentHandler as message 1 or 0. On message
 * 1 the handler resets the paging state and reloads from page 0.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lordavio.fangcheng.adapter.LVAdapterMyComment;
import com.lordavio.fangcheng.bean.Comment;
import com.lordavio.fangcheng.bean.CommentC;
import com.lordavio.fangcheng.bean.MyCommentLvItem;
import com.lordavio.fangcheng.myui.ReFlashListView;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.SPUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评论
 * 
 */

public class MyCommentActivity extends BaseActivity implements ReFlashListView.IReflashListener {

	private Context context;
	@ViewInject(R.id.tv_empty)
	private TextView tv_empty;
	protected static final String TAG = "MyCommentActivity";
	/**
	 * Backing list handed to the adapter. On reset it is replaced rather than cleared, so the
	 * adapter is nulled at the same time and rebuilt around the new list.
	 */
	private List<MyCommentLvItem> lvItemList = new ArrayList<MyCommentLvItem>();

	private String mTitle;
	private int type;

	/**
	 * Comes from the "id" extra. It is sent as p_id when posting, and as fid for list types 2 and
	 * 3.
	 */
	private int id;
	@ViewInject(R.id.titleText)
	private TextView title;
	// 头部返回按钮
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.bt_comment)
	private Button bt_comment;
	/**
	 * Chooses which completion call ends the list's busy indicator after initData: reflashComplete
	 * when true, loadingMoreComplete when false. The first load uses the false path.
	 */
	private boolean isrefresh = false;

	@ViewInject(R.id.et_comment)
	public EditText et_comment;

	protected int tempLength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_comment);
		// Fills the @ViewInject fields and binds the @OnClick methods. It must follow
		// setContentView so the views exist, and it must come before back_button is used below.
		ViewUtils.inject(this);
		Log.i("tag", getClass().getSimpleName());
		back_button.setImageResource(R.drawable.icon_back);
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, id, type and mine stay 0. Type 0 matches no branch in initData, so its
		// url stays null.
		if (bundle != null) {
			id = bundle.getInt("id");
			mTitle = bundle.getString("title");
			type = bundle.getInt("type");
			mine = bundle.getInt("mine");
			title.setText(mTitle);
		}
		// Created on the main thread, so handleMessage runs there and can touch views.
		commentHandler = new CommentHandler();

		// initView must run before initEvent, because initEvent uses lv_comment, which initView
		// assigns.
		initView();
		initEvent();
	}

	// 返回键
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

	@OnClick(R.id.bt_comment)
	private void click_login(View v) {
		// Every click starts a new thread; repeated taps send repeated posts.
		new CommentThread().start();

	}

	class CommentThread extends Thread {
		@Override
		public void run() {
			// 只读列表所显示的适配器，不另存未显示的适配器
			LVAdapterMyComment adapter = mListViewAdapter;
			if (adapter == null) {
				adapter = new LVAdapterMyComment(MyCommentActivity.this, lvItemList, mine);
			}

			// c_id is replaced only when the adapter reports a non-zero value, so an earlier value
			// is kept. Otherwise it stays 0.
			if (adapter.getC_id() != 0) {
				c_id = adapter.getC_id();
			}


			Log.i(TAG, "*********************c_id=" + c_id);


			String comment = et_comment.getText().toString();
			try {
				// Encodes the text so characters such as spaces and & cannot break the query; "a
				// b&c" becomes "a+b%26c".
				comment = URLEncoder.encode(comment, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = "http://api.example/api.php?map=api_comment_submit&plum_session_api=" + SPUtil.getStringValue(MyCommentActivity.this, "plum_session_api") + "&p_id="
					+ id + "&c_id=" + c_id + "&comment=" + comment;
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {

					Toast.makeText(MyCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					String result = info.result;
					// A null result fails the second check, so neither message is sent and no
					// toast appears.
					if (!"".equals(result) && result != null) {
						Gson gson = new Gson();
						CommentC comotC = gson.fromJson(result, CommentC.class);
						// ec is compared as the string "200". Any other code, or a null parse,
						// sends message 0 with em, which may be null.
						if (comotC != null && "200".equals(comotC.getEc())) {
							Comment cc = comotC.getData();
							String msg = cc.getMsg();
							Message mes = new Message();
							mes.what = 1;

							Bundle b = new Bundle();
							b.putString("msg", msg);
							mes.setData(b);
							commentHandler.sendMessage(mes);
						} else {
							String em = comotC != null ? comotC.getEm() : null;
							Message mes = new Message();
							mes.what = 0;

							Bundle b = new Bundle();
							b.putString("msg", em);
							mes.setData(b);
							commentHandler.sendMessage(mes);


						}

					}

				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	private class CommentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				msg.getData().getString("msg");
				Toast.makeText(MyCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				// Resets paging so that initData fetches page 0 into a fresh list and builds a new
				// adapter. isrefresh keeps its last value, so the completion call after this
				// reload follows whichever of refresh or load-more ran last.
				page = 0;
				lvItemList = new ArrayList<MyCommentLvItem>();
				mListViewAdapter = null;
				noMoreData = false;
				initData();
				et_comment.setText("");
				// 隐藏软键盘
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Closes the keyboard using the comment box's window token.
				inputmanger.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
				break;
			case 0:
				msg.getData().getString("em");
				Toast.makeText(MyCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sent with every post. It is 0 unless the adapter reports a value.
	 */
	private int c_id = 0;
	private String pid = "";

	/**
	 * Read from the "mine" extra and passed to every adapter built here.
	 */
	private int mine = 0;

	// 下拉刷新
	@Override
	public void onReflash() {
		Log.i(TAG, " 回调了onReflash  方法  .............................");
		// A reload happens only with 7 or more items. With 6 items no request is made, and the
		// indicator is stopped after 2000 ms.
		if (lvItemList.size() >= 7) {
			isrefresh = true;

			page = 0;
			lvItemList = null;
			lvItemList = new ArrayList<MyCommentLvItem>();
			mListViewAdapter = null;
			noMoreData = false;
			initData();
		} else {
			/**
			 * 如果列表记录小于7的话，停止加载
			 */
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					lv_comment.reflashComplete();

				}
			}, 2000);
		}

	}

	/**
	 * Set when a page returns fewer than 10 rows or ec is not "200". It blocks loadingMore until a
	 * refresh or a successful post clears it.
	 */
	private boolean noMoreData = false;

	/**
	 * 加载更多回调的函数
	 */
	@Override
	public void loadingMore() {
		Log.i(TAG, " 回调了loadingMore  方法  .............................");
		// Needs at least 5 items and noMoreData false. A first page of 10 lets page 1 load; a
		// first page of 8 sets noMoreData, so load-more stops.
		if (lvItemList.size() >= 5 && !noMoreData) {
			isrefresh = false;
			initData();
		} else {
			/**
			 * 如果加载的数据小于5条的话，停止加载更多数据
			 */
			lv_comment.loadingMoreComplete();

		}
	}

	/**
	 * Zero-based page index sent with each request. It grows only after a non-empty page succeeds,
	 * so a failed request retries the same page.
	 */
	private int page = 0;

	@ViewInject(R.id.progressbar)
	private ProgressBar progressBar;

	private void initView() {
		lv_comment = (ReFlashListView) findViewById(R.id.lv_comment);
		// Registers this activity so the list calls onReflash and loadingMore.
		lv_comment.setInterface(this);
		initData();
	}

	private ReFlashListView lv_comment;

	/**
	 * 列表的适配器
	 */
	private LVAdapterMyComment mListViewAdapter;

	private CommentHandler commentHandler;

	private void initEvent() {
		lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				pid = ((MyCommentLvItem) arg0.getItemAtPosition(position)).getPid();
				Intent intent = new Intent(MyCommentActivity.this,BbsDetailsActivity.class);
				Bundle bundle = new Bundle();
				// An empty pid is sent as id 0.
				bundle.putInt("id", TextUtils.isEmpty(pid) ? 0 : Integer.parseInt(pid));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		Log.i(TAG, "进入了initData.............................");

		String url = null;
		RequestParams params = new RequestParams();
		// Type 1 sends the session as a parameter. Type 2 puts the session in the URL and adds
		// fid. Type 3 sends only page and fid.
		if (type == 1) {
			// 我的评论
			url = "http://api.example/api.php?map=api_member_comment&platform=android&version=1.0";
			params.put("plum_session_api", SPUtil.getStringValue(this, "plum_session_api"));
			params.put("page", page);
		} else if (type == 2) {
			// TA人的评论
			url = "http://api.example/api.php?map=api_member_other_comment&platform=android&version=1.0&plum_session_api=" + SPUtil.getStringValue(this, "plum_session_api");
			params.put("page", page);
			params.put("fid", id);
		} else if (type == 3) {
			url = "http://api.example/api.php?map=api_user_other_comment";
			params.put("page", page);
			params.put("fid", id);
		}

		Log.i("tag", "mycomment:url=" + url + "&page=" + page);
		AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, "获取数据成功.............................");
				// Decodes the body with the platform's default charset.
				String josnString = new String(responseBody);
				try {
					JSONObject jo = new JSONObject(josnString);
					Log.i(TAG, "得到JSONObject jo.............................jo=" + jo);

					String ec = jo.optString("ec");
					if ("200".equals(ec)) {

						JSONArray ja = jo.optJSONArray("data");
						if (ja != null && ja.length() > 0) {
							// 如果解析的结果条数小于10，表示已无更多数据，不必在继续调用加载更多函数
							if (ja.length() < 10) {
								noMoreData = true;
							}
							Log.i(TAG, "开始循环.............................");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jb = ja.getJSONObject(i);
								MyCommentLvItem gvItem = new MyCommentLvItem(jb);
								// Appends to lvItemList. The existing adapter holds the same list,
								// so notifyDataSetChanged below is enough to show the new rows.
								lvItemList.add(gvItem);
								Log.i(TAG, "添加了一个lvitem.............................");
							}
							// The adapter is null on the first load and after each reset.
							if (mListViewAdapter == null) {
								mListViewAdapter = new LVAdapterMyComment(MyCommentActivity.this, lvItemList, mine);
								lv_comment.setAdapter(mListViewAdapter);
								Log.i(TAG, " 适配器为空  赋值后  刚刚设置了gridview的设配器.............................");
							} else {
								mListViewAdapter.notifyDataSetChanged();
								Log.i(TAG, "适配器不为空    更新了适配器内容 .............................");
							}
							page++;

							/* 刷新完成 */
							if (isrefresh) {

								lv_comment.reflashComplete();
							} else {
								lv_comment.loadingMoreComplete();
							}

						} else {
							/* 刷新完成 */
							if (isrefresh) {

								lv_comment.reflashComplete();
							} else {
								lv_comment.loadingMoreComplete();
							}
						}

					} else {

						// A non-"200" code also stops further load-more.
						noMoreData = true;
						/* 刷新完成 */
						if (isrefresh) {
							lv_comment.reflashComplete();
						} else {
							lv_comment.loadingMoreComplete();
						}
					}

				} catch (JSONException e) {
					/* 刷新完成 */
					if (isrefresh) {

						lv_comment.reflashComplete();
					} else {
						lv_comment.loadingMoreComplete();
					}
					e.printStackTrace();
				}
				progressBar.setVisibility(View.GONE);
				// The empty notice is shown only when no items have been loaded.
				if(lvItemList == null || lvItemList.size() <=0){
					tv_empty.setVisibility(View.VISIBLE);

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if(lvItemList == null || lvItemList.size() <=0){
					tv_empty.setVisibility(View.VISIBLE);

				}
				progressBar.setVisibility(View.GONE);

				/* 刷新完成 */
				if (isrefresh) {

					lv_comment.reflashComplete();
				} else {
					lv_comment.loadingMoreComplete();
				}
				// Every network failure shows the have_no_net string, whatever the status code.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.have_no_net).toString(), Toast.LENGTH_SHORT).show();
			}
		});
	}

}
