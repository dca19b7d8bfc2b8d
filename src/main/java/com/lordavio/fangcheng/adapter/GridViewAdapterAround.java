/*
 * Fills a grid of nearby items, each cell with a cycling background, a name and an icon downloaded
 * by ImageDownloadTask. A cell's download task lives in its ViewHolder, so rebinding a recycled
 * cell cancels the old task before starting one for the new item. When the "picSwitch" preference
 * is true, no icon is downloaded and every cell shows the placeholder.
 */
package com.lordavio.fangcheng.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.GvItemAround;
import com.lordavio.fangcheng.service.ImageDownloadTask;
import com.lordavio.fangcheng.utils.SPUtil;

import java.util.List;

public class GridViewAdapterAround extends BaseAdapter {

	private Context mContext;
	private List<GvItemAround> gvItemList;
	private static final String TAG = "GridViewAdapter";
	/**背景图 */
	private static int[] bgItemList = new int[]{R.drawable.around_item_1,
												R.drawable.around_item_2,
												R.drawable.around_item_3,
												R.drawable.around_item_4, 
												R.drawable.around_item_5,
												R.drawable.around_item_6};
	public ImageLoader imageLoader = ImageLoader.getInstance();

	public GridViewAdapterAround(Context mContext, List<GvItemAround> gvItemList) {
		this.mContext = mContext;
		this.gvItemList = gvItemList;

		Log.i("tag", this.getClass().getSimpleName());
		// Initialises the shared Universal Image Loader with defaults, although icons here are
		// fetched by ImageDownloadTask rather than through imageLoader.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gv_around_item, null);
			viewHolder.fl_item = (RelativeLayout) convertView.findViewById(R.id.fl_item);
			viewHolder.ivGvIcon = (ImageView) convertView
					.findViewById(R.id.img_name);
			viewHolder.tvGvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GvItemAround gvItem = gvItemList.get(position);
		// Cancels the download started for this view's previous item, so its result does not land
		// on the recycled cell.
		if (viewHolder.imgtask != null) {
			viewHolder.imgtask.cancel(true);
		}
		Log.i(TAG, "判断是否加载网络图片.............................");
		// The placeholder is used when picSwitch is true or the icon URL is null or empty; only
		// otherwise does a new download start.
		if (SPUtil.getBooleanValue(mContext, "picSwitch")
				|| (gvItem.getIcon() == null) || gvItem.getIcon().length() <= 0) {
			viewHolder.ivGvIcon.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.placeholder_item));
		} else {
			viewHolder.imgtask = new ImageDownloadTask(mContext);
			viewHolder.imgtask.execute(gvItem.getIcon(), viewHolder.ivGvIcon);
		}
		viewHolder.tvGvName.setText(gvItem.getName());
		// Adding 1 shifts the cycle through the six backgrounds by one: position 0 uses index 1
		// (around_item_2), position 4 uses index 5, and position 5 wraps to index 0.
		int bgIndex = (position + 1) % bgItemList.length;
		viewHolder.fl_item.setBackgroundResource(bgItemList[bgIndex]);

		return convertView;
	}

	static class ViewHolder {
		RelativeLayout fl_item;
		ImageView ivGvIcon;
		TextView tvGvName;
		/**
		 * The download started for the item this view last showed; it is left unchanged when the
		 * placeholder path is taken.
		 */
		ImageDownloadTask imgtask;
	}

}
