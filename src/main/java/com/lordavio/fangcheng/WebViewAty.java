/*
 * Displays a web page named in the launching intent inside a WebView, under a title bar with a
 * back arrow. Callers start it through startWebViewAty, which packs title, url and id as extras.
 * onCreate reads them back and, if any is missing, shows an error title instead of loading.
 * MyWebViewClient toggles the progress bar around each page load, keeps every navigation inside
 * the same WebView, and treats a URL containing "action=navBack" as a request to go back. The back
 * arrow and the system back key follow one rule: step back through WebView history, and close the
 * activity once there is none.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebViewAty extends Activity implements View.OnClickListener {
	private static final String TAG = "WebViewAty";
	private int id;
	private String title;
	private String url;
	private TextView titleText;
	private ImageView back_button;
	private WebView mWebView;

	private static final int TAKE_SMALL_PICTURE = 2;
	private static final int CHOOSE_BIG_PICTURE = 10;
	private String[] items = new String[] { "选择本地图片", "拍照" };
	private boolean isMultiSelect = true;
	private String imgFileName;
	private String takeFilePath;
	private ProgressBar progressbar;

	/** 开启WebViewAty的入口 **/
	public static void startWebViewAty(Activity activity, String title,
			String url, int id) {
		// url is not checked here, so a null or empty url still starts the activity, and onCreate
		// then shows the error title. An id of 0 or below is rejected.
		if (activity == null || title == null || id <= 0) {
			Log.e(TAG, "WebViewAty 参数传递错误");
			return;
		}
		Intent intent = new Intent(activity, WebViewAty.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_post);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(imgFileName)
				&& savedInstanceState.containsKey(takeFilePath)) {
			imgFileName = savedInstanceState.getString("imgFileName");
			takeFilePath = savedInstanceState.getString("takeFilePath");
		}
		Intent intent = getIntent();
		// -1 marks a missing id. startWebViewAty never sends it, since it refuses ids below 1.
		id = intent.getIntExtra("id", -1);
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		initView();
		registerListener();
		if (id == -1 || TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
			title = "出错啦！";
			Log.e(TAG, "WebViewAty 参数接收错误");
			// No page load runs in this branch to hide the progress bar, so it is hidden here.
			progressbar.setVisibility(View.GONE);
		} else {
			Log.d(TAG, "url = " + url);
			// The client must be set before loadUrl so the first page already gets progress
			// handling and link interception.
			setupWebView();
			mWebView.loadUrl(url);
		}
		titleText.setText(title);

	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.detail);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		titleText = (TextView) findViewById(R.id.titleText);
		back_button = (ImageView) findViewById(R.id.back_button);
		titleText.setVisibility(View.VISIBLE);
		back_button.setVisibility(View.VISIBLE);
		back_button.setImageResource(R.drawable.back_arrow);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MyWebViewClient());
	}

	private void registerListener() {
		back_button.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("takeFilePath", takeFilePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {

		// back_button is the only view registered with this listener, so any click here means "go
		// back".
		if (mWebView == null || !mWebView.canGoBack()) {
			finish();
		} else {
			mWebView.goBack();
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView == null || !mWebView.canGoBack()) {
			finish();
		} else {
			mWebView.goBack();
		}

	}

	private class MyWebViewClient extends WebViewClient {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressbar.setVisibility(View.VISIBLE);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressbar.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("url = " + url);

			// 网页请求返回时，回退上一页或关闭页面
			if (url.contains("action=navBack")) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
			} else {
				view.loadUrl(url);
			}
			return true;
		}
	};

}
