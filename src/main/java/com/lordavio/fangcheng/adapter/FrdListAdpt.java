/*
 * Binds friend entries into list rows showing avatar, nickname, brief, age and a sex badge,
 * through the four-argument getView of MyBaseListAdapter. Rows reuse convertView, with a
 * ViewHolder stored in the view's tag.
 */
package com.lordavio.fangcheng.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.Frd;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;
import com.lordavio.fangcheng.utils.DrawableUtil;

import java.util.List;

public class FrdListAdpt extends MyBaseListAdapter<Frd.Data> {
	private Context context;
	private List<Frd.Data> datas;

	public FrdListAdpt(Context context, List<Frd.Data> datas) {
		super(context, datas);
	}

	@Override
	public View getView(Context context, int position, View convertView,
			List<Frd.Data> datas) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_frd_list, null);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.tv_nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			holder.tv_brife = (TextView) convertView.findViewById(R.id.tv_brife);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.ll_sex = (LinearLayout) convertView.findViewById(R.id.ll_sex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Frd.Data data = datas.get(position);
		// A non-empty avatar URL is loaded through the shared BitmapUtils; otherwise the
		// placeholder avatar is set, which also replaces any image left on a recycled row.
		if (!TextUtils.isEmpty(data.getAvatar())) {
			BitmapUtilsHelper.getBitmapUtil().display(holder.iv_avatar,
					data.getAvatar());
		} else {
			holder.iv_avatar.setImageResource(R.drawable.list_zhan_touxiang_3x);
		}
		// Sex 0 selects one icon and, further down, the badge color #FE8C82; any other value
		// selects the other icon and #47BBA8.
		holder.iv_sex.setImageResource(data.getSex() == 0 ? R.drawable.list_icon_nvw2x : R.drawable.list_icon_nan_w2x);
		holder.tv_nickname.setText(data.getNickname());
		// An empty or null brief is replaced by the fixed text "暂无简介".
		holder.tv_brife.setText(TextUtils.isEmpty(data.getBrief())?"暂无简介":data.getBrief());
		// Concatenating with "" makes the argument a String, so the CharSequence overload of
		// setText is used.
		holder.tv_age.setText(data.getAge()+"");
		String color;
		if(data.getSex()==0){
			color = "#FE8C82";
		}else{
			color = "#47BBA8";
		}
		// The same parsed color is passed as both color arguments of
		// DrawableUtil.getGradientDrawable, with 4 between them.
		holder.ll_sex.setBackgroundDrawable(DrawableUtil.getGradientDrawable(Color.parseColor(color), 4, Color.parseColor(color)));
		return convertView;
	}

	static class ViewHolder {
		private ImageView iv_avatar;
		private ImageView iv_sex;
		private TextView tv_nickname;
		private TextView tv_brife;
		private TextView tv_age;
		private LinearLayout ll_sex;
	}

}
