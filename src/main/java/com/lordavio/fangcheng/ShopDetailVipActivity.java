/*
 * Shows the VIP image from the "imgurl" extra and, at the same time, calls api_union_vip for the
 * "id" extra. On ec 200 it sets RESULT_OK with the returned "number" as result data. The caller
 * receives it when this screen is later closed.
 */
package com.lordavio.fangcheng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lordavio.fangcheng.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联盟商家的VIP图片：显示"imgurl"的图片，记一次查看，新的查看次数以"number"交回
 */
public class ShopDetailVipActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shop_detail_vip);
		ImageView iv_vip = (ImageView) findViewById(R.id.iv_showvip);
		// A new BitmapUtils instance is made on each opening to load the image.
		new BitmapUtils(this).display(iv_vip, getIntent().getStringExtra("imgurl"));
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing "id" extra becomes 0 in the request.
		String url = Constants.SERVER + "api.php?map=api_union_vip&id=" + getIntent().getIntExtra("id", 0);
		new HttpUtils().send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					if (object.getInt("ec") == 200) {
						Intent data = new Intent();
						data.putExtra("number", object.getJSONObject("data").getString("number"));
						// Only takes effect if the reply arrives before the screen finishes;
						// closing earlier returns RESULT_CANCELED with no number.
						setResult(RESULT_OK, data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
}
