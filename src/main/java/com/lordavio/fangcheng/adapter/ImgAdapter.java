/*
 * Shows each string in lists as one image loaded through BitmapUtilsHelper, or a placeholder when
 * the string is empty. Views are plain ImageViews made in code and reused through convertView.
 */
package com.lordavio.fangcheng.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;

import java.util.ArrayList;

/**
 * 横向图片条：每项一张网络图片
 */
public class ImgAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> lists;

	public ImgAdapter(Context context, ArrayList<String> lists) {
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every view this adapter returns is an ImageView, so a recycled convertView can be cast
		// directly.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The height is 90 dp converted to pixels; for example, density 2.0 gives 180 px. The
			// width fills the parent.
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) (90 * context.getResources().getDisplayMetrics().density)));
		}
		String path = lists.get(position);
		// A null or empty path sets the placeholder explicitly, so a recycled view doesn't keep
		// its previous image.
		if (TextUtils.isEmpty(path)) {
			imageView.setImageResource(R.drawable.placeholder_item);
		} else {
			BitmapUtilsHelper.getBitmapUtil().display(imageView, path);
		}
		return imageView;
	}
}
