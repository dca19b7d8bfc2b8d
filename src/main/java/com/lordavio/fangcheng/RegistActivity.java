/*
 * Phone registration. The code button asks SMSSDK to text a code to a +86 number. The register
 * button checks the fields and the agreement box, then submits the code to SMSSDK. SMSSDK reports
 * back through eventHandler, which forwards to SmsHandler, and only a completed code submission
 * calls submit. submit registers with the server and saves the session; getToken then fetches the
 * chat token, stores the login state, connects RongIM and closes the screen. The fields are
 * protected so MineFPwdActivity can reuse this layout and flow and override only submit.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lordavio.fangcheng.bean.MemberMobileRegister;
import com.lordavio.fangcheng.utils.SPUtil;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册：手机号、短信验证码、密码和用户协议，注册后保存登录状态
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Protected so a subclass can relabel the views after super.onCreate has bound them.
	 */
	protected TextView title;
	protected EditText phone_num;
	protected EditText code;
	protected EditText password;
	protected LinearLayout ll_xieyi;
	/**
	 * Consulted only while ll_xieyi is visible.
	 */
	private CheckBox cb_xieyi;
	protected Button regist;
	private EventHandler eventHandler;
	private SmsHandler smsHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		title = (TextView) findViewById(R.id.titleText);
		phone_num = (EditText) findViewById(R.id.phone_num);
		code = (EditText) findViewById(R.id.code);
		password = (EditText) findViewById(R.id.password);
		ll_xieyi = (LinearLayout) findViewById(R.id.ll_xieyi);
		cb_xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
		regist = (Button) findViewById(R.id.regist);
		ImageView back_button = (ImageView) findViewById(R.id.back_button);
		back_button.setImageResource(R.drawable.icon_back);
		title.setText("手机注册");
		back_button.setOnClickListener(this);
		findViewById(R.id.get_code).setOnClickListener(this);
		findViewById(R.id.tv_xieyi).setOnClickListener(this);
		regist.setOnClickListener(this);

		// Created before the event handler is registered, so an early callback never finds
		// smsHandler null.
		smsHandler = new SmsHandler();
		// 短信服务的回调可能不在主线程，交给handler处理
		eventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// The event becomes msg.what and the result becomes msg.arg1; the data object is
				// dropped.
				smsHandler.sendMessage(smsHandler.obtainMessage(event, result, 0));
			}
		};
		// Paired with the unregister in onDestroy, so a destroyed screen stops receiving SMS
		// events.
		SMSSDK.registerEventHandler(eventHandler);
	}

	@Override
	protected void onDestroy() {
		SMSSDK.unregisterEventHandler(eventHandler);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Read and trimmed before the switch; both the code button and the register button use it.
		String mobile = phone_num.getText().toString().trim();
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.tv_xieyi:
			startActivity(new Intent(this, XieYiActivity.class));
			break;
		case R.id.get_code:
			if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else {
				// "86" is the country code passed to SMSSDK along with the bare number.
				SMSSDK.getVerificationCode("86", mobile);
			}
			break;
		case R.id.regist:
			// All three fields must be non-empty after trimming before anything is sent.
			if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code.getText().toString().trim())
					|| TextUtils.isEmpty(password.getText().toString().trim())) {
				Toast.makeText(this, "请填写手机号、验证码和密码", Toast.LENGTH_SHORT).show();
			} else if (ll_xieyi.getVisibility() == View.VISIBLE && !cb_xieyi.isChecked()) {
				Toast.makeText(this, "请先阅读并同意用户协议", Toast.LENGTH_SHORT).show();
			} else {
				// Only asks SMSSDK to verify the code; registration waits for the SMSSDK result in
				// SmsHandler.
				SMSSDK.submitVerificationCode("86", mobile, code.getText().toString().trim());
			}
			break;
		}
	}

	/** 验证码通过后向服务器提交 */
	protected void submit(String mobile, String pwd) {
		String url = "http://app-server.example/api.php?map=api_user_mobile_register&mobile=" + Uri.encode(mobile)
				+ "&pwd=" + Uri.encode(pwd) + "&platform=android&version=1.0";
		// Reached only from SmsHandler after SMSSDK reports the code as correct; times out after
		// 5000 ms.
		new HttpUtils(5000).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(RegistActivity.this, R.string.have_no_net, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// getInt throws JSONException if ec is missing or not numeric; the catch below
					// only logs it, so the screen stays open.
					if (jsonObject.getInt("ec") != 200) {
						Toast.makeText(RegistActivity.this, jsonObject.getString("em"), Toast.LENGTH_SHORT).show();
						return;
					}
					// The data object is turned back into text so Gson can map it onto
					// MemberMobileRegister.
					MemberMobileRegister register = new Gson().fromJson(jsonObject.getJSONObject("data").toString(),
							MemberMobileRegister.class);
					// 与登录相同：保存session，再取聊天token
					SPUtil.setStringValue(getApplicationContext(), "plum_session_api", register.getPlum_session_api());
					Toast.makeText(RegistActivity.this, register.getMsg(), Toast.LENGTH_SHORT).show();
					// The token request uses the session returned here rather than reading it back
					// from SPUtil.
					getToken(register.getPlum_session_api());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fetches the chat token for the new session. The screen closes whatever happens: on network
	 * failure, on a non-200 ec, on a parse error or on success.
	 */
	private void getToken(String session) {
		String url = "http://app-server.example/api.php?map=api_plugin_token&platform=android&version=1.0&plum_session_api="
				+ session;
		new HttpUtils(5000).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				finish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Only a 200 reply stores the token and login_status "0" (MoreActivity.logout
					// writes "1") and sets frag_status to "1".
					if (jsonObject.getInt("ec") == 200) {
						String token = jsonObject.getJSONObject("data").getString("token");
						SPUtil.setStringValue(RegistActivity.this, "r_token", token);
						SPUtil.setStringValue(RegistActivity.this, "login_status", "0");
						SPUtil.setStringValue(RegistActivity.this, "frag_status", "1");
						// The connection outcome isn't acted on; the screen closes right after the
						// call is made.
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
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try so it also runs when the reply can't be parsed.
				finish();
			}
		});
	}

	/**
	 * Created in onCreate, so it handles messages on the main thread's looper and can safely
	 * update toasts and start submit.
	 */
	@SuppressLint("HandlerLeak")
	private class SmsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 carries the SMSSDK result code; any value other than RESULT_COMPLETE counts as
			// failure.
			boolean complete = msg.arg1 == SMSSDK.RESULT_COMPLETE;
			if (msg.what == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				Toast.makeText(RegistActivity.this, complete ? "验证码已发送" : "验证码发送失败", Toast.LENGTH_SHORT).show();
			} else if (msg.what == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
				if (complete) {
					// The number and password are read from the fields at this moment, not at the
					// time the code was submitted.
					submit(phone_num.getText().toString().trim(), password.getText().toString().trim());
				} else {
					Toast.makeText(RegistActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
