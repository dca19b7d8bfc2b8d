/*
 * Full-screen page with JavaScript enabled that loads the "url" extra in a WebView; the back
 * button just closes it.
 */
package com.lordavio.fangcheng;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 幻灯片的链接页：在WebView里显示传来的"url"
 */
public class MoreActivityItem extends Activity {
	private WebView wb_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window feature requests once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_item);
		wb_webview = (WebView) findViewById(R.id.wb_webview);
		wb_webview.getSettings().setJavaScriptEnabled(true);
		// 页内的链接在本页打开
		wb_webview.setWebViewClient(new WebViewClient());
		wb_webview.loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
