/*
 * Renders each LianMenaListBean as one item_lianmeng_shop row: the logo is loaded from getImg, and
 * the title and address are set as text. MyBaseListAdapter supplies the count, the items and the
 * data list.
 */
package com.lordavio.fangcheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.LianMenaListBean;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;

import java.util.List;

/**
 * 商家联盟列表：图片、名称、地址
 */
public class MoLianmengShopListAdapter extends MyBaseListAdapter<LianMenaListBean> {

	public MoLianmengShopListAdapter(Context context, List<LianMenaListBean> datas) {
		super(context, datas);
	}

	@Override
	public View getView(Context context, int position, View convertView, List<LianMenaListBean> datas) {
		// Inflated only for new rows. On recycled rows the views are looked up again and all three
		// are overwritten, so no old content remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lianmeng_shop, null);
		}
		LianMenaListBean bean = datas.get(position);
		BitmapUtilsHelper.getBitmapUtil().display((ImageView) convertView.findViewById(R.id.iv_logo), bean.getImg());
		((TextView) convertView.findViewById(R.id.tv_title)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.tv_address)).setText(bean.getAddress());
		return convertView;
	}
}
