/*
 * Lets a logged-in member change the password. The change button starts a worker thread that reads
 * the three fields. When the new entry matches the confirmation, it sends the old and new
 * passwords with the stored session value as a GET request; otherwise it posts the fail message.
 * Every outcome reaches the main thread through PassWordDataHandler, which shows a toast and
 * closes the screen when the server text reports success. chang_pwd_result is the shared slot the
 * request callbacks write and the handler reads.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.net.Uri;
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

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lordavio.fangcheng.bean.MemberPwd;
import com.lordavio.fangcheng.utils.SPUtil;

public class ChangePasswordActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.titleText)
	private TextView title;

	@ViewInject(R.id.old_pwd)
    private EditText old_pwd;
	@ViewInject(R.id.new_pwd)
    private EditText new_pwd;
	@ViewInject(R.id.again_pwd)
    private EditText again_pwd;
	@ViewInject(R.id.change)
	private Button change;
	/**
	 * Text shown by the success case. The callbacks must set it before calling sendMessage so the
	 * handler reads the new value.
	 */
	private String chang_pwd_result="";

	private String newpwd = "";
	/**
	 * Message codes for PassWordDataHandler: success means a reply or network-error text is ready
	 * in chang_pwd_result; fail means the new entries are blank or differ.
	 */
	private static final int success = 1;
	private static final int fail = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
	
		ViewUtils.inject(this);
		Log.i("tag", getClass().getSimpleName());
		title.setText(getResources().getString(R.string.chang_password).toString());
		back_button.setImageResource(R.drawable.icon_back);
		// Created here on the main thread so its messages are handled there; click_change needs it
		// to exist before the first click.
		passWordDataHandler = new PassWordDataHandler();
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
	
	@OnClick(R.id.change)
	private void click_change(View v) {
		new Thread(new Runnable() {
			public void run() {
				newpwd = new_pwd.getText().toString().trim();
				String oldpwd = old_pwd.getText().toString().trim();
				String againpwd = again_pwd.getText().toString().trim();
				String plum_session_api = SPUtil.getStringValue(
						getApplicationContext(), "plum_session_api");
				// Both new entries must be non-empty and equal; the old password is only passed on
				// to the server. For example, new "abc" with confirmation "abd" goes to the fail
				// branch without any request.
				if (!"".equals(newpwd) && !"".equals(againpwd)
						&& newpwd != null && againpwd != null
						&& againpwd.equals(newpwd)) {
					// Both passwords go through Uri.encode so characters such as & or = cannot
					// split the query string.
					String password_url = "http://api.example/api.php?map=api_member_pwd&npwd="
							+ Uri.encode(new_pwd.getText().toString()) + "&pwd="
							+ Uri.encode(oldpwd) + "&plum_session_api="+plum_session_api;
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.GET, password_url + "&platform=android&version=1.0",
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									// A network failure is reported under the success code too, so
									// the handler shows the no-network string as a toast.
									chang_pwd_result = getResources().getString(R.string.have_no_net);
									Message mes = new Message();
									mes.what = success;
									passWordDataHandler.sendMessage(mes);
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

									Gson gson = new Gson();
									// Gson maps the body onto MemberPwd. On code "200" the data
									// field carries the message to show; otherwise em does.
									MemberPwd memberPwd = gson.fromJson(result, MemberPwd.class);
									String code = memberPwd.getEc();
									if ("200".equals(code)) {
										chang_pwd_result = memberPwd.getData();
									} else {
										chang_pwd_result = memberPwd.getEm();
									}

									Message mes = new Message();
									mes.what = success;
									passWordDataHandler.sendMessage(mes);
								}

							});
				} else {
					Message mes1 = new Message();
					mes1.what = fail;
					passWordDataHandler.sendMessage(mes1);
				}
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private PassWordDataHandler passWordDataHandler;

	@SuppressLint("HandlerLeak")
	private class PassWordDataHandler extends Handler {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case fail: // 失败
				Toast.makeText(getApplicationContext(), "两次密码输入必须相同",
						Toast.LENGTH_SHORT).show();
				break;
			case success: // 成功
				Toast.makeText(getApplicationContext(), chang_pwd_result,
						Toast.LENGTH_SHORT).show();
				// The screen closes, with the slide-out animation, only when the text contains
				// "成功"; any other text leaves the fields in place for another try.
				if (!"".equals(chang_pwd_result)&&chang_pwd_result != null&&chang_pwd_result.contains("成功")) {
					finish();
					ChangePasswordActivity.this.overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_right_out);
				}
				break;
			}
		}
	}
}
