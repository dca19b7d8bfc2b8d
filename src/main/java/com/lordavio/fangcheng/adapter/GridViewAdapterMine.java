/*
 * Feeds a grid of fixed entries from two parallel static arrays, one of labels and one of drawable
 * ids, where the same index picks one from each. getCount follows the icon array, so a new entry
 * needs a label and an icon at the same position in both arrays. getView inflates the row layout
 * only when no recycled view is offered, and keeps its image and text views in a ViewHolder stored
 * as the view's tag.
 */
package com.lordavio.fangcheng.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavio.fangcheng.R;

/**
 * @function  我的模块内网格视图的适配器
 */
public class GridViewAdapterMine extends BaseAdapter{
	
	private Context mContext;
	/**
	 * Must be at least as long as gvItemList, because getView reads names[position] for every
	 * position from 0 up to getCount minus one; both arrays now hold 14 entries.
	 */
	private static String[] names=new String[]{"我的喜欢","我的收藏","我的店铺","我的发帖","我的评论",
		    "我的优惠券","签到","开通店铺","优惠券验证","关注","粉丝","黑名单","积分商城","消息通知"
	};
	private static int[] gvItemList =  new int[]{ 
        R.drawable.me_like,R.drawable.me_collect,R.drawable.me_shop,R.drawable.me_post,R.drawable.me_comment,
        R.drawable.me_discount,R.drawable.icon_sign_3x,R.drawable.icon_openshop,R.drawable.me_discount_confirm,
        R.drawable.icon_guanzhu_2x,R.drawable.icon_fensi_2x,R.drawable.icon_heimingdan_2x,R.drawable.cell_icon_jifenshangcheng3x,
        R.drawable.cell_icon_tongzh3x
        }; 

	public GridViewAdapterMine(Context mContext) {
		super();
		Log.i("tag", getClass().getSimpleName());
		this.mContext = mContext;
	}
	

	@Override
	public int getCount() {
		return gvItemList.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed drawable id for the position, not the label.
		return gvItemList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//将XML 文件中的组合项布局实例化一个view
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gv_home_item, null);
			viewHolder.ivGvIcon=(ImageView) convertView.findViewById(R.id.img_name);
			viewHolder.tvGvName=(TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		}else{
			// A recycled view already carries its ViewHolder, so no findViewById lookups are
			// repeated here.
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// 设置每项的值
		viewHolder.ivGvIcon.setImageResource(gvItemList[position]);
		viewHolder.tvGvName.setText(names[position]);
		return convertView;
	}

	// 减少findViewById的次数，方便快速读取
	static class ViewHolder {
		ImageView ivGvIcon;
		TextView tvGvName;
	}

}
