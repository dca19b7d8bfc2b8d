/*
 * Fills a home-screen grid where each cell has an icon loaded from a URL and a name. The
 * constructor initialises the shared Universal Image Loader and builds one set of display options
 * that every cell reuses.
 */
package com.lordavio.fangcheng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.bean.GvItem;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<GvItem> gvItemList;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public GridViewAdapter(Context mContext, List<GvItem> gvItemList) {
		this.mContext = mContext;
		this.gvItemList = gvItemList;
		// Universal Image Loader keeps its first configuration, so this call only takes effect if
		// nothing has initialised the singleton before.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		// Loading, an empty URI and a failed load all show the same placeholder; decoded images
		// are cached in memory and on disk in ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder_item)
				.showImageForEmptyUri(R.drawable.placeholder_item)
				.showImageOnFail(R.drawable.placeholder_item)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.cacheOnDisk(true).considerExifParams(true)
				.build();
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
					R.layout.gv_home_item, null);
			viewHolder.ivGvIcon = (ImageView) convertView
					.findViewById(R.id.img_name);
			viewHolder.tvGvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GvItem gvItem = gvItemList.get(position);
		// Called on every bind, recycled cells included, so the loading placeholder covers the old
		// icon until the new one arrives.
		ImageLoader.getInstance().displayImage(gvItem.getIcon(),
				viewHolder.ivGvIcon, options);
		viewHolder.tvGvName.setText(gvItem.getName());

		return convertView;
	}

	static class ViewHolder {
		ImageView ivGvIcon;
		TextView tvGvName;
	}

}
