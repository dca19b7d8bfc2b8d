/*
 * List screen for follows, fans or the blacklist, built on BaseListAty. The caller passes the
 * endpoint url and the title as extras. parseJsonData turns each reply into Frd.Data items with
 * Gson, FrdListAdpt renders them, and a tap opens that member's PersonalDetailAty.
 */
package com.lordavio.fangcheng;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lordavio.fangcheng.adapter.FrdListAdpt;
import com.lordavio.fangcheng.adapter.MyBaseListAdapter;
import com.lordavio.fangcheng.bean.Frd;

import java.util.List;

/**
 * 关注、粉丝和黑名单列表
 */
public class FrdListAty extends BaseListAty<Frd.Data> {

	public static void startActivity(Activity activity, String url, String title) {
		// An empty or null url or title starts nothing and gives no message.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
			return;
		}
		Intent intent = new Intent(activity, FrdListAty.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}

	@Override
	public List<Frd.Data> parseJsonData(String result) {
		// The whole reply maps to Frd and only its data list is returned.
		return new Gson().fromJson(result, Frd.class).getData();
	}

	@Override
	public MyBaseListAdapter<Frd.Data> getMyBaseListAdapter(List<Frd.Data> datas) {
		return new FrdListAdpt(this, datas);
	}

	@Override
	public void onItemClick(Frd.Data data) {
		PersonalDetailAty.startPersonalDetailAty(this, data.getMid());
	}
}
