/*
 * Feeds a ListView with HomeSubLvItemNew posts drawn with lv_homesub_main_item_change: avatar,
 * title, nickname, date, count, like count and up to three attachment thumbnails. getView recycles
 * rows through a ViewHolder and loads the avatar and thumbnails with BitmapUtils unless the
 * "picSwitch" preference is true. It shows as many thumbnail slots as the item has non-empty
 * attachment URLs, at most three. Tapping a thumbnail starts ViewPagerActivity with the item's
 * attachment list and the slot index. piclist, attachments and intentlist are adapter fields
 * shared by all rows, so they hold only the row bound or clicked last.
 */
package com.lordavio.fangcheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.ViewPagerActivity;
import com.lordavio.fangcheng.bean.HomeSubLvItemNew;
import com.lordavio.fangcheng.bean.HomeSubLvItemc;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;
import com.lordavio.fangcheng.utils.SPUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LVAdapterHomeSubNew extends BaseAdapter {
	private static final String TAG = "LVAdapterHomeSub";
	private List<HomeSubLvItemNew> gvItemList;
	private android.content.Context mContext;

	/**
	 * Non-empty attachment URLs of the row being bound; getView clears and refills it on each call
	 * that has attachments.
	 */
	private List<String> piclist = new ArrayList<String>();
	private boolean isshow = false;
	private BitmapUtils bitmapUtils;
	/**
	 * Reassigned to the clicked item's attachment list just before ViewPagerActivity is started.
	 */
	private List<String> intentlist = new ArrayList<String>();
	/**
	 * Holds the same list object the current item returns from getAttachment(), not a copy.
	 */
	private List<String> attachments = new ArrayList<String>();
	private List<HomeSubLvItemc> plist = new ArrayList<HomeSubLvItemc>();
	private List<HomeSubLvItemc> commentlist = new ArrayList<HomeSubLvItemc>();

	// 声明ImageLoader对象
	public ImageLoader imageLoader = ImageLoader.getInstance();

	public LVAdapterHomeSubNew(android.content.Context context,
			List<HomeSubLvItemNew> list) {
		Log.i("tag", getClass().getSimpleName());
		mContext = context;
		gvItemList = list;
		bitmapUtils = BitmapUtilsHelper.getBitmapUtil();
		/**
		 * 初始化图片的加载
		 */
		imageLoader.init(ImageLoaderConfiguration.createDefault(context)); // 创建默认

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Fetched before the inflate branch because that branch reads the item's avatar and
		// attachment URLs to tag the new views.
		final HomeSubLvItemNew gvItem = gvItemList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.lv_homesub_main_item_change, null);
			viewHolder.ivGvIcon = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			
			// This tag is set only when the row view is first inflated; the avatar load below
			// reads gvItem.getAvatar() directly instead.
			String imgUrl = gvItem.getAvatar();
			viewHolder.ivGvIcon.setTag(imgUrl);
			viewHolder.tvGvName = (TextView) convertView
					.findViewById(R.id.tv_more_content);
			viewHolder.iv_more_nickname = (TextView) convertView
					.findViewById(R.id.iv_more_nickname);
			viewHolder.iv_date = (TextView) convertView
					.findViewById(R.id.iv_date);
			viewHolder.iv_more_count = (TextView) convertView
					.findViewById(R.id.iv_more_count);
			viewHolder.iv_more_like = (TextView) convertView
					.findViewById(R.id.iv_more_like);
			viewHolder.ll_pic = (LinearLayout) convertView
					.findViewById(R.id.ll_pic);
			viewHolder.iv_pic0 = (ImageView) convertView
					.findViewById(R.id.iv_pic0);
			
			// getAttachment() is used without a null check, so each item must return a list; the
			// size guards keep get(0), get(1) and get(2) in range.
			if (gvItem.getAttachment().size() >= 1) {
				String imgUrl0 = gvItem.getAttachment().get(0);
				if(imgUrl0 != null && imgUrl0.length() > 0){
					viewHolder.iv_pic0.setTag(imgUrl0);
				}
			}
			viewHolder.iv_pic1 = (ImageView) convertView
					.findViewById(R.id.iv_pic1);
			if (gvItem.getAttachment().size() >= 2) {
				String imgUrl1 = gvItem.getAttachment().get(1);
				if(imgUrl1 != null && imgUrl1.length() > 0){
					viewHolder.iv_pic1.setTag(imgUrl1);
				}
			}
			viewHolder.iv_pic2 = (ImageView) convertView
					.findViewById(R.id.iv_pic2);
			if (gvItem.getAttachment().size() >= 3) {
				String imgUrl2 = gvItem.getAttachment().get(2);
				if(imgUrl2 != null && imgUrl2.length() > 0){
					viewHolder.iv_pic2.setTag(imgUrl2);
				}
			}
			viewHolder.line = (TextView) convertView.findViewById(R.id.line);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		/**
		 * 执行加载本地图片的操作
		 */
		Log.i(TAG, "判断是否加载网络图片.............................");
		// Placeholder when picSwitch is true or the avatar URL is null or empty; the null test
		// runs first so length() never sees null.
		if (SPUtil.getBooleanValue(mContext, "picSwitch")
				|| (gvItem.getAvatar() == null)
				|| (gvItem.getAvatar().length() <= 0)) { // 本地加载 那么则加载默认图片
			Log.i(TAG, "加载默认图片.............................");
			viewHolder.ivGvIcon.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.placeholder_item));
		} else {
			BitmapUtilsHelper.getBitmapUtil().display(viewHolder.ivGvIcon,
					gvItem.getAvatar());
		}

		attachments = gvItem.getAttachment();
		// Thumbnails are filled only when there is at least one attachment. ll_pic and the three
		// image views are hidden first, so a recycled row shows only this item's slots.
		viewHolder.ll_pic.setVisibility(View.GONE);
		viewHolder.iv_pic0.setVisibility(View.GONE);
		viewHolder.iv_pic1.setVisibility(View.GONE);
		viewHolder.iv_pic2.setVisibility(View.GONE);
		// Example: attachments ["a", "", "b", "c"] give piclist ["a", "b", "c"] and all three
		// slots are shown; ["a", ""] shows only iv_pic0. An empty list leaves the strip hidden.
		if (attachments.size() >= 1) {
			viewHolder.ll_pic.setVisibility(View.VISIBLE);
			// only this row's pictures
			piclist.clear();
			for (int b = 0; b < attachments.size(); b++) {
				String item = attachments.get(b);
				// "".equals(null) is false, so a null entry reaches the second test and is dropped
				// without throwing.
				if (!"".equals(item) && item != null) {
					piclist.add(item);
				}
			}
			
			// Only indices 0 to 2 have a slot, so URLs after the third are not shown in the row;
			// the click handlers still pass the item's whole list to the viewer.
			for (int d = 0; d < piclist.size(); d++) {
				Log.i("tag", "----------------------");
				if (d == 0) {
					viewHolder.iv_pic0.setVisibility(View.VISIBLE);
					// The placeholder is set first, so a recycled view never keeps the previous
					// row's picture while the new one loads, or at all when picSwitch is on.
					viewHolder.iv_pic0
							.setImageResource(R.drawable.placeholder_item);
					if (!SPUtil.getBooleanValue(mContext, "picSwitch")) {
						bitmapUtils.display(viewHolder.iv_pic0, piclist.get(0));
					}
				} else if (d == 1) {
					viewHolder.iv_pic1.setVisibility(View.VISIBLE);
					viewHolder.iv_pic1
							.setImageResource(R.drawable.placeholder_item);
					if (!SPUtil.getBooleanValue(mContext, "picSwitch")) {
						bitmapUtils.display(viewHolder.iv_pic1, piclist.get(1));
					}
				} else if (d == 2) {
					viewHolder.iv_pic2.setVisibility(View.VISIBLE);
					viewHolder.iv_pic2
							.setImageResource(R.drawable.placeholder_item);
					if (!SPUtil.getBooleanValue(mContext, "picSwitch")) {
						bitmapUtils.display(viewHolder.iv_pic2, piclist.get(2));
					}
				}
			}
		}
		viewHolder.tvGvName.setText(gvItem.getTitle());
		viewHolder.iv_more_nickname.setText(gvItem.getNickname());
		viewHolder.iv_date.setText((gvItem.getDate()));
		viewHolder.iv_more_count.setText((gvItem.getCount() + ""));
		viewHolder.iv_more_like.setText((gvItem.getLike() + ""));
		System.out.println("设置点击事件");
		// These position tags replace the URL tags set at inflation; the click listeners ignore
		// the tags and use the captured final position.
		viewHolder.iv_pic0.setTag(position);
		viewHolder.iv_pic1.setTag(position);
		viewHolder.iv_pic2.setTag(position);
		viewHolder.iv_pic0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The list is passed as a Serializable extra, which works only if the list
				// returned by getAttachment() is serializable, as ArrayList is. The bundle adds
				// the slot index under "item" and 1 under "isbbs_item".
				intentlist = gvItemList.get(position).getAttachment();
				Intent intent = new Intent(mContext, ViewPagerActivity.class);
				intent.putExtra("piclist", (Serializable) intentlist);
				Bundle bundle = new Bundle();
				bundle.putInt("item", 0);
				bundle.putInt("isbbs_item", 1);
				intent.putExtras(bundle);
				mContext.startActivity(intent);

			}
		});

		// Same launch as iv_pic0, but with slot index 1.
		viewHolder.iv_pic1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				intentlist = gvItemList.get(position).getAttachment();
				Intent intent = new Intent(mContext, ViewPagerActivity.class);
				intent.putExtra("piclist", (Serializable) intentlist);
				Bundle bundle = new Bundle();
				bundle.putInt("item", 1);
				bundle.putInt("isbbs_item", 1);
				intent.putExtras(bundle);
				mContext.startActivity(intent);

			}
		});
		// Same launch as iv_pic0, but with slot index 2.
		viewHolder.iv_pic2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				intentlist = gvItemList.get(position).getAttachment();
				Intent intent = new Intent(mContext, ViewPagerActivity.class);
				intent.putExtra("piclist", (Serializable) intentlist);
				Bundle bundle = new Bundle();
				bundle.putInt("item", 2);
				bundle.putInt("isbbs_item", 1);
				intent.putExtras(bundle);
				mContext.startActivity(intent);

			}
		});

		return convertView;
	}

	/**
	 * Kept in each row view's tag; getView assigns the image views, the text views used for post
	 * fields and line, and gives the three thumbnails new click listeners on every bind.
	 */
	static class ViewHolder {
		ImageView ivGvIcon;
		TextView tvGvName;
		TextView iv_more_nickname;
		TextView iv_date;
		TextView iv_more_count;
		TextView iv_more_like;
		LinearLayout ll_pic;
		ImageView iv_pic0;
		ImageView iv_pic1;
		ImageView iv_pic2;
		TextView tv_p_nickname0;
		TextView tv_p_content0;
		TextView tv_p_nickname1;
		TextView tv_p_content1;
		TextView tv_p_nickname2;
		TextView tv_p_content2;
		TextView line;
	}

}
