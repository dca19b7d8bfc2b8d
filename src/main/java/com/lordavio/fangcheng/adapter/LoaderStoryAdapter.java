/*
 * Binds a paged, refreshable list of story items to a reusable row showing an avatar, up to three
 * attachment thumbnails and several text fields. The base adapter gets the request service and
 * supplies items through getItem, which getView casts to HomeSubLvItemNew. Avatars load through a
 * per-row ImageDownloadTask, and thumbnails load through a shared BitmapUtils instance after a
 * placeholder is set. Tapping the avatar or nickname opens a personal detail screen for the item's
 * mid. Tapping a thumbnail opens an image pager at that picture's index.
 */
package com.lordavio.fangcheng.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.refresh.PageAndRefreshBaseAdapter;
import com.king.refresh.PageAndRefreshRequestService;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lordavio.fangcheng.PersonalDetailAty;
import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.ViewPagerActivity;
import com.lordavio.fangcheng.bean.HomeSubLvItemNew;
import com.lordavio.fangcheng.service.ImageDownloadTask;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;
import com.lordavio.fangcheng.utils.SPUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoaderStoryAdapter extends PageAndRefreshBaseAdapter {
	private static final String TAG = "LoaderStoryAdapter";

	/**
	 * Fetched once from BitmapUtilsHelper in the constructor and used only for the attachment
	 * thumbnails.
	 */
	private BitmapUtils bitmapUtils;

	/**
	 * Replaced with the bound item's attachment list on every getView call, so it reflects only
	 * the last position drawn.
	 */
	private List<String> piclist = new ArrayList<String>();

	/**
	 * Set to the tapped row's attachment list just before that list is put into the pager intent.
	 */
	private List<String> intentlist = new ArrayList<String>();

	private Context mcontext;
	private LayoutInflater mInflater;

	// 图片缓存组件
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private boolean mBusy = false;

	public LoaderStoryAdapter(Context context,
			PageAndRefreshRequestService service) {
		super(service);
		Log.i("tag", this.getClass().getSimpleName());
		this.mcontext = context;
		mInflater = LayoutInflater.from(context);

		// 初始化图片缓存
		imageLoader
				.init(ImageLoaderConfiguration.createDefault(this.mcontext));

		bitmapUtils = BitmapUtilsHelper.getBitmapUtil();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		final HomeSubLvItemNew gvItem = (HomeSubLvItemNew) getItem(position);

		// A new view is inflated and each child is looked up once and kept in a holder stored as
		// the view's tag, so a recycled view skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.lv_homesub_main_item_change, null);

			holder.ivGvIcon = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			String imgUrl = gvItem.getAvatar();
			holder.ivGvIcon.setTag(imgUrl);

			holder.tvGvName = (TextView) convertView
					.findViewById(R.id.tv_more_content);
			holder.iv_more_nickname = (TextView) convertView
					.findViewById(R.id.iv_more_nickname);
			holder.iv_date = (TextView) convertView.findViewById(R.id.iv_date);
			holder.bbs_id = (TextView) convertView.findViewById(R.id.bbs_id);
			holder.iv_more_count = (TextView) convertView
					.findViewById(R.id.iv_more_count);
			holder.iv_more_like = (TextView) convertView
					.findViewById(R.id.iv_more_like);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_content_msg);
			holder.ll_pic = (LinearLayout) convertView.findViewById(R.id.ll_pic);

			holder.iv_pic0 = (ImageView) convertView.findViewById(R.id.iv_pic0);

			// getAttachment() must not return null, because its size is read without a check. A
			// thumbnail is tagged with its URL only when that index exists and is non-empty; for
			// example, with two attachments iv_pic2 gets no tag here.
			if (gvItem.getAttachment().size() >= 1) {
				String imgUrl0 = gvItem.getAttachment().get(0);
				if (imgUrl0 != null && imgUrl0.length() > 0) {
					holder.iv_pic0.setTag(imgUrl0);
				}
			}

			holder.iv_pic1 = (ImageView) convertView.findViewById(R.id.iv_pic1);

			if (gvItem.getAttachment().size() >= 2) {
				String imgUrl1 = gvItem.getAttachment().get(1);
				if (imgUrl1 != null && imgUrl1.length() > 0) {
					holder.iv_pic1.setTag(imgUrl1);
				}
			}

			holder.iv_pic2 = (ImageView) convertView.findViewById(R.id.iv_pic2);
			if (gvItem.getAttachment().size() >= 3) {
				String imgUrl2 = gvItem.getAttachment().get(2);
				if (imgUrl2 != null && imgUrl2.length() > 0) {
					holder.iv_pic2.setTag(imgUrl2);
				}
			}

			holder.line = (TextView) convertView.findViewById(R.id.line);

			convertView.setTag(holder);
		} else {
			// A recycled view may still show the previous row's pictures, so every thumbnail is
			// reset to the placeholder and hidden along with the picture strip and divider. The
			// loop below re-shows only what this row has.
			holder = (ViewHolder) convertView.getTag();
			// 设置图片占位符
			holder.iv_pic0.setImageDrawable(mcontext.getResources()
					.getDrawable(R.drawable.placeholder_item));
			holder.iv_pic1.setImageDrawable(mcontext.getResources()
					.getDrawable(R.drawable.placeholder_item));
			holder.iv_pic2.setImageDrawable(mcontext.getResources()
					.getDrawable(R.drawable.placeholder_item));

			holder.iv_pic0.setVisibility(View.GONE);
			holder.iv_pic1.setVisibility(View.GONE);
			holder.iv_pic2.setVisibility(View.GONE);
			holder.ll_pic.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		}

		// Cancels the avatar download started when this view was bound to an earlier row, so that
		// result does not land on an avatar now showing a different item.
		if (holder.imgtask != null) {
			holder.imgtask.cancel(true);
		}
		Log.i(TAG, "判断是否加载网络图片.............................");
		// The placeholder is used when the picSwitch preference is true or the item has no avatar
		// URL. Otherwise a new task is stored in the holder so the next rebind of this view can
		// cancel it.
		if (SPUtil.getBooleanValue(mcontext, "picSwitch") == true
				|| gvItem.getAvatar() == null
				|| gvItem.getAvatar().length() <= 0) {// 流量模式
			Log.i(TAG, "加载默认图片.............................");
			holder.ivGvIcon.setImageDrawable(mcontext.getResources()
					.getDrawable(R.drawable.placeholder_item));// 默认图片etc

		} else {
			holder.imgtask = new ImageDownloadTask(mcontext);
			holder.imgtask.execute(gvItem.getAvatar(), holder.ivGvIcon);
		}

		// Only indices 0 to 2 have views. With two attachments, the strip, iv_pic0 and iv_pic1 are
		// made visible and iv_pic2 is not. With five, entries 3 and 4 are ignored. A null or empty
		// URL at an index leaves that slot hidden.
		this.piclist = gvItem.getAttachment();
		if (this.piclist.size() >= 1) {
			holder.ll_pic.setVisibility(View.VISIBLE);
			for (int d = 0; d < this.piclist.size(); d++) {
				if (d == 0) {
					if (this.piclist.get(0) != null
							&& this.piclist.get(0).length() > 0) {
						holder.iv_pic0.setVisibility(View.VISIBLE);
						holder.iv_pic0.setImageDrawable(mcontext.getResources()
								.getDrawable(R.drawable.placeholder_item));// 默认图片etc
						bitmapUtils.display(holder.iv_pic0, this.piclist.get(0));
					}
				} else if (d == 1) {
					if (this.piclist.get(1) != null
							&& this.piclist.get(1).length() > 0) {
						holder.iv_pic1.setVisibility(View.VISIBLE);
						holder.iv_pic1.setImageDrawable(mcontext.getResources()
								.getDrawable(R.drawable.placeholder_item));// 默认图片etc
						bitmapUtils.display(holder.iv_pic1, this.piclist.get(1));
					}
				} else if (d == 2) {
					if (this.piclist.get(2) != null
							&& this.piclist.get(2).length() > 0) {
						holder.iv_pic2.setVisibility(View.VISIBLE);
						holder.iv_pic2.setImageDrawable(mcontext.getResources()
								.getDrawable(R.drawable.placeholder_item));// 默认图片etc
						bitmapUtils.display(holder.iv_pic2, this.piclist.get(2));
					}
				}
			}
		}

		holder.tvGvName.setText(gvItem.getTitle());
		holder.iv_more_nickname.setText(gvItem.getNickname());
		holder.iv_date.setText(gvItem.getDate());
		// Numbers go through String.valueOf because setText with an int is read as a string
		// resource id.
		holder.bbs_id.setText(String.valueOf(gvItem.getId()));
		holder.iv_more_count.setText(String.valueOf(gvItem.getCount()));
		holder.iv_more_like.setText(String.valueOf(gvItem.getLike()));
		holder.content.setText(gvItem.getContent());

		// The listener captures this row's item, so rebinding a recycled view replaces it with the
		// new row's target.
		holder.ivGvIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enterPersonalDetail(gvItem.getMid());
			}
		});

		holder.iv_more_nickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterPersonalDetail(gvItem.getMid());
			}
		});

		// After binding, each thumbnail's tag holds the row position, replacing any URL tag set
		// when the view was created.
		holder.iv_pic0.setTag(position);
		holder.iv_pic1.setTag(position);
		holder.iv_pic2.setTag(position);
		// Starts the pager with the whole attachment list as a Serializable extra, "item" set to
		// this picture's index 0 and "isbbs_item" set to 1. The cast needs the list returned by
		// getAttachment to be Serializable, such as an ArrayList.
		holder.iv_pic0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intentlist = gvItem.getAttachment();
				Intent intent = new Intent(mcontext, ViewPagerActivity.class);
				intent.putExtra("piclist", (Serializable) intentlist);
				Bundle bundle = new Bundle();
				bundle.putInt("item", 0);
				bundle.putInt("isbbs_item", 1);
				intent.putExtras(bundle);
				mcontext.startActivity(intent);
			}
		});

		// Same as the first thumbnail, but opens the pager at index 1.
		holder.iv_pic1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intentlist = gvItem.getAttachment();
				Intent intent = new Intent(mcontext, ViewPagerActivity.class);
				intent.putExtra("piclist", (Serializable) intentlist);
				Bundle bundle = new Bundle();
				bundle.putInt("item", 1);
				bundle.putInt("isbbs_item", 1);
				intent.putExtras(bundle);
				mcontext.startActivity(intent);
			}
		});

		// Same as the first thumbnail, but opens the pager at index 2.
		holder.iv_pic2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intentlist = gvItem.getAttachment();
				Intent intent = new Intent(mcontext, ViewPagerActivity.class);
				intent.putExtra("piclist", (Serializable) intentlist);
				Bundle bundle = new Bundle();
				bundle.putInt("item", 2);
				bundle.putInt("isbbs_item", 1);
				intent.putExtras(bundle);
				mcontext.startActivity(intent);
			}
		});

		return convertView;
	}

	// 进入个人详情
	private void enterPersonalDetail(int uid) {
		// The context given to the constructor must be an Activity, or this cast throws
		// ClassCastException when the avatar or nickname is tapped.
		PersonalDetailAty.startPersonalDetailAty((Activity) mcontext, uid);
	}

	/**
	 * Holds the child views of one inflated row plus the avatar download currently bound to it.
	 */
	private static class ViewHolder {

		ImageView ivGvIcon;

		ImageView iv_pic0;

		ImageView iv_pic1;

		ImageView iv_pic2;

		TextView tvGvName;

		TextView iv_more_nickname;

		TextView bbs_id;

		TextView iv_date;

		TextView iv_more_count;

		TextView iv_more_like;

		TextView content;

		LinearLayout ll_pic;

		TextView line;

		/**
		 * The last avatar download started for this view; getView cancels it before starting
		 * another.
		 */
		ImageDownloadTask imgtask;

	}

	public void   setFlagBusy(boolean b){
		this.mBusy = b;
	}
}
