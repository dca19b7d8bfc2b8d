/*
 * Shows the detail screen for one alliance shop. It fetches the shop record by the id in the
 * launching intent, fills the header views, loads the record's page URL into a WebView and pages
 * comments into a list below. onCreate calls initViews, initData and initEvent in that order, so
 * views exist before the shop request and listeners are attached before the first comment page is
 * requested. The parsed bean is shared by the tap handlers, while page, loading and isMore
 * coordinate paging between the scroll listener, requestComment and loadmore. A bottom popup sends
 * a comment or a report for the same id.
 */
package com.lordavio.fangcheng;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lordavio.fangcheng.adapter.CommentAdapter;
import com.lordavio.fangcheng.bean.CommentBean;
import com.lordavio.fangcheng.bean.LianMengBean;
import com.lordavio.fangcheng.myui.MyListView;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.Constants;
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
 * 商家联盟的详情
 */
public class LianmengShopDetailActivity extends Activity {

	private LinearLayout ll_comment;
	private LinearLayout ll_share;
	private LinearLayout ll_complain;
	private TextView tv_title;
	private ImageView iv_back;
	private ImageView iv_logo;
	private TextView tv_address;
	private TextView tv_mobile;
	private TextView tv_count;
	private TextView tv_vip;
	private TextView tv_vipclick;// vip标记

