/*
 * Shows a VIP picture in an 80%-opaque window that keeps the screen on and closes when the picture
 * is tapped. The picture comes from a URL stored in shared preferences under "vippicurl", or from
 * the bundled xyrvip drawable when no URL is stored. Each launch also asks the server for the
 * current picture URL. The reply is only saved, so a new URL is first displayed on the next
 * launch, not this one.
 */
package com.lordavio.fangcheng;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lordavio.fangcheng.utils.Constants;
import com.lordavio.fangcheng.utils.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VipImageActivity extends Activity{
	private ImageView iv_showvip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		WindowManager.LayoutParams l = window.getAttributes();
		// Plain assignment leaves FLAG_KEEP_SCREEN_ON as the only window flag and replaces any
		// flags set before it.
		l.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		l.alpha = 0.8f;
		window.setAttributes(l);
		setContentView(R.layout.activity_vip_image);
		iv_showvip=(ImageView) findViewById(R.id.iv_showvip);
		//判断有没有缩略图地址如果没有使用本地图片，
		//如果有使用网络图片
		if(TextUtils.isEmpty(SPUtil.getStringValue(this, "vippicurl"))){
			iv_showvip.setBackgroundResource(R.drawable.xyrvip);
		}else{
			loadImg(SPUtil.getStringValue(this, "vippicurl"));
		}
		//查询vip图片地址
		requestVipurl();
		//设置点击关闭
		iv_showvip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VipImageActivity.this.finish();
			}
		});
		
	}
	/**
	 * 加载图片
	 * @param picturl
	 */
	private void loadImg(String picturl){
		// With memory and disk caching, a repeat launch with the same stored URL can show the
		// image without downloading it again. xyrvip fills the view while loading and on failure,
		// and RGB_565 uses 2 bytes per pixel instead of 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder().
				cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageOnLoading(R.drawable.xyrvip)
				.showImageOnFail(R.drawable.xyrvip)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.resetViewBeforeLoading(true)
				.build();
		ImageLoader.getInstance().displayImage(picturl, iv_showvip, options);
	}
	/**
	 * 请求vip图片地址
	 */
	private void requestVipurl(){
		HttpUtils utils = new HttpUtils();
		String urlString = Constants.SERVER+"api.php?map=api_index_vip_picture";
		// The request runs asynchronously, so onCreate has already picked the image from the old
		// stored value before any reply arrives.
		utils.send(HttpRequest.HttpMethod.GET,urlString, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String stringjson = responseInfo.result;
				try {
					JSONObject object = new JSONObject(stringjson);
					int ec=object.getInt("ec");
					// Any code other than 200, or a missing ec, data or picture key (which throws
					// JSONException), leaves the stored URL unchanged.
					if(ec==200){
						// data.picture 为vip图片地址，保存下来供下次显示
						JSONObject object2= object.getJSONObject("data");
						String picurl=object2.getString("picture");
						SPUtil.setStringValue(VipImageActivity.this, "vippicurl",picurl );
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			// A failed request is ignored, and the previously stored URL stays in use.
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
			
		});
		
	}

}
