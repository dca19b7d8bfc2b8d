/*
 * Opens the shop's goods page for the id passed in the intent inside a WebView, at
 * Constants.SERVER + "shop/goods/sid/" + id. Setup and loading happen only for a positive id;
 * otherwise the layout stays empty. A progress bar is shown while each page loads. The back arrow
 * and the system back key step back through WebView history before closing the screen.
 */
package com.lordavio.fangcheng;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordavio.fangcheng.utils.Constants;

public class GoodsListAty extends BaseActivity implements View.OnClickListener
{
	private WebView detail;
	private ProgressBar progressbar;
	private TextView titleText;
	private ImageView back_button;
	
	private int id;
	private String baseUrl = Constants.SERVER+"shop/goods/sid/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_post);
		
		// -1 when the extra is missing, which fails the positive-id check below.
		id = this.getIntent().getIntExtra("id", -1);
		
		if(id > 0){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			initView();
			registerListener();
			String url = baseUrl + id;
			// Each navigation shows the progress bar at start and hides it when it finishes.
			detail.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					progressbar.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					progressbar.setVisibility(View.GONE);
				}
			});
			
			detail.loadUrl(url);
		}
	}
	
	private void initView()
	{
		detail = (WebView)findViewById(R.id.detail);
		progressbar = (ProgressBar)findViewById(R.id.progressbar);
		
		titleText = (TextView)findViewById(R.id.titleText);
		back_button = (ImageView)findViewById(R.id.back_button);
		
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("所有商品");
		back_button.setVisibility(View.VISIBLE);
		back_button.setImageResource(R.drawable.back_arrow);
	}

	private void registerListener()
	{
		back_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Steps back in page history first, and closes the screen only when there is no earlier
		// page.
		if(detail.canGoBack()){
			detail.goBack();
		}else{
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// detail is null when the id was not positive, because initView never ran, so this check
		// avoids using an unset WebView.
		if(detail != null && detail.canGoBack()){
			detail.goBack();
		}else{
			finish();
		}
	}

}