	private WebView wb_webview;
	/**
	 * Parsed shop record shown in the header, and read later by the tap handlers and the share
	 * builder.
	 */
	private LianMengBean bean;
	private Button btn_submit;
	/**
	 * Replaced on each showPopupCommnet call; submitComment's callbacks dismiss whichever popup is
	 * current when the response arrives.
	 */
	private PopupWindow popupWindow;
	private WebSettings settings;
	private MyListView lv_comment;
	private CommentAdapter adapter;
	/**
	 * Backing list for the comment adapter. Both comment loaders append to it and nothing in this
	 * class clears it, so pages pile up in load order.
	 */
	List<CommentBean> list = new ArrayList<CommentBean>();
	/**
	 * Zero-based index of the last comment page loaded. It is -1 until the first page arrives.
	 */
	int page = -1;
	/**
	 * True while a comment page request is pending; the first one starts in onCreate.
	 */
	boolean loading = true;
	private ScrollView scrollView1;
	private LinearLayout line;
	/**
	 * Turns false once loadmore gets fewer than 10 rows. Nothing resets it, so the scroll listener
	 * stops asking for pages for the rest of this screen's life.
	 */
	boolean isMore = true;
	/**
	 * Rows appended by the latest loadmore response; reset to 0 at the start of each call.
	 */
	private int count;
	/**
	 * Shop id from the intent's "id" extra; stays 0 when the intent has no extras. Used by the
	 * detail, comment list, comment and report requests.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lianmeng_shop_detail);
		initViews();
		initData();
		initEvent();
		// Loads comment page 0. loading is already true from its initializer, so the scroll
		// listener can't start loadmore until this request returns, whatever the outcome.
		requestComment(0);

	}

	private void initViews() {

		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		ll_complain = (LinearLayout) findViewById(R.id.ll_complain);

		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_count = (TextView) findViewById(R.id.tv_count);

		tv_vip = (TextView) findViewById(R.id.tv_vip);
		tv_vipclick = (TextView) findViewById(R.id.tv_vipclick);

		wb_webview = (WebView) findViewById(R.id.wb_webview);
		settings = wb_webview.getSettings();
		// JavaScript is enabled for the shop page later loaded from bean.getUrl(); with a
		// WebViewClient set, followed links load inside this WebView rather than in a browser.
		settings.setJavaScriptEnabled(true);
		wb_webview.setWebViewClient(new MyWebViewClient());

		lv_comment = (MyListView) findViewById(R.id.lv_comment);
		// The adapter wraps the shared list, so rows appended later show once the adapter is
		// notified or replaced.
		adapter = new CommentAdapter(this, list);
		lv_comment.setAdapter(adapter);

		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		line = (LinearLayout) findViewById(R.id.line);

	}

	private void initData() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when the key is missing.
			id = bundle.getInt("id");
		}
		// Only the shop id is needed here; the request finishes asynchronously and fills the views
		// later.
		requestData();

	}

	private void initEvent() {
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_vip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LianmengShopDetailActivity.this, ShopDetailVipActivity.class);
				// bean is set only when requestData succeeds. This handler, and the address, phone
				// and share handlers, read it, so each does nothing until then.
				if (bean == null) {
					return;
				}
				intent.putExtra("imgurl", bean.getVip_img());
				intent.putExtra("id", bean.getId());
				// Request code 90 is matched in onActivityResult to refresh the VIP count.
				startActivityForResult(intent, 90);

			}
		});
		tv_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean == null) {
					return;
				}
				Intent intent = new Intent(LianmengShopDetailActivity.this, MyMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("lng", bean.getLng());
				bundle.putDouble("lat", bean.getLat());
				// The coordinates and the isshopmap flag travel as Bundle extras; the coordinates
				// come straight from the bean.
				bundle.putInt("isshopmap", 1);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		tv_mobile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean == null) {
					return;
				}
				new AlertDialog.Builder(LianmengShopDetailActivity.this)
						.setTitle("温馨提示")
						.setMessage("亲！您确定要拨打电话" + bean.getMobile() + "吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								Intent intent = new Intent();
								// ACTION_CALL places the call at once instead of opening the
								// dialer, so the confirmation dialog is the only step before
								// dialing; it needs the CALL_PHONE permission.
								intent.setAction("android.intent.action.CALL");
								intent.setData(Uri.parse("tel:" + bean.getMobile()));
								startActivity(intent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});

		scrollView1.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				// The bottom test compares the scroll offset with content height minus viewport
				// height; for content 2400 px tall in a 1600 px view, the bottom is scrollY 800.
				// Only ACTION_UP is checked, so the load starts when the finger lifts at the
				// bottom.
				case MotionEvent.ACTION_UP:
					// 滑到底部时加载下一页评论
					if (scrollView1.getScrollY() == line.getHeight() - scrollView1.getHeight()) {
						if (isMore && !loading) {
							// The page after the last one loaded is requested, one at a time. It
							// keeps advancing until a page comes back short and isMore turns false.
							loading = true;
							// If the first request failed, page is still -1 and this asks for page
							// 0 instead.
							loadmore(page + 1);
						}

					}

					break;

				default:
					break;
				}
				// Returning false leaves the event to the ScrollView, so scrolling itself still
				// works.
				return false;
			}
		});

		ll_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A missing or empty stored session shows the login toast and opens no popup. The
				// popup uses the intent id rather than bean, so it works before the shop record
				// loads.
				String sessionId = SPUtil.getStringValue(
						LianmengShopDetailActivity.this, "plum_session_api");
				if (TextUtils.isEmpty(sessionId)) {
					Toast.makeText(LianmengShopDetailActivity.this, "请登录",
							Toast.LENGTH_SHORT).show();
					return;
				}

				showPopupCommnet(id, 1);

			}
		});
		ll_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean == null) {
					return;
				}
				// getShare() supplies title, text, image and link. The same link serves as title
				// URL, content URL and site URL.
				String share_link = bean.getShare().getUrl();
				Log.e("msg", bean.toString());
				// ShareSDK is initialised on each tap before the OnekeyShare is built.
				ShareSDK.initSDK(LianmengShopDetailActivity.this);
				OnekeyShare oks = new OnekeyShare();
				oks.disableSSOWhenAuthorize();
				oks.setTitle(bean.getShare().getTitle());
				oks.setTitleUrl(share_link);
				oks.setText(bean.getShare().getContent());
				oks.setImageUrl(bean.getShare().getImgPath());
				oks.setUrl(share_link);
				oks.setComment("");
				oks.setSite(getString(R.string.app_name));
				oks.setSiteUrl(share_link);

				// 启动分享GUI
				oks.show(LianmengShopDetailActivity.this);
			}
		});
		ll_complain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String sessionId = SPUtil.getStringValue(
						LianmengShopDetailActivity.this, "plum_session_api");
				if (TextUtils.isEmpty(sessionId)) {
					Toast.makeText(LianmengShopDetailActivity.this, "请登录",
							Toast.LENGTH_SHORT).show();
					return;
				}
				showPopupCommnet(id, 2);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code is accepted as long as data is present. The returned "number" replaces
		// the VIP click count, and result 98 with code 1 is set for whatever screen opened this
		// one.
		if (requestCode == 90 && data != null) {
			String number = data.getStringExtra("number");
			tv_vipclick.setText(number);
			Intent dataa = new Intent();
			dataa.putExtra("code", 1);
			setResult(98, dataa);
		}

	}

	private void requestData() {
		HttpUtils httpUtils = new HttpUtils();
		// The shop id goes straight into the query string; no session value is sent for the detail
		// request.
		String url = Constants.SERVER + "api.php?map=api_union_details&id=" + id;
		System.out.println("*****商家联盟详情******" + url);
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String responjson = responseInfo.result;
					JSONObject object = new JSONObject(responjson);
					// Only ec 200 counts as success; any other code shows the server's em message
					// as a toast.
					if (object.getInt("ec") == 200) {
						JSONArray array = object.getJSONArray("data");
						Gson gson = null;
						// Each entry overwrites bean, so with several entries the last one wins.
						for (int i = 0; i < array.length(); i++) {
							gson = new Gson();
							bean = gson.fromJson(array.get(i).toString(), LianMengBean.class);
						}
						System.out.println(
								"*****商家联盟详情******" + bean.toString());

						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(bean.getImg(), iv_logo);
						tv_title.setText(bean.getTitle());
						tv_address.setText(bean.getAddress());
						tv_count.setText(bean.getComment());
						tv_vipclick.setText(bean.getVip_click());

						tv_mobile.setText(bean.getMobile());
						Log.e("bean.getUrl()", bean.getUrl());
						// The shop page loads last, after the header views are filled.
						wb_webview.loadUrl(bean.getUrl());
					} else {
						String em = object.getString("em");// 返回错误信息
						Toast.makeText(LianmengShopDetailActivity.this.getApplicationContext(), em,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 填写评论内容
	 * 
	 * @param pid
	 * @param type
	 *            1：评论 2：举报
	 */
	private void showPopupCommnet(final int pid, final int type) {

		// A fresh view and popup are built on each call, so the input box starts empty every time.
		final View view = LayoutInflater.from(this).inflate(
				R.layout.teizi_comment_popupwindow, null);
		final EditText inputComment = (EditText) view
				.findViewById(R.id.comment);
		btn_submit = (Button) view.findViewById(R.id.submit_comment);
		// type 1 sets up a comment and anything else a report; the same type is later passed on to
		// submitComment.
		if (type == 1) {
			btn_submit.setText("评论");
			inputComment.setHint("请输入评论");
		} else {
			btn_submit.setText("举报");
			inputComment.setHint("请输入举报原因");
		}
		// Passing true makes the popup focusable, so its EditText can take keyboard input.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		/**
		 * 设置popupwindow的属性,点击其它地方可以消失的代码
		 */

		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true); // 点击外部区域，popupwindow消失

