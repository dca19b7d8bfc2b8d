/*
 * Shows the user agreement page, loaded from Constants.SERVER plus "index/protocol", in a WebView
 * under a "用户协议" title. Its views and the back click are wired by xUtils annotations. The WebView
 * gets JavaScript, file access and zoom support, and webViewClient keeps navigation inside it and
 * hides the progress bar when a page finishes. When the page asks for a file, the anonymous
 * WebChromeClient stores the page's callback in mUploadMessage and opens an image chooser.
 * onActivityResult then hands the chosen URI, or null, back to the page and clears the field. The
 * back button simply finishes the activity.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lordavio.fangcheng.utils.Constants;

public class XieYiActivity extends BaseActivity {
	protected static final String TAG = "ShopDetailsActivity";
	/**
	 * These are the msg.what codes that DetailHandler switches on.
	 */
	private final static int fail = 0;// 获取数据失败
	private final static int success = 1;// 请求成功

	@ViewInject(R.id.text_content)
	private WebView text_content;// 描述

	private String html_result = "";
	private String url = "";
	private DetailHandler detailHandler;
	private boolean iscollect;

	private ProgressDialog mypDialog;
	private String shopname = "";
	private String urlpost = "";
	private String content = "";
	private String type = "";
	private String id = "";
	private String sid = "";
	/**
	 * Holds the page's pending upload callback from openFileChooser until onActivityResult answers
	 * it.
	 */
	ValueCallback<Uri> mUploadMessage;

	@ViewInject(R.id.back_button)
	private ImageView back_button;// 返回按钮

	@ViewInject(R.id.titleText)
	private TextView title;

	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;

	private String url1 = "";
	String picPath;

	protected static final int FILECHOOSER_RESULTCODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xieyi);
		ViewUtils.inject(this);
		Log.i("tag", getClass().getSimpleName());
		text_content.getSettings().setAllowFileAccess(true);
		text_content.getSettings().setJavaScriptEnabled(true);
		text_content.requestFocus();
		text_content.setWebViewClient(new webViewClient());
		// 网页选择文件时打开图片选择器
		text_content.setWebChromeClient(new WebChromeClient() {
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
										String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				// CATEGORY_OPENABLE limits the choice to content that can be opened as a stream.
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				// The pick comes back in onActivityResult under FILECHOOSER_RESULTCODE, which
				// routes it to mUploadMessage.
				startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
				System.out.println("1");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
										String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
				System.out.println("2");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(
						Intent.createChooser(intent, "File Chooser"),
						FILECHOOSER_RESULTCODE);
				System.out.println("3");
			}
		});
		text_content.getSettings().setSupportZoom(true);
		text_content.getSettings().setBuiltInZoomControls(false);
		back_button.setImageResource(R.drawable.icon_back);
		getIntent().getExtras();
		// 标题
		title.setText("用户协议");
		urlpost = Constants.SERVER + "index/protocol";
		url = urlpost;
		if (url != null) {
			Log.i(TAG, "***********************请求web的url=" + url);
			text_content.loadUrl(url);
		}
	}

	// the chooser's answer goes to the page's file input: the picked image, or null when none was picked
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILECHOOSER_RESULTCODE && null != mUploadMessage) {
			mUploadMessage.onReceiveValue(data == null || resultCode != RESULT_OK ? null : data.getData());
			// With the field cleared, a later result with the same request code finds no callback
			// and is not delivered twice.
			mUploadMessage = null;
		}
	}

	// 点击返回按钮
	@OnClick({ R.id.back_button })
	private void click_back_button(View v) {
		XieYiActivity.this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true allows the options menu, but nothing is added to it.
		return true;
	}

	/**
	 * 内部类 继承 Handler
	 * 
	 * 
	 */
	@SuppressLint("HandlerLeak")
	private class DetailHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case success:
				// 加载网页内容

				text_content.getSettings().setAllowFileAccess(true);
				text_content.getSettings().setJavaScriptEnabled(true);
				text_content.requestFocus();
				text_content.getSettings().setSupportZoom(true);
				text_content.getSettings().setBuiltInZoomControls(false);
				// Renders the content string as UTF-8 HTML with empty base and history URLs.
				text_content.loadDataWithBaseURL("", content, "text/html",
						"UTF-8", "");
				break;
			case fail:
				Toast.makeText(XieYiActivity.this, "获取数据失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	class webViewClient extends WebViewClient {

		/**
		 * Returning null lets the WebView fetch every request itself.
		 */
		public WebResourceResponse shouldInterceptRequest(WebView view,
														  String url) {
			return null;
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Loading the URL in this view and returning true keeps every followed link inside the
			// activity.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		/**
		 * Nothing in this class shows the progress bar again, so once the first page finishes it
		 * stays hidden for later pages.
		 */
		public void onPageFinished(WebView view, String url) {
			// 页面加载完成时隐藏进度条

			progressbar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		/**
		 * The three-argument and one-argument forms both funnel into the two-argument form,
		 * dropping capture or passing an empty accept type. That form has an empty body, so none
		 * of these open a chooser.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
									String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

		public void openFileChooser(ValueCallback<Uri> valueCallback,
									String acceptType) {

		}

		public void openFileChooser(ValueCallback<Uri> valueCallback) {

			openFileChooser(valueCallback, "");

		}
	}
}
