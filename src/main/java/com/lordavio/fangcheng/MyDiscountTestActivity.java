/*
 * Lets the user type a coupon code, checks it locally, then sends it to the coupon-use endpoint on
 * a background thread. The HTTP callback turns the server reply into a Message that the
 * main-thread ModifyMobileDataHandler shows as a success or failure dialog. Submit needs the
 * handler, and onCreate creates it before any click can happen.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lordavio.fangcheng.bean.DiscountTestC;
import com.lordavio.fangcheng.utils.SPUtil;
import com.lordavio.fangcheng.utils.Utility;

/**
 * 我的优惠券&验证
 */
public class MyDiscountTestActivity extends BaseActivity{
	/**
	 * Log tag used only for the raw server reply in the request callback.
	 */
	private static final String Tag = "MyDiscountTestActivity";
	@ViewInject(R.id.titleText) private TextView title;
	@ViewInject(R.id.back_button) private ImageView back_button;
	@ViewInject(R.id.ct_button) private ImageView ct_button;
	@ViewInject(R.id.et_testnumber) private EditText et_testnumber;
	@ViewInject(R.id.submit) private Button submit;
	@ViewInject(R.id.get_code) private Button get_code;
	@ViewInject(R.id.phone_num_old) private TextView phone_num_old;
	@ViewInject(R.id.phone_num_pwd) private TextView phone_num_pwd;
	private String phone_new = "";
	private String phone_old = "";
	/**
	 * Written by the HTTP callbacks with the server's data field or a network-failure text; the
	 * success path also copies it into the message bundle.
	 */
	private String flag = "";
	private String testnumber;
	/**
	 * Created in onCreate on the UI thread, so its messages are handled on the main looper where
	 * dialogs may be shown.
	 */
	private ModifyMobileDataHandler modifyMobileDataHandler;
 	private EventHandler handler;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydiscount_test);
		Log.i("tag", getClass().getSimpleName());
		// Must run before the view fields are used, because the @ViewInject fields stay null until
		// injection fills them.
		ViewUtils.inject(this);
		title.setText(getResources().getString(R.string.discount_test).toString());
		back_button.setImageResource(R.drawable.icon_back);
		ct_button.setImageResource(R.drawable.navbar_icon_duihuanjilu2x);
		
		// Has to exist before submit can start ModifyMobileThread, which posts results through it.
		modifyMobileDataHandler = new ModifyMobileDataHandler();

	}
	//返回按钮
	@OnClick(R.id.back_button)
	private void click_back_button(View v){
		finish();
	}
	//验证记录按钮
	@OnClick(R.id.ct_button)
	private void click_ct_button(View v){
		String url = "http://xyapp.example/member/coupon?plum_session_api="+SPUtil.getStringValue(MyDiscountTestActivity.this,"plum_session_api");
		WebViewAty.startWebViewAty(this, "验证记录", url, 1);
	}
	//提交按钮
	@OnClick(R.id.submit)
	private void click_submit(View v){
		testnumber = et_testnumber.getText().toString();
		// The empty-string check covers a cleared field; a code shorter than 12 characters, e.g.
		// 11, gets the format toast instead and no request is sent.
		if(("").equals(testnumber) || null == testnumber){
			Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
		}else if(testnumber.length() < 12){
			Toast.makeText(getApplicationContext(), "验证码格式不正确",Toast.LENGTH_SHORT).show();
		}else{
			ModifyMobileThread thread = new ModifyMobileThread();
			thread.start();
		}
	}
	@SuppressLint("HandlerLeak")
	private class ModifyMobileDataHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A message can arrive after the activity has started finishing, and building a dialog
			// on a finishing activity would fail.
			if(isFinishing()){//返回键已关掉页面，不能再弹对话框
				return;
			}
			// 0 means any failure (network, bad result, non-200 code) and 1 means the server
			// accepted the code; other values are ignored.
			switch(msg.what){
			case 0:
				new AlertDialog.Builder(MyDiscountTestActivity.this).setTitle("温馨提示")
				.setMessage("很遗憾，验证失败！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				break;
			case 1:
				msg.getData().getString("flag");
				new AlertDialog.Builder(MyDiscountTestActivity.this).setTitle("温馨提示")
				.setMessage("恭喜你，验证成功啦！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				}).show();
				break;
			}
		}
	}
	private class ModifyMobileThread extends Thread{

		@Override
		public void run() {
			HttpUtils http = new HttpUtils();
			// Reads testnumber from the activity field, which holds the value captured by the
			// latest submit click.
			String url = "http://fcrapp.example/api.php?map=api_coupon_use&plum_session_api="+SPUtil.getStringValue(getApplicationContext(), "plum_session_api")+"&code="+testnumber;
			// HttpUtils.send returns at once and reports through the callback, so this thread ends
			// right after queuing the request.
			http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
						flag = "网络失败";
						Message mes = new Message();
						mes.what = 0;
						modifyMobileDataHandler.sendMessage(mes);
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					
				}

				@Override
				public void onStart() {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					Log.i(Tag, "验证返回结果******************result="+result);
					// Only when Utility.checkResult accepts the raw text is it parsed as
					// DiscountTestC; otherwise an empty message 0 is sent.
					if(Utility.checkResult(result)){
						DiscountTestC discountTestC = new Gson().fromJson(result, DiscountTestC.class);
						// Only the exact string "200" in ec counts as success; any other code,
						// including null, shows the failure dialog.
						if(("200").equals(discountTestC.getEc())){
							flag = discountTestC.getData();
							Message mes = new Message();
							mes.what = 1;
							Bundle b = new Bundle();
							b.putString("flag", flag);
							mes.setData(b);
							modifyMobileDataHandler.sendMessage(mes);
						}else{
							flag = discountTestC.getData();
							Message mes = new Message();
							mes.what = 0;
							modifyMobileDataHandler.sendMessage(mes);
						}
					}else{
						modifyMobileDataHandler.sendEmptyMessage(0);
					}
				}
				
			});
			super.run();
		}
	
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
