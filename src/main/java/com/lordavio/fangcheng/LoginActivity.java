/*
 * Runs the phone-number and password login screen. Tapping login shows a spinner and starts
 * LoginThread, which sends an xUtils HttpUtils GET request and parses the reply with Gson into
 * MemberLoginC. On an ec of "200" it stores the session and chat token through SPUtil, registers
 * XGPush with the uid, starts getToken's second request and posts message 1 to LoginHandler; any
 * other ec posts message 0. LoginHandler shows a toast, dismisses the spinner and, on success,
 * finishes the screen. The fields loginresult, login_msg and token carry data from the network
 * callbacks to the handler.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lordavio.fangcheng.bean.MemberLogin;
import com.lordavio.fangcheng.bean.MemberLoginC;
import com.lordavio.fangcheng.utils.SPUtil;
import com.tencent.android.tpush.XGPushManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	
	private static final String TAG = "LoginActivity";
	private ProgressDialog mypDialog; 
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.tv_desc)
	TextView tv_desc;
	@ViewInject(R.id.login)
	private Button login;
	@ViewInject(R.id.getaccount)
	private TextView getaccount;
	@ViewInject(R.id.get_password)
	private TextView get_password;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.phone_num)
	private TextView phone_num;
	@ViewInject(R.id.password)
	private TextView password;
	
	private String num;
	private String pwd;
	/**
	 * Text of the failure toast in case 0. LoginThread sets it before posting 0, but getToken's
	 * failure paths post 0 without touching it, so they show whatever it last held (initially
	 * empty).
	 */
	private String loginresult = "";
	private String login_msg = "";
	//声明handler
	private LoginHandler loginHandler;
	/**
	 * Chat token from the login reply, saved as "r_token"; a later successful getToken reply
	 * overwrites that stored value with its own token.
	 */
	private String token = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ViewUtils.inject(LoginActivity.this);
		title.setText(getResources().getString(R.string.person_login).toString());
		Intent intent = getIntent();
		if(intent!=null)
		{
			// The description is only shown when the intent has no "chat" extra, or an empty one.
			if(TextUtils.isEmpty(intent.getStringExtra("chat")))
			{
				tv_desc.setVisibility(View.VISIBLE);
			}
		}
		
		back_button.setImageResource(R.drawable.icon_back);
		// Created on the main thread, so its messages are handled on that thread's looper, where
		// toasts and the dialog can be touched.
		loginHandler = new LoginHandler();//初始化handler对象
	  
	}
	//返回按钮的监听事件
	@OnClick(R.id.back_button)
	private void click_back_button(View v){
		finish();
	}
	//登陆按钮的监听事件
	@OnClick(R.id.login)
	private void click_login(View v) {
		Log.i(TAG, "点击了登陆按钮*************************************");
		
	   // Each click builds a new dialog and replaces the field, so the handler dismisses only the
	   // latest one. Being cancelable, it can be closed by the user while the request keeps
	   // running.
	   mypDialog=new ProgressDialog(this);  
	   mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
	   mypDialog.setMessage("正在登陆，请稍等 ······");
	   mypDialog.setIndeterminate(false);  
	   mypDialog.setCancelable(true);
	   mypDialog.show();
	   new LoginThread().start(); 
		 
	}
	
	
	
	//忘记密码按钮的监听事件
	@OnClick(R.id.get_password)
	private void click_get_password(View v){
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this , MineFPwdActivity.class);
		startActivity(intent);
	} 
	
	//获取账号按钮的监听事件
	@OnClick(R.id.getaccount)
	private void click_getaccount(View v) {
		// Only SIM_STATE_READY opens RegistActivity; any other SIM state makes the button do
		// nothing and shows no message.
		TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);  
		int simState = telMgr.getSimState();  
		switch (simState) {   
			                    
			case TelephonyManager.SIM_STATE_READY:  
			{
				// 进行页面跳转	
				Intent IntentCount = new Intent();
				IntentCount.setClass(getApplicationContext(), RegistActivity.class);
				IntentCount.putExtra("type", "");
				startActivity(IntentCount);
			}
	        break;  
		}
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items.
		return true;
	}
	
	/**
	 * 获取token
	 */
	private void getToken(String session,final String login_msg) {
		String url = "http://app-server.example/api.php?map=api_plugin_token&platform=android&version=1.0&plum_session_api="
				+ session;
		// 5000 ms connection timeout for the token request.
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				Message mes = new Message();
				mes.what = 0;
				loginHandler.sendMessage(mes);
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseStream) {
				String resultInfo = responseStream.result;
				
				try {
					if(!TextUtils.isEmpty(resultInfo))
					{
						JSONObject jsonObject = new JSONObject(resultInfo);
						// Only ec 200 leads to a message; an empty body or any other ec posts
						// nothing, so the spinner stays up.
						if(jsonObject.getInt("ec")==200)
						{
							JSONObject data = jsonObject.getJSONObject("data");
							// getJSONObject throws rather than returning null, so a missing "data"
							// ends in the catch block and posts message 0.
							if(data!=null)
							{
								String token = data.getString("token");
								 if(!TextUtils.isEmpty(token))
								{
								   // Replaces the "r_token" saved from the login reply and
								   // connects to RongIM with this token.
								   SPUtil.setStringValue(LoginActivity.this, "r_token", token);
								   SPUtil.setStringValue(LoginActivity.this, "login_status", "0");
								   SPUtil.setStringValue(LoginActivity.this, "frag_status", "1");
								   
								   connectRong(token);
							   }
							}
							
							// Posted even when the token is empty, carrying the login_msg passed
							// in by LoginThread.
							Message mes = new Message();
							mes.what = 1;
							Bundle b = new Bundle();
							b.putString("login_msg", login_msg);
							mes.setData(b);
							loginHandler.sendMessage(mes);		  
						}
					}
					
				} catch (JSONException e) {
					Message mes = new Message();
					mes.what = 0;
					loginHandler.sendMessage(mes);
					e.printStackTrace();
				}
               }
				
			});
		
	}
	
	/**
	 * 连接融云
	 * @param token
	 */
	private void connectRong(String token) {
		// All three callbacks are empty, so the connection outcome is never reported back to this
		// screen.
		RongIM.connect(token, new RongIMClient.ConnectCallback() {

			@Override
			public void onSuccess(String arg0) {
			}

			@Override
			public void onError(RongIMClient.ErrorCode arg0) {
				
			}

			@Override
			public void onTokenIncorrect() {
				
			}
		});
		
	}
	
	
	

	// 继承handler
	@SuppressLint("HandlerLeak")
	private class LoginHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 0 means failure (toast loginresult), 1 means success (toast the bundled login_msg
			// and close).
			switch (msg.what) {
			case 0:
				// 提示获取数据错误信息
				Toast.makeText(LoginActivity.this, loginresult, Toast.LENGTH_SHORT).show();
				mypDialog.dismiss();
				break;
			case 1:
				String login_msg = msg.getData().getString("login_msg");
				Toast.makeText(LoginActivity.this, login_msg, Toast.LENGTH_SHORT)
						.show();
				// A successful login can deliver message 1 twice, once from LoginThread and once
				// from getToken, and each one toasts and calls finish.
				finish();
				mypDialog.dismiss();

				break;
			}
		}
	}

	// 子线程
	class LoginThread extends Thread {

		@Override
		public void run() {
			// The field text is read when this thread starts and kept in num and pwd.
			num = phone_num.getText().toString();
			pwd = password.getText().toString();

			HttpUtils http = new HttpUtils();
			Log.i(TAG, "进入登陆线程       *************************************");
			http.send(

					HttpRequest.HttpMethod.GET, "http://app-server.example/"
							+ "api.php?map=api_user_login&mobile=" + Uri.encode(num)
							+ "&pwd=" + Uri.encode(pwd) + "&platform=android&version=1.0",

					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							loginresult = getResources().getString(R.string.have_no_net);
							loginHandler.sendEmptyMessage(0);
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {							
							Log.i(TAG, "进入登陆线程   获取数据成功      *************************************");
							String result = responseInfo.result;
							//判断获取的数据是否为空
							if(!"".equals(result) && result!=null){
							MemberLoginC memberLoginC = new Gson().fromJson(result,
									MemberLoginC.class);
							if (memberLoginC != null
									&& "200".equals(memberLoginC.getEc())) {
								MemberLogin memberLogin = memberLoginC.getData();
								// The session is saved before getToken, which sends it with the
								// token request.
								SPUtil.setStringValue(getApplicationContext(),
										"plum_session_api",
										memberLogin.getPlum_session_api());
								loginresult=memberLoginC.getEm();
								login_msg = memberLogin.getLogin_msg();
								String uid = memberLogin.getUid();
								XGPushManager.registerPush(getApplicationContext(), uid);
								// getToken's request runs independently, so its reply may arrive
								// after the lines below and rewrite "r_token" and the status
								// flags.
								getToken(memberLogin.getPlum_session_api(),login_msg);
								token = memberLogin.getRyToken();
								SPUtil.setStringValue(LoginActivity.this, "r_token", token);
								SPUtil.setStringValue(LoginActivity.this, "login_status", "0");
								SPUtil.setStringValue(LoginActivity.this, "frag_status", "1");
								Message mes = new Message();
								mes.what = 1;
								Bundle b = new Bundle();
								b.putString("login_msg", login_msg);
								mes.setData(b);
								loginHandler.sendMessage(mes);
							} else {
								loginresult=memberLoginC.getEm();
								//提示获取错误提示信息
								Message mes = new Message();
								mes.what = 0;
								loginHandler.sendMessage(mes);
							}
							
						}
					}		
			}
	);
}		

}
}