		// 设置popupwindow的背景，一般来说是一张图片，用来美化界面的
		popupWindow.setBackgroundDrawable(this
				.getResources()
				.getDrawable(R.drawable.bg_edittext_focused));

		// ADJUST_RESIZE lets the popup's window resize for the soft keyboard instead of being
		// covered by it.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Gravity.BOTTOM with zero offsets pins it to the bottom edge of the window; the view
		// argument only lends its window token.
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		// After showing, the background is swapped for a fully transparent ColorDrawable, since
		// colour 0 is zero alpha.
		ColorDrawable cd = new ColorDrawable(0);
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(cd);

		// The activity window is dimmed to 0.4 alpha behind the popup; the dismiss listener below
		// restores 1.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// 设置透明度为0.4
		lp.alpha = 0.4f;
		this.getWindow().setAttributes(lp);

		// 设置popupWindow弹出窗体动画效果
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

		// update() applies the property changes made after showAtLocation to the popup already on
		// screen.
		popupWindow.update();

		// 弹出输入法窗口
		popupInputMethodWindow();

		// 窗口消失时恢复透明度
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = LianmengShopDetailActivity.this.getWindow().getAttributes();
				lp.alpha = 1f;
				LianmengShopDetailActivity.this.getWindow().setAttributes(lp);
			}
		});

		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button is disabled first to block duplicate submits while the request runs;
				// only the empty-input path enables it again.
				btn_submit.setClickable(false);

				String comment = inputComment.getText().toString().trim();
				// The text is trimmed first, so whitespace-only input counts as empty.
				if (comment.length() <= 0) {
					Toast.makeText(LianmengShopDetailActivity.this, "内容不能为空",
							Toast.LENGTH_SHORT).show();
					btn_submit.setClickable(true);
				} else {
					String encode = null;
					try {
						// The text is URL-encoded as UTF-8 before it becomes the content
						// parameter; a space, for example, becomes +.
						encode = URLEncoder.encode(comment, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					submitComment(encode, pid, type);
				}

			}
		});
	}

	/**
	 * 提交评论内容
	 * 
	 * @param comment
	 * @param pid
	 * @param type
	 *            1：评论 2：举报
	 */
	private void submitComment(String comment, int pid, final int type) {

		// url stays empty unless type is 1 or 2. The session value rides in the query string,
		// while id and content go in params.
		String url = "";
		RequestParams params = new RequestParams();

		params.put("id", pid);
		params.put("content", comment);
		if (type == 1) {
			url = Constants.SERVER
					+ "api.php?map=api_union_comment&plum_session_api="
					+ SPUtil.getStringValue(getApplicationContext(),
							"plum_session_api");
		} else if (type == 2) {
			url = Constants.SERVER
					+ "api.php?map=api_union_report&plum_session_api="
					+ SPUtil.getStringValue(getApplicationContext(),
							"plum_session_api");
		}

		AsyncHttpUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String josnString = new String(responseBody);
				try {
					JSONObject json = new JSONObject(josnString);
					// optString reads ec as text, so both a numeric 200 and a string "200" match.
					if ("200".equals(json.optString("ec"))) {
						if (type == 1) {
							Toast.makeText(
									LianmengShopDetailActivity.this
											.getApplicationContext(), "评论成功",
									Toast.LENGTH_SHORT).show();
							// After a comment the shop page in the WebView is reloaded; the
							// comment list is not fetched again here.
							wb_webview.reload();
						} else {
							Toast.makeText(
									LianmengShopDetailActivity.this
											.getApplicationContext(), "举报成功",
									Toast.LENGTH_SHORT).show();
						}
						// Either ec outcome dismisses the popup, which runs onDismiss and restores
						// the window alpha.
						popupWindow.dismiss();
					} else {
						if (type == 1) {
							Toast.makeText(
									LianmengShopDetailActivity.this
											.getApplicationContext(), "评论失败",
									Toast.LENGTH_SHORT).show();
							wb_webview.reload();
						} else {
							Toast.makeText(
									LianmengShopDetailActivity.this
											.getApplicationContext(), "举报失败",
									Toast.LENGTH_LONG).show();
						}
						popupWindow.dismiss();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A transport failure only shows a toast; the popup stays open.
				Toast.makeText(LianmengShopDetailActivity.this
						.getApplicationContext(), "举报失败", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * toggleSoftInput flips keyboard visibility from a background thread, so the keyboard appears
	 * if it was hidden when the popup opened.
	 */
	private void popupInputMethodWindow() {

		new Thread() {
			@Override
			public void run() {
				super.run();
				InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}.start();
	}

	/**
	 * Loads the first comment page. The parameter shadows the page field, which is set from it
	 * only on ec 200, so page stays -1 if this fails. Rows are appended to the shared list and a
	 * new CommentAdapter replaces the old one. No row count is checked, so isMore stays true after
	 * this page.
	 */
	private void requestComment(int page) {
		HttpUtils httpUtils = new HttpUtils();
		String url = Constants.SERVER + "api.php?map=api_union_comment_list&plum_session_api="
				+ SPUtil.getStringValue(getApplicationContext(), "plum_session_api") + "&um_id=" + id + "&page=" + page;
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Clearing loading on failure lets the next scroll to the bottom retry the same
				// page, since page is unchanged.
				loading = false;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// loading is cleared for any server reply, success code or not, so a later scroll
				// can try again.
				loading = false;
				try {
					String responjson = responseInfo.result;
					JSONObject object = new JSONObject(responjson);
					if (object.getInt("ec") == 200) {
						LianmengShopDetailActivity.this.page = page;
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject job = array.getJSONObject(i);
							// getString throws on a missing key, which ends the loop and leaves
							// this page's earlier rows in the list.
							CommentBean bean = new CommentBean(job.getString("id"),
									job.getString("mid"),
									job.getString("head"),
									job.getString("nikename"),
									job.getString("content"),
									job.getString("uc_id"),
									job.getString("time"),
									job.getString("replyName")

							);
							list.add(bean);

						}
						adapter = new CommentAdapter(LianmengShopDetailActivity.this, list);
						lv_comment.setAdapter(adapter);

					} else {
						String em = object.getString("em");// 返回错误信息
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Appends the next comment page using the same URL as requestComment with the given page
	 * number; count tallies the rows, so a short page ends paging.
	 */
	private void loadmore(int page) {
		count = 0;
		HttpUtils httpUtils = new HttpUtils();
		String url = Constants.SERVER + "api.php?map=api_union_comment_list&plum_session_api="
				+ SPUtil.getStringValue(getApplicationContext(), "plum_session_api") + "&um_id=" + id + "&page=" + page;
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				loading = false;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loading = false;
				try {
					String responjson = responseInfo.result;
					JSONObject object = new JSONObject(responjson);
					if (object.getInt("ec") == 200) {
						// page advances only on ec 200: after the first loadmore it goes from 0 to
						// 1, so the next scroll asks for 2.
						LianmengShopDetailActivity.this.page = page;
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject job = array.getJSONObject(i);
							CommentBean bean = new CommentBean(job.getString("id"), job.getString("mid"),
									job.getString("head"),
									job.getString("nikename"),
									job.getString("content"),
									job.getString("uc_id"),
									job.getString("time"),
									job.getString("replyName")

							);
							list.add(bean);
							count++;
						}
						// A full page of 10 keeps paging on, while 7 rows, say, set isMore false
						// and show the no-more toast. When the last page holds exactly 10, paging
						// ends on the following empty page.
						if (count < 10) {
							isMore = false;
							Toast.makeText(LianmengShopDetailActivity.this.getApplicationContext(), "没有更多评论了", Toast.LENGTH_SHORT)
									.show();
						}
						// This refreshes the adapter over the same shared list, set in initViews.
						adapter.notifyDataSetChanged();
					} else {
						String em = object.getString("em");// 返回错误信息
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Adds no behaviour beyond WebViewClient's defaults; onPageStarted only calls through to
	 * super.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

	}

}
