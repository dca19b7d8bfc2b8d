/*
 * Feeds a ListView with HomeSubLvItemNew rows, each showing an image, title, nickname, time and
 * count. getView inflates lv_homesub_main_item only when no view is offered for reuse, and caches
 * the child views in a ViewHolder stored as the view's tag, so recycled rows skip findViewById.
 * The image is loaded by the shared BitmapUtilsHelper loader unless the "picSwitch" preference is
 * true or the item has no image URL; in those cases the placeholder drawable is set.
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
import com.lordavio.fangcheng.bean.HomeSubLvItemNew;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.List;

public class LVAdapterHomeSub extends BaseAdapter {
	private static final String TAG = "LVAdapterHomeSub";
	private List<HomeSubLvItemNew> gvItemList;
	private android.content.Context mContext;

	/**
	 * Shared singleton; the constructor initialises it with a default configuration, while rows in
	 * this class load their images through BitmapUtilsHelper.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();

	public LVAdapterHomeSub(android.content.Context context,
			List<HomeSubLvItemNew> list) {
		mContext = context;
		gvItemList = list;
		Log.i("tag", getClass().getSimpleName());

		/**
		 * 初始化图片的加载
		 */
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));	//创建默认
		
		

	}

	/**
	 * Reads the size from the caller's list on each call, so that list stays the data source and
	 * edits to it appear after notifyDataSetChanged.
	 */
	public int getCount() {
		return gvItemList.size();
	}

	public Object getItem(int position) {
		return gvItemList.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so an id follows the slot, not the item, when the list
		// changes.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// convertView is null only when the ListView has no view to recycle, so the holder is
		// built and attached here once per row view.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.lv_homesub_main_item, null);
			viewHolder.ivGvIcon = (ImageView) convertView
					.findViewById(R.id.iv_more_icon);
			viewHolder.tvGvName = (TextView) convertView
					.findViewById(R.id.tv_more_content);
			viewHolder.iv_more_nickname = (TextView) convertView
					.findViewById(R.id.iv_more_nickname);
			viewHolder.iv_more_time = (TextView) convertView
					.findViewById(R.id.iv_more_time);
			viewHolder.iv_more_count = (TextView) convertView
					.findViewById(R.id.iv_more_count);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		
		

		HomeSubLvItemNew gvItem = gvItemList.get(position);
		
		/**
		 * 执行加载本地图片的操作
		 */
        Log.i(TAG,"判断是否加载网络图片.............................");
		// Placeholder when the preference is true or the URL is null or empty; the null test runs
		// before length() so a null URL cannot throw. Setting a drawable in every branch also
		// clears any image left by the row this view showed before.
		if (SPUtil.getBooleanValue(mContext,"picSwitch")||(gvItem.getImg()==null)||(gvItem.getImg().length()<=0)) {	//本地加载 那么则加载默认图片
			Log.i(TAG,"加载默认图片.............................");
			viewHolder.ivGvIcon.setImageDrawable( mContext.getResources().getDrawable( R.drawable.placeholder_item ) ); 
		} else {
			BitmapUtilsHelper.getBitmapUtil().display( viewHolder.ivGvIcon,  gvItem.getImg());
		}
		

		viewHolder.tvGvName.setText(gvItem.getTitle());
		viewHolder.iv_more_nickname.setText(gvItem.getNickname());
		viewHolder.iv_more_time.setText( (gvItem.getTime()) );
		// Appending "" makes the count a String; an int passed to setText would be read as a
		// string resource id.
		viewHolder.iv_more_count.setText( ( gvItem.getCount() + "" ));

		return convertView;
	}
	/**
	 * Static, so holders keep no reference to the adapter; one instance lives in each inflated
	 * row's tag.
	 */
	static class ViewHolder {
		ImageView ivGvIcon;
		TextView tvGvName;
		TextView iv_more_nickname;
		TextView iv_more_time;
		TextView iv_more_count;
	}
	
	
}
