/*
 * Shows a shop's environment articles as a web page at Constants.SERVER plus shop/environ/sid/
 * plus the id extra, with a progress bar that hides when the page finishes. When the id is missing
 * or not above 0, nothing is set up: the screen stays as laid out and the back button gets no
 * listener.
 */
package com.lordavio.fangcheng;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordavio.fangcheng.utils.Constants;

public class ShopEnvironmentAty extends BaseActivity implements View.OnClickListener{
    private int id;
    private WebView detail;
    private ProgressBar progressbar;
    private TextView titleText;// 标题栏标题
    private ImageView back_button;
    private String baseUrl = Constants.SERVER + "shop/environ/sid/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_post);
        // -1 is the default when the extra is absent, which fails the check below.
        id = getIntent().getIntExtra("id", -1);
        if (id > 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            initView();
            registerListener();
            String url = baseUrl + id;
            // The client is set before loadUrl so that onPageFinished catches this first load and
            // hides the progress bar.
            detail.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressbar.setVisibility(View.GONE);
                }
            });
            detail.loadUrl(url);
        }

    }

    private void initView() {
        detail = (WebView) findViewById(R.id.detail);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        titleText = (TextView) findViewById(R.id.titleText);
        back_button = (ImageView) findViewById(R.id.back_button);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("店铺环境");
        back_button.setVisibility(View.VISIBLE);
        back_button.setImageResource(R.drawable.back_arrow);
    }

    private void registerListener() {
        // The activity is its own listener; onClick only finishes, because back is the only view
        // registered.
        back_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
