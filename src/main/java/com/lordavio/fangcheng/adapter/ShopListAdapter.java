/*
 * Fills a reusable shop row from a list of Shop.Data, showing logo, name, brief, opening and
 * closing time, distance and favourite count, plus a button that dials the shop. MyBaseListAdapter
 * calls the getView override with the context, position and data list. Child views are cached in a
 * ViewHolder kept as the row tag, and dialing goes through a confirmation dialog before a call
 * intent is started.
 */
package com.lordavio.fangcheng.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.Shop;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.List;

public class ShopListAdapter extends MyBaseListAdapter<Shop.Data> {

	public ShopListAdapter(Context context, List<Shop.Data> datas) {
		super(context, datas);
		Log.i("tag", this.getClass().getSimpleName());
	}

	@Override
	public View getView(final Context mContext, final int position, View convertView,
			final List<Shop.Data> datas) {
		ViewHolder holder;
		// Children are looked up only when a view is first inflated; a recycled view reuses the
		// holder from its tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.lv_homesub_main_item_shop, null);

			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_brief = (TextView) convertView
					.findViewById(R.id.tv_brief);
			holder.tv_opentime = (TextView) convertView
					.findViewById(R.id.tv_opentime);
			holder.tv_closetime = (TextView) convertView
					.findViewById(R.id.tv_closetime);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tv_count = (TextView) convertView
					.findViewById(R.id.tv_count);
			holder.ib_call = (ImageButton) convertView
					.findViewById(R.id.ib_call);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Shop.Data data = datas.get(position);
		// The logo loads from the network only when the picSwitch preference is false and the logo
		// URL is non-empty. Otherwise the placeholder is set, which also clears a logo left on a
		// recycled view.
		if (SPUtil.getBooleanValue(mContext, "picSwitch") == false
				&& data.getLogo() != null && data.getLogo().length() > 0) {
			BitmapUtilsHelper.getBitmapUtil().display(holder.iv_logo,
					data.getLogo());
		} else {
			holder.iv_logo.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.placeholder_item));// 默认图片etc

		}
		holder.tv_name.setText(data.getName());
		holder.tv_brief.setText(data.getBrief());
		holder.tv_opentime.setText(data.getOpentime());
		holder.tv_closetime.setText(data.getClosetime());
		holder.tv_distance.setText(data.getDistance());
		// For example, a count of 12 is shown as "收藏12次".
		holder.tv_count.setText("收藏" + data.getCount() + "次");
		holder.ib_call.setTag(position);
		// The listener captures position and datas, so the phone number is read from the list at
		// tap time, not at bind time.
		holder.ib_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				call(position);
			}

			private void call(int position) {
				final String phone = datas.get(position).getTelephone();
				//显示提示框
				new AlertDialog.Builder(mContext).setTitle("温馨提示")
						.setMessage("亲！您确定要拨打电话" + phone + "吗？").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent();
										// ACTION_CALL dials at once without opening the dialer and
										// needs the CALL_PHONE permission; the dialog above is the
										// only confirmation step.
										intent.setAction("android.intent.action.CALL");
										intent.setData(Uri.parse("tel:"
												+ phone));
										mContext.startActivity(intent);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling only closes the dialog, and nothing is dialed.
								dialog.dismiss();
								
							}
						}).show();
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's child views so rebinding avoids repeated findViewById calls.
	 */
	static class ViewHolder {
		ImageView iv_logo;
		TextView tv_name;

		TextView tv_brief;
		TextView tv_opentime;
		TextView tv_closetime;
		TextView tv_distance;
		TextView tv_count;
		ImageButton ib_call;
	}

}
