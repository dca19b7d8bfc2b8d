/*
 * Shows the signed-in member's profile. onCreate injects the annotated views through xUtils, sets
 * the back icon and title, then loadDetail fetches the details with the saved session. The reply
 * fills the nickname, brief, points and level, sex icon and avatar. The album row opens
 * MyPostActivity in its myshop=9 mode.
 */
package com.lordavio.fangcheng;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.lordavio.fangcheng.bean.MemberDetail;
import com.lordavio.fangcheng.myui.CircularImage;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;
import com.lordavio.fangcheng.utils.SPUtil;

/**
 * 我的详细资料
 */
public class MineCenterActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.head)
	private CircularImage head;
	@ViewInject(R.id.tv_nickname)
	private TextView tv_nickname;
	@ViewInject(R.id.iv_sex)
	private ImageView iv_sex;
	@ViewInject(R.id.tv_brief)
	private TextView tv_brief;
	@ViewInject(R.id.tv_points)
	private TextView tv_points;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_center);
		ViewUtils.inject(this);
		back_button.setImageResource(R.drawable.icon_back);
		title.setText("个人中心");
		loadDetail();
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

	// 我的相册：MyPostActivity 的 myshop=9 页面
	@OnClick(R.id.rl_album)
	private void click_album(View v) {
		Intent intent = new Intent(this, MyPostActivity.class);
		intent.putExtra("myshop", 9);
		startActivity(intent);
	}

	/**
	 * A single GET that uses the plum_session_api value stored in SPUtil; every view update
	 * happens in the success callback.
	 */
	private void loadDetail() {
		String url = "http://app.example/api.php?map=api_member_details&plum_session_api="
				+ SPUtil.getStringValue(this, "plum_session_api");
		// Times out after 5000 ms. A cache size of 0 keeps xUtils from serving an earlier cached
		// reply, so each opening shows current data.
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.configHttpCacheSize(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(MineCenterActivity.this, R.string.have_no_net, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MemberDetail memberDetail = new Gson().fromJson(responseInfo.result, MemberDetail.class);
				// Here ec is compared as an int. Any value other than 200 shows the server's em
				// text and leaves the fields as the layout set them.
				if (memberDetail.getEc() != 200) {
					Toast.makeText(MineCenterActivity.this, memberDetail.getEm(), Toast.LENGTH_SHORT).show();
					return;
				}
				MemberDetail.Data data = memberDetail.getData();
				tv_nickname.setText(data.getNickname());
				// A null or empty brief is replaced by a fixed placeholder text.
				tv_brief.setText(TextUtils.isEmpty(data.getBrief()) ? "暂无简介" : data.getBrief());
				// For example, points 120 and level 3 read "120积分  等级3".
				tv_points.setText(data.getPoints() + "积分  等级" + data.getLevel());
				// Sex 0 selects list_icon_nv_3x; every other value selects list_icon_nan_3x.
				iv_sex.setImageResource(data.getSex() == 0 ? R.drawable.list_icon_nv_3x : R.drawable.list_icon_nan_3x);
				// With no avatar URL, the head keeps whatever image the layout gives it.
				if (!TextUtils.isEmpty(data.getAvatar())) {
					BitmapUtilsHelper.getBitmapUtil().display(head, data.getAvatar());
				}
			}
		});
	}
}
