/*
 * Shows goods in a grid. Each cell has a name, a current price and a struck-through original
 * price, both followed by 元. Cells reuse convertView, with a ViewHolder held in its tag.
 */
package com.lordavio.fangcheng.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.GoodsBean;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list, but the constructor replaces it with the caller's list, so later
	 * changes to that list appear after notifyDataSetChanged.
	 */
	private List<GoodsBean> list = new ArrayList<GoodsBean>();

	private Context context;

	public GoodsAdapter(Context context, List<GoodsBean> list) {
		super();
		this.context = context;
		this.list = list;
	}

	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.goods_gv_item, null);
			viewHolder.ivGvIcon = (ImageView) convertView
					.findViewById(R.id.iv_more_icon);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_n_price = (TextView) convertView
					.findViewById(R.id.tv_n_price);
			viewHolder.tv_o_price = (TextView) convertView
					.findViewById(R.id.tv_o_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GoodsBean goodbean = list.get(position);
		viewHolder.tv_name.setText(goodbean.getName());
		// Prefixing "" turns the price into a String, e.g. a price of 30 becomes "30元".
		viewHolder.tv_n_price.setText("" + goodbean.getN_price() + "元");
		String string = ""+goodbean.getO_price()+"元";
		SpannableString sp = new SpannableString(string);
		// The span runs from 0 to the full length, so the whole original price, suffix included,
		// is struck through; e.g. "30元" is spanned over 0 to 3.
		sp.setSpan(new StrikethroughSpan(), 0, string.length(),
		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.tv_o_price.setText(sp);

		return convertView;
	}

	class ViewHolder {
		ImageView ivGvIcon;
		TextView tv_name;
		TextView tv_n_price;
		TextView tv_o_price;
		TextView tv_brief;

	}
}
