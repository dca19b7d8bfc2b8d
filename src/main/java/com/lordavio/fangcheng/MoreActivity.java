/*
 * Settings list with four fixed rows, and the row position drives the click switch: 0 opens
 * password change, 1 toggles the picSwitch preference, 2 checks for updates, 3 logs out. Row 1's
 * label is read back from picSwitch through getPicName. Toggling therefore rewrites that row in
 * items and notifies the adapter.
 */
package com.lordavio.fangcheng;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lordavio.fangcheng.adapter.LVAdapterMore;
import com.lordavio.fangcheng.bean.MoreLvItem;
import com.lordavio.fangcheng.utils.SPUtil;
import com.lordavio.fangcheng.utils.ToastUtils;
import com.lordavio.fangcheng.utils.VersionUpdateManager;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多：修改密码、无图模式、检查更新、退出登录
 */
public class MoreActivity extends BaseActivity {
	@ViewInject(R.id.lv_more)
	private ListView lv_more;
	/**
	 * The order of the adds in onCreate must match the cases in the click switch, because clicks
	 * are dispatched by index.
	 */
	private List<MoreLvItem> items = new ArrayList<MoreLvItem>();
	private LVAdapterMore adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_more);
		ViewUtils.inject(this);
		Log.i("tag", getClass().getSimpleName());
		items.add(new MoreLvItem(getString(R.string.chang_password), "drawable://" + R.drawable.more_password));
		items.add(new MoreLvItem(getPicName(), "drawable://" + R.drawable.more_nopic));
		items.add(new MoreLvItem(getString(R.string.more_update), "drawable://" + R.drawable.more_update));
		items.add(new MoreLvItem(getString(R.string.more_logout), "drawable://" + R.drawable.more_logout));
		adapter = new LVAdapterMore(this, items);
		lv_more.setAdapter(adapter);
		lv_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					startActivity(new Intent(MoreActivity.this, ChangePasswordActivity.class));
					break;
				case 1:
					// Reads the current flag and stores its negation, so each tap flips it.
					SPUtil.setBooleanValue(MoreActivity.this, "picSwitch", !SPUtil.getBooleanValue(MoreActivity.this, "picSwitch"));
					// The icon is kept and only the label is recomputed from the flag just saved.
					items.set(1, new MoreLvItem(getPicName(), items.get(1).getIcon()));
					adapter.notifyDataSetChanged();
					break;
				case 2:
					new VersionUpdateManager(MoreActivity.this).checkUpdate(true);
					break;
				case 3:
					logout();
					break;
				}
			}
		});
	}

	private String getPicName() {
		return getString(SPUtil.getBooleanValue(this, "picSwitch") ? R.string.more_nopic_on : R.string.more_nopic_off);
	}

	/** 清除登录信息，消息页读login_status显示未登录 */
	private void logout() {
		// Clears the session and chat token and sets login_status to "1"; RegistActivity writes
		// "0" after signing in. The screen itself stays open.
		SPUtil.setStringValue(this, "plum_session_api", "");
		SPUtil.setStringValue(this, "r_token", "");
		SPUtil.setStringValue(this, "login_status", "1");
		RongIM.getInstance().disconnect();
		ToastUtils.showShort(this, getString(R.string.more_logout_done));
	}
}
