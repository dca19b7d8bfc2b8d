/*
 * Supplies rows for a list: each MoreLvItem in the given list becomes a view showing its name and
 * either a placeholder or an icon loaded from its URL. getCount, getItem and getView all read the
 * passed list directly, so changes to it appear the next time the list redraws. Row views are
 * reused through a ViewHolder stored as each view's tag.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.MoreLvItem;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.List;

/**
 * 定制列表Adapter
 */
public class LVAdapterMore extends BaseAdapter{
	private static final String TAG = "ListViewAdapterMore";
	private Context mContext;
	private List<MoreLvItem> gvItemList;
    /**
     * This is the shared ImageLoader singleton, which the constructor initializes with the default
     * configuration for this context.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
	
	public LVAdapterMore(Context mContext,List<MoreLvItem> gvItemList){
		this.mContext = mContext;
		this.gvItemList = gvItemList;
		Log.i("tag", this.getClass().getSimpleName());
		//初始化ImageLoader
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		
	}

	@Override
	public int getCount() {
		return gvItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return gvItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id only holds for the current order of the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			//创建子控件及其布局
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_more_main_item, null);
			viewHolder.ivGvIcon = (ImageView) convertView.findViewById(R.id.iv_more_icon);
			viewHolder.tvGvName = (TextView) convertView.findViewById(R.id.tv_more_name);
			convertView.setTag(viewHolder);
		}else{
			// A recycled row already carries its holder in its tag, so its child views are not
			// looked up again.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		//赋值操作
		MoreLvItem gvItem = gvItemList.get(position);
		Log.i(TAG, "判断是否加载网络图片.............................");
		// The placeholder is used when the stored "picSwitch" flag is true or the icon URL is null
		// or empty. Only otherwise is the URL handed to the bitmap helper. Both branches set the
		// image, which also replaces any image left from the row this view showed before.
		if(SPUtil.getBooleanValue(mContext,"picSwitch") || gvItem.getIcon() == null || gvItem.getIcon().length() <= 0){
			Log.i(TAG, "加载默认图片.............................");
			viewHolder.ivGvIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.placeholder_item));
		} else {
			BitmapUtilsHelper.getBitmapUtil().display(viewHolder.ivGvIcon, gvItem.getIcon());
		}
		viewHolder.tvGvName.setText(gvItem.getName());
		return convertView;
	}
	
	static class ViewHolder{
		ImageView ivGvIcon;
		TextView tvGvName;
	}

}
