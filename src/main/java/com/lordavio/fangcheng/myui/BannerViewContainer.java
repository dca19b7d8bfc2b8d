/*
 * Stacks an auto-scrolling ImgScroll pager under a bottom bar that holds a single-line title and a
 * row of dots. setData builds one clickable ImageView per image URL and hands them to
 * ImgScroll.start with the dot layout and a 4000 ms period. It fills the title for page 0 itself.
 * Later page changes come back from ImgScroll through the change listener, together with the title
 * TextView, so the caller writes the text. Both listeners are called without checks, so they must
 * be set before setData runs.
 */
package com.lordavio.fangcheng.myui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页幻灯：自动轮播的图片，底部一条半透明栏显示当前页的标题和圆点。
 * 翻页时把标题栏交给OnContainerItemChangeListener填文字，点图片回调OnContainerItemClickListener
 */
public class BannerViewContainer extends FrameLayout {
	private ImgScroll imgScroll;
	private TextView tv_title;
	private LinearLayout ll_oval;
	private OnContainerItemChangeListener onContainerItemChangeListener;
	private OnContainerItemClickListener onContainerItemClickListener;

	public BannerViewContainer(Context context) {
		super(context);
		initView(context);
	}

	public BannerViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 5 dp converted to pixels; the bar uses it for vertical padding and twice it for
		// horizontal padding.
		int pad = (int) (5 * getResources().getDisplayMetrics().density);
		imgScroll = new ImgScroll(context);
		addView(imgScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 底部标题栏
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0x66000000);
		bar.setPadding(pad * 2, pad, pad * 2, pad);
		tv_title = new TextView(context);
		tv_title.setTextColor(Color.WHITE);
		tv_title.setSingleLine(true);
		tv_title.setEllipsize(TextUtils.TruncateAt.END);
		// Width 0 with weight 1 gives the title all the space left of the dots, so a long title is
		// cut with an ellipsis instead of pushing the dots off the bar.
		bar.addView(tv_title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		ll_oval = new LinearLayout(context);
		bar.addView(ll_oval, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// ImgScroll keeps its own page listener for the dots and relays to this one after updating
		// them.
		imgScroll.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onContainerItemChangeListener.onContainerItemChanged(tv_title, position);
			}
		});
	}

	/**
	 * 设置幻灯图片地址，每个地址一页
	 */
	public void setData(ArrayList<String> imgs) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < imgs.size(); i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			BitmapUtilsHelper.getBitmapUtil().display(imageView, imgs.get(i));
			// Captured per image so each click reports that image's own index.
			final int position = i;
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onContainerItemClickListener.onContainerItemClicked(position);
				}
			});
			views.add(imageView);
		}
		// The context is cast to Activity, so this view must be created with an Activity context.
		// Each dot is inflated from ad_bottom_item, and its ad_item_v child gets dot_focused or
		// dot_normal.
		imgScroll.start((Activity) getContext(), views, 4000, ll_oval, R.layout.ad_bottom_item,
				R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
		// 第一页不会触发翻页回调，这里先填上它的标题
		if (imgs.size() > 0) {
			onContainerItemChangeListener.onContainerItemChanged(tv_title, 0);
		}
	}

	public void setOnContainerItemChangeListener(OnContainerItemChangeListener listener) {
		onContainerItemChangeListener = listener;
	}

	public void setOnContainerItemClickListener(OnContainerItemClickListener listener) {
		onContainerItemClickListener = listener;
	}

	public interface OnContainerItemChangeListener {
		void onContainerItemChanged(TextView bannerView, int position);
	}

	public interface OnContainerItemClickListener {
		void onContainerItemClicked(int position);
	}
}
