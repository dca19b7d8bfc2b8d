/*
 * Reuses RegistActivity's screen and SMS flow to reset a password. onCreate relabels the title,
 * the password hint and the button, and hides the agreement row. submit is overridden, so a
 * verified code sends the mobile number and the new password to the reset endpoint instead of
 * registering.
 */
package com.lordavio.fangcheng;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lordavio.fangcheng.bean.MemberPwd;

/**
 * 忘记密码：与注册相同的手机号和短信验证码，验证后重设密码
 */
public class MineFPwdActivity extends RegistActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("找回密码");
		password.setHint("请输入新密码");
		regist.setText("重置密码");
		// With ll_xieyi GONE, the parent's onClick no longer asks for cb_xieyi to be checked.
		ll_xieyi.setVisibility(View.GONE);
	}

	@Override
	protected void submit(String mobile, String pwd) {
		// Uri.encode escapes the number and password so characters such as & or spaces can't break
		// the query string.
		String url = "http://app-server.example/api.php?map=api_user_reset_pwd&mobile=" + Uri.encode(mobile)
				+ "&npwd=" + Uri.encode(pwd) + "&platform=android&version=1.0";
		new HttpUtils(5000).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(MineFPwdActivity.this, R.string.have_no_net, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MemberPwd memberPwd = new Gson().fromJson(responseInfo.result, MemberPwd.class);
				// Here ec is compared as a string. On "200" the data text is shown and the screen
				// closes; otherwise em is shown and the user can try again.
				boolean done = "200".equals(memberPwd.getEc());
				Toast.makeText(MineFPwdActivity.this, done ? memberPwd.getData() : memberPwd.getEm(), Toast.LENGTH_SHORT).show();
				if (done) {
					finish();
				}
			}
		});
	}
}
