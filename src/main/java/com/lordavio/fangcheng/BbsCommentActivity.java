/*
 * Lists the comments of one post, whose id comes from the "id" extra, and lets the user post a
 * comment or a reply. initData fetches one page of comments with the post id and page number, and
 * turns each entry of "data" into a CommentLvItem. On a refresh it rebuilds the adapter; on a
 * load-more it appends and notifies the adapter. Sending runs in CommentThread, which takes the
 * stored "reply_id" as c_id, URL-encodes the text and submits it, then reports to CommentHandler
 * as what 0 (failure) or what 1 (success). A success reloads from page 0. The reply target is
 * cleared after every send and whenever a tap outside the edit box hides the keyboard.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lordavio.fangcheng.adapter.LVAdapterComment;
import com.lordavio.fangcheng.bean.Comment;
import com.lordavio.fangcheng.bean.CommentC;
import com.lordavio.fangcheng.bean.CommentLvItem;
import com.lordavio.fangcheng.myui.ReFlashListView;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.SPUtil;
import com.lordavio.fangcheng.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表获取数据
 */
@SuppressLint("NewApi")
public class BbsCommentActivity extends BaseActivity implements
		ReFlashListView.IReflashListener {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.et_comment)
	public EditText et_comment;

	@ViewInject(R.id.bt_comment)
	private Button bt_comment;

	@ViewInject(R.id.ll_root)
	private LinearLayout ll_root;
	@ViewInject(R.id.progressbar)
	private ProgressBar progressBar;
	// 二级评论
	private int c_id = 0;

	private Context context;

	private ReFlashListView lv_comment;

	private LVAdapterComment mListViewAdapter;

	private List<CommentLvItem> lvItemList;

	/**
	 * True means the next response replaces the list and closes the pull-down header. False means
	 * it appends and closes the load-more footer. It starts out true, so the first load builds the
	 * adapter.
	 */
	private boolean isrefresh = true;

	/**
	 * Next page to request. It advances only after a non-empty page arrives.
	 */
	private int page = 0;

	protected static final String TAG = "BbsCommentActivity";

	// 该评论所在帖子id
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 父类设置
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bbs_lv);

		// Fills every @ViewInject field and binds the @OnClick methods, so it must run before
		// title, back_button or any other injected view is used.
		ViewUtils.inject(this);
		
		Log.i("tag", getClass().getSimpleName());

		lvItemList = new ArrayList<CommentLvItem>();

		title.setText(getResources().getString(R.string.bbs_comment_list)
				.toString());
		back_button.setImageResource(R.drawable.icon_back);
		
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			id = bundle.getInt("id");
		}

		// Created on the main thread so that messages sent from the send callbacks run on it and
		// may touch the views.
		commentHandler = new CommentHandler();

		// initView also starts the first page load.
		this.initView();

		et_comment.requestFocusFromTouch();

		this.initEvent();
	}

	private void initEvent() {
		// 点击编辑框判断是否登陆
		et_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String plum_session_api = SPUtil.getStringValue(
						BbsCommentActivity.this, "plum_session_api");
				// With no stored session, tapping the box opens LoginActivity. The box itself
				// stays editable.
				if ("".equals(plum_session_api) || plum_session_api == null) {
					Intent intent = new Intent(BbsCommentActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}

			}
		});
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}

	// 发送评论
	@OnClick(R.id.bt_comment)
	private void click_login(View view) {

		String comment = et_comment.getText().toString();

		// Only the exact empty string is rejected. Text made only of spaces is still sent.
		if ("".equals(comment)) {

			Toast.makeText(this.getApplicationContext(), "评论不能为空",
					Toast.LENGTH_SHORT).show();
		} else {

			// The button stays disabled until CommentHandler re-enables it, on both the success
			// and the failure path.
			bt_comment.setClickable(false);
			bt_comment.setText("发送中...");

			// 给后台发送数据
			new CommentThread().start();
		}
	}

	private void initView() {
		lv_comment = (ReFlashListView) this.findViewById(R.id.lv_comment);
		lv_comment.setInterface(this);

		initData();

	}

	// 下拉刷新
	@Override
	public void onReflash() {
		Log.i(TAG, " 回调了           onReflash  方法  .............................");
		// With fewer than 7 comments loaded, no request is made and the header simply closes after
		// 2 seconds. Otherwise the list restarts at page 0 with a new, empty list.
		if (lvItemList.size() < 7) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					lv_comment.reflashComplete();
				}
			}, 2000);
		} else {
			isrefresh = true;

			page = 0;

			lvItemList = null;
			lvItemList = new ArrayList<CommentLvItem>();
			initData();
		}

	}

	// 上拉加载
	@Override
	public void loadingMore() {
		Log.i(TAG, " 回调了loadingMore  方法  .............................");
		// commentCount is the size of the last page. For example, 10 comments allow another
		// request, while 6 only close the footer.
		if (commentCount < 10) {
			lv_comment.loadingMoreComplete();
		} else {
			isrefresh = false;
			initData();
		}

	}

	protected int commentCount;

	private CommentHandler commentHandler;

	private void initData() {
		Log.i(TAG, "进入了initData.............................");
		RequestParams params = new RequestParams();
		// The post id and page go out as query parameters. The logged url only mirrors them.
		params.put("id", id);
		params.put("page", page);
		Log.i("tag", "评论url="
				+ "http://api.example/"
				+ "api.php?map=api_post_comment&id=" + id + "&page=" + page);
		AsyncHttpUtil.get("http://api.example/api.php?map=api_post_comment",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.i(TAG, "获取数据成功.......................page="
								+ page);

						String josnString = new String(responseBody);

						Log.i(TAG,
								"获取数据成功  得到json数据.......................josnString="
										);
						// 获取评论数据
						try {
							JSONObject jo = new JSONObject(josnString);
							String ns = jo.optString("ec");
							// "ec" is read as a string, so a status of 200 matches whether it is
							// sent as a number or as text.
							if ("200".equals(ns)) {
								JSONArray ja = jo.optJSONArray("data");
								// If "data" is missing, the count is 0, which also stops further
								// load-more.
								commentCount = ja != null ? ja.length() : 0;
								if (ja != null && commentCount > 0) {

									for (int i = 0; i < ja.length(); i++) {

										// 获取json每一个对象
										JSONObject storeObject = ja
												.getJSONObject(i);
										CommentLvItem gvItem = new CommentLvItem(
												storeObject);
										lvItemList.add(gvItem);
										Log.i(TAG,
												"添加了一个gvitem.............................");
									}

									// 加载数据到listview
									if (!isrefresh) {
										// listview更新适配器内容
										mListViewAdapter.notifyDataSetChanged();
										Log.i(TAG,
												"适配器不为空    更新了适配器内容 .............................");

									} else {

										mListViewAdapter = null;
										mListViewAdapter = new LVAdapterComment(
												BbsCommentActivity.this,
												lvItemList);
										lv_comment
												.setAdapter(mListViewAdapter);
										Log.i(TAG,
												" 适配器为空  赋值后  刚刚设置了gridview的设配器.............................");

									}

									// page+1
									page++;
									if (isrefresh) {

										lv_comment.reflashComplete();
										Log.i(TAG,
												" 回调通知   刷新完成     .............................");
									} else {
										
										Log.i(TAG,
												" 回调通知   加载更多完成     .............................");
										lv_comment.loadingMoreComplete();
									}
								} else {

									if (isrefresh) {
										lv_comment.reflashComplete();
									} else {
										lv_comment.loadingMoreComplete();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs on every success path, including a non-200 status and unparsable
						// JSON, so the header or footer never stays open.
						if (isrefresh) {

							lv_comment.reflashComplete();
						} else {
							lv_comment.loadingMoreComplete();
						}
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progressBar.setVisibility(View.GONE);
						if (isrefresh) {

							lv_comment.reflashComplete();
						} else {
							lv_comment.loadingMoreComplete();
						}
						Toast.makeText(getApplicationContext(), "获取网络信息失败",
								Toast.LENGTH_LONG).show();
					}
				});

	}

	// 点击输入框外部时收起软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a touch-down outside the focused EditText, the keyboard is hidden and the hint reset.
		// The stored reply_id is also cleared, which turns a pending reply back into a plain
		// comment.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					et_comment.setHint("请输入回复");
					SPUtil.setStringValue(getApplicationContext(), "reply_id", "");
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	// 判断触摸点是否在输入框区域之外
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			// Gets the edit box's top-left corner in window coordinates. Its width and height give
			// the right and bottom edges.
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();

			Log.i(TAG, "编辑的右边 长度是" + right);

			// The right bound extends 600 px past the box. For a box at left 0, top 1000, 500 wide
			// and 100 high, a tap at (300, 1050) keeps the keyboard and a tap at (300, 900) hides
			// it.
			if (event.getX() > left && event.getX() < right + 600
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;

	}

	@SuppressLint("HandlerLeak")
	private class CommentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Both outcomes re-enable the send button, clear reply_id and reset c_id to 0, so the
			// next comment goes to the post rather than to a reply.
			switch (msg.what) {
			case 0: {
				bt_comment.setClickable(true);
				bt_comment.setText("评论");
				SPUtil.setStringValue(getApplicationContext(), "reply_id", "");
				c_id = 0;
				et_comment.setHint("请输入回复");
				Toast.makeText(BbsCommentActivity.this, "评论失败",
						Toast.LENGTH_SHORT).show();
			}
				break;
			case 1: {
				// 发送成功删除本地存的c_id
				SPUtil.setStringValue(getApplicationContext(), "reply_id", "");
				c_id = 0;

				msg.getData().getString("msg");

				bt_comment.setClickable(true);
				bt_comment.setText("评论");
				et_comment.setHint("请输入回复");
				Toast.makeText(BbsCommentActivity.this, "评论成功",
						Toast.LENGTH_SHORT).show();

				// After a successful send, the list reloads from page 0 into a fresh list, so the
				// new comment appears with the first page.
				page = 0;

				isrefresh = true;

				// 重新从网络获取数据
				lvItemList = new ArrayList<CommentLvItem>();
				initData();
				et_comment.setText("");

				// 隐藏软键盘
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(et_comment.getWindowToken(),
						0);
			}
			}
		}
	}

	class CommentThread extends Thread {
		@Override
		public void run() {

			// Makes sure mListViewAdapter is set even if no comments have loaded yet.
			if (mListViewAdapter == null) {
				mListViewAdapter = new LVAdapterComment(BbsCommentActivity.this,
						lvItemList);
			}

			// 判断是否在评论列表回复
			if (SPUtil.getStringValue(
					BbsCommentActivity.this.getApplicationContext(), "reply_id") != null) {

				String spid = SPUtil.getStringValue(
						BbsCommentActivity.this.getApplicationContext(),
						"reply_id");
				// A non-empty reply_id becomes the target comment id. Otherwise c_id keeps its
				// current value, which is 0 after every completed send.
				if (!"".equals(spid) && spid != null) {

					c_id = Integer.parseInt(spid);
				}
			}

			String comment = et_comment.getText().toString();
			try {
				// Encoding keeps spaces, "&" and non-ASCII text in the comment from breaking the
				// query string.
				comment = URLEncoder.encode(comment, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.i(TAG,
					"点击评论    拿到          回复          帖子id*********************c_id"
							+ "=" + c_id);
			// The session, the post id (p_id), the reply target (c_id) and the encoded text are
			// all sent as query parameters of a GET request.
			String url = "http://api.example/"
					+ "api.php?map=api_comment_submit&plum_session_api="
					+ SPUtil.getStringValue(BbsCommentActivity.this,
							"plum_session_api") + "&p_id=" + id + "&c_id="
					+ c_id + "&comment=" + comment;
			Log.i("tag", "comment submit p_id=" + id + "&c_id=" + c_id);

			// 发送数据给服务器
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, url
					+ "&platform=android&version=1.0",
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {

							Message mes = new Message();
							mes.what = 0;
							commentHandler.sendMessage(mes);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							String result = responseInfo.result;

							// A result that Utility.checkResult rejects is reported as a failure
							// without being parsed.
							if (Utility.checkResult(result) == false) {

								Message mes = new Message();
								mes.what = 0;
								commentHandler.sendMessage(mes);
							} else if (!"".equals(result) && result != null) {

								Gson gson = new Gson();
								CommentC commentC = gson.fromJson(result,
										CommentC.class);

								// An ec of "200" sends what 1 with the server's msg. Any other
								// status sends what 0 with the em text.
								if (commentC != null
										&& "200".equals(commentC.getEc())) {

									Comment comment = commentC.getData();
									String msg = comment.getMsg();

									Message mes = new Message();
									mes.what = 1;
									Bundle b = new Bundle();
									b.putString("msg", msg);
									mes.setData(b);
									commentHandler.sendMessage(mes);

								} else {

									String em = commentC.getEm();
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
}
