/*
 * Shows comment notifications as rows of avatar, nickname, content, time and a main text,
 * supplying each row through the four-argument getView that MyBaseListAdapter declares. Rows reuse
 * convertView, with a ViewHolder kept in the view's tag. Tapping the avatar or the nickname opens
 * PersonalDetailAty for the commenter's mid.
 */
package com.lordavio.fangcheng.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavio.fangcheng.PersonalDetailAty;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.CommentNotification;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;

import java.util.List;

public class CommentNotifationAdapter extends MyBaseListAdapter<CommentNotification.Data> {

	

	/**
	 * 缓存的view，以便重用
	 */
	static class ViewHolder {
		private ImageView iv_avatar;
		private TextView tv_nickname;
		private TextView tv_content;
		private TextView tv_time;
		private TextView tv_main;
	}

	public CommentNotifationAdapter(Context context, List<CommentNotification.Data> datas) {
		super(context, datas);
	}

	@Override
	public View getView(Context context, int position, View convertView,
			List<CommentNotification.Data> datas) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_comment_noti, null);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.tv_nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_main = (TextView) convertView.findViewById(R.id.tv_my_main);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommentNotification.Data data = datas.get(position);
		Log.i("tag", "data=" + data);
		// An empty or null avatar URL shows the default avatar resource; otherwise the shared
		// BitmapUtils instance loads the image.
		if (TextUtils.isEmpty(data.getAvatar())) {
			holder.iv_avatar.setImageResource(R.drawable.icon_defalt_touxiang);
		} else {
			BitmapUtilsHelper.getBitmapUtil().display(holder.iv_avatar,
					data.getAvatar());
		}
		Log.i("tag", "holder=" + holder);
		Log.i("tag", "holder=" + holder.tv_nickname);
		// Null text fields are shown as empty strings, so a recycled row never keeps the previous
		// item's text.
		holder.tv_nickname.setText(data.getNickname() == null ? ""
				: data.getNickname());
		holder.tv_content.setText(data.getContent() == null ? "" : data
				.getContent());
		holder.tv_time.setText(data.getTime() == null ? "" : data.getTime());
		holder.tv_main.setText(data.getMain()==null?"":data.getMain());
		// mid is parsed when the row is bound, so a non-numeric mid throws NumberFormatException
		// here rather than on tap; fresh listeners replace the ones left on a recycled view.
		holder.tv_nickname.setOnClickListener(new CustomOnclickListener(context, Integer.parseInt(data.getMid())));
		holder.iv_avatar.setOnClickListener(new CustomOnclickListener(context, Integer.parseInt(data.getMid())));
		return convertView;
	}
	/**
	 * Opens the personal detail screen for the id fixed at bind time; the constructor casts the
	 * context to Activity, so the adapter must be built with an Activity context.
	 */
	class CustomOnclickListener implements View.OnClickListener{
		
		private Activity aty;
		private int id;
		public CustomOnclickListener(Context context,int id) {
			aty=(Activity) context;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			PersonalDetailAty.startPersonalDetailAty(aty, id);
		}
		
	}

}
