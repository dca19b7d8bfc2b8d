/*
 * Shows one goods item, chosen by the id extra, as HTML in a WebView. DetailThread sends a GET
 * request for that id and passes the response through the file cache helper. It then parses the
 * result with Gson into GoodsC and, when ec is "200", stores the HTML in html and posts success.
 * DetailHandler then sets up the WebView and loads that HTML. Failures show a toast and hide the
 * progress bar inside the request callback itself. The handler also toasts a PRAISE message, and
 * complain() sends a report request for this id and toasts according to the returned ec.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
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
import com.lordavio.fangcheng.bean.GoodsC;
import com.lordavio.fangcheng.service.FileCache;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.FileCaheHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailsActivity extends BaseActivity {

	protected static final String TAG = "BbsDetailsActivity";

	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.titleText)
	private TextView title;

	@ViewInject(R.id.detail)
	private WebView text_content;
	private DetailHandler detailHandler;
	/**
	 * html_result holds the response after the cache step, and html holds the HTML from its data
	 * field, which the handler later loads.
	 */
	private String html_result = "", html = "";
	/**
	 * Assigned in DetailThread and reused as the cache key for the same response.
	 */
	private String url = "", type = "";

	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;
	/**
	 * id comes from the intent extras and stays 0 when there are none; it is the only parameter of
	 * the details request.
	 */
	private int id, count;
	private int like;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_details);

		// ////////注入
		ViewUtils.inject(this);
		Log.i("tag", getClass().getSimpleName());
		// ///////////设置
		title.setText(getResources().getString(R.string.goods_details)
				.toString());

		back_button.setImageResource(R.drawable.icon_back);

		// ////////获取参数
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getInt("id");
		}
		// ////////初始化
		detailHandler = new DetailHandler();
		new DetailThread().start();
	}

	@OnClick({ R.id.back_button })
	private void click_back_button(View view) {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	// ////////////异步处理
	private static final int success = 1;
	private static final int PRAISE = 2;
	private static final int fail = 0;

	@SuppressLint("HandlerLeak")
	private class DetailHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case success:
				// Loading waits until the HTML has been stored in html, so it is never empty here.
				// It is loaded with an empty base URL, JavaScript enabled and file access
				// disabled.
				text_content.getSettings().setAllowFileAccess(false);
				text_content.getSettings().setJavaScriptEnabled(true);
				text_content.requestFocus();
				text_content.getSettings().setSupportZoom(true);
				text_content.getSettings().setBuiltInZoomControls(false);
				text_content.loadDataWithBaseURL("", html, "text/html", "UTF-8",
						"");
				progressbar.setVisibility(View.GONE);
				break;
			case fail:

				Toast.makeText(GoodsDetailsActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				progressbar.setVisibility(View.GONE);
				break;
			case PRAISE:
				Log.i(TAG, "喜欢   case PRAISE: .............................");
				Bundle b = msg.getData();
				// Shows the bundle's msg string as a toast; the bundle is expected to carry msg
				// and newlike.
				String praisemsg = b.getString("msg");
				int newlike = b.getInt("newlike");
				Log.i(TAG, "喜欢   \ttv_like.setText(newlike+............................");
				Toast.makeText(getApplicationContext(), praisemsg,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	private class DetailThread extends Thread {

		@Override
		public void run() {
			Log.i(TAG, " 论坛详情    进入方法 开始获取数据   .............................");
			HttpUtils http = new HttpUtils();
			// The id alone selects the item, so each id has its own URL and therefore its own
			// cache entry.
			url = "http://app-server.example/api.php?map=api_goods_details&"
					+ "id=" + id;
			Log.i(TAG, " 论坛详情     开始发送数据   .............................");
			http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							System.out
									.println("*************************************************"
											+ msg);
							progressbar.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "获取网络信息失败",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i(TAG, " 论坛详情     成功得到数据   .............................");

							html_result = responseInfo.result;
							html_result = FileCaheHelper.fileChacheOper(url,
									html_result, FileCache.getInstance());
							// A null or empty result after the cache step skips parsing and posts
							// no message.
							if (html_result != null
									&& !"".equals(html_result)) {
								System.out
										.println(html_result
												+ "****************************************************");
								Gson gson = new Gson();
								GoodsC goodsC = null;
								// Malformed JSON leaves goodsC null, which falls into the failure
								// branch below and shows the same toast as a non-200 ec.
								try {
									goodsC = gson.fromJson(html_result,
											GoodsC.class);
								} catch (JsonParseException e) {
									e.printStackTrace();
								}
								if (goodsC != null
										&& "200".equals(goodsC.getEc())) {
									html = goodsC.getData();
									Message mes = new Message();
									mes.what = success;
									detailHandler.sendMessage(mes);

								} else {
									progressbar.setVisibility(View.GONE);
									Toast.makeText(getApplicationContext(),
											"获取网络信息失败", Toast.LENGTH_SHORT)
											.show();
								}
							}

						}

					});
			// This thread has no Runnable, so Thread.run does nothing.
			super.run();
		}

	}

	/**
	 * Keeps followed links inside the same WebView and hides the progress bar once a page finishes
	 * loading.
	 */
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressbar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
	}

	/**
	 * Reports this item with pid set to id and cid set to 0, then shows a success toast when the
	 * JSON ec is "200" and a failure toast otherwise.
	 */
	private void complain() {
		Log.i(TAG, "举报    进入方法.............................");
		RequestParams params = new RequestParams();
		params.put("pid", id);
		params.put("cid", 0);
		AsyncHttpUtil.get(
				"http://app-server.example/api.php?map=api_post_report&pid=XX&cid=XX ",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.i(TAG, "举报    获取数据成功.............................");
						// Decoded with the platform default charset; a body that is not JSON is
						// only printed and shows no toast.
						String josnString = new String(responseBody);
						try {
							JSONObject jo = new JSONObject(josnString);
							Log.i(TAG, "举报   得到JSONObject jo.............................");
							if ("200".equals(jo.optString("ec"))) {
								Log.i(TAG, "举报    200获取数据.............................");

								Toast.makeText(getApplicationContext(), "举报成功",
										Toast.LENGTH_SHORT).show();

							} else {

								Toast.makeText(getApplicationContext(), "举报失败",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(), "举报失败",
								Toast.LENGTH_SHORT).show();
						return;
					}

				});

	}

}
