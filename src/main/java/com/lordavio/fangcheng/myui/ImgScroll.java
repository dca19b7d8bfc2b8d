/*
 * A ViewPager that shows a fixed list of Views and advances one page every period ms, wrapping
 * from the last page to the first, while highlighting one dot per page in a LinearLayout the
 * caller supplies. start must run first: it stores the list and dot resources, rebuilds the dots,
 * installs its own page listener and adapter, and posts scrollTask only when there is more than
 * one page. The task reposts itself, and touch events pause it while a finger is down. A listener
 * set from outside is kept in a field and called by the internal one after the dots change.
 */
package com.lordavio.fangcheng.myui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 自动轮播的ViewPager：每隔一段时间翻到下一页，到最后一页后回到第一页，
 * 并在ovalLayout里给每页放一个圆点，当前页的圆点高亮
 */
public class ImgScroll extends ViewPager {
	/**
	 * These pages are shared by the adapter, the scroll task and the touch handling; the field
	 * stays null until start runs.
	 */
	private List<View> mListViews;
	private int period;
	private LinearLayout ovalLayout;
	private int ovalLayoutItemId;
	private int focusedId;
	private int normalId;
	private OnPageChangeListener pageChangeListener;

	// 翻到下一页，然后再等一个周期
	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// The modulo wraps the index: with 3 pages, item 2 goes to 0.
			setCurrentItem((getCurrentItem() + 1) % mListViews.size());
			// Reposting keeps the loop running until removeCallbacks removes the task.
			postDelayed(this, period);
		}
	};

	public ImgScroll(Context context) {
		super(context);
	}

	public ImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始轮播
	 *
	 * @param mActivity 所在的Activity
	 * @param imgList 每页的View
	 * @param scrollTime 翻页间隔(毫秒)
	 * @param ovalLayout 放圆点的布局
	 * @param ovalLayoutId 一个圆点的布局
	 * @param ovalLayoutItemId 圆点布局里要换背景的View的id
	 * @param focusedId 当前页圆点的背景
	 * @param normalId 其他页圆点的背景
	 */
	public void start(Activity mActivity, List<View> imgList, int scrollTime,
			LinearLayout ovalLayout, int ovalLayoutId, int ovalLayoutItemId,
			int focusedId, int normalId) {
		// Drops any task pending from an earlier start, so calling start again does not leave two
		// loops flipping pages.
		removeCallbacks(scrollTask);
		this.mListViews = imgList;
		this.period = scrollTime;
		this.ovalLayout = ovalLayout;
		this.ovalLayoutItemId = ovalLayoutItemId;
		this.focusedId = focusedId;
		this.normalId = normalId;
		// 每页一个圆点
		ovalLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		for (int i = 0; i < imgList.size(); i++) {
			// With attachToRoot false and an explicit addView, each inflated dot is exactly one
			// child, so child index i matches page i in setOval.
			ovalLayout.addView(inflater.inflate(ovalLayoutId, ovalLayout, false));
		}
		// super is required because this class overrides setOnPageChangeListener to store only the
		// outside listener.
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setOval(position);
				if (pageChangeListener != null) {
					pageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
		setAdapter(new ImgAdapter());
		setCurrentItem(0);
		// The first dot is highlighted directly rather than waiting for a page-selected callback.
		setOval(0);
		// One page, or none, gets no timer; dispatchTouchEvent uses the same > 1 test.
		if (imgList.size() > 1) {
			postDelayed(scrollTask, period);
		}
	}

	// 轮播自己占用了翻页监听，外面设的监听在它之后调用
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// The listener is not passed to super; the listener installed in start relays to it.
		pageChangeListener = listener;
	}

	private void setOval(int position) {
		for (int i = 0; i < ovalLayout.getChildCount(); i++) {
			// Every dot child must contain a view with ovalLayoutItemId.
			ovalLayout.getChildAt(i).findViewById(ovalLayoutItemId)
					.setBackgroundResource(i == position ? focusedId : normalId);
		}
	}

	// 手指按住时停止轮播，松开后重新计时
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The guard skips the timer logic before start runs and for single-page lists, which never
		// started the loop.
		if (mListViews != null && mListViews.size() > 1) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				removeCallbacks(scrollTask);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Removing before posting leaves exactly one pending task after repeated up or
				// cancel events, and the next flip comes a full period after release.
				removeCallbacks(scrollTask);
				postDelayed(scrollTask, period);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private class ImgAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the Views themselves, so an identity check matches them.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mListViews.get(position);
			// The list's own View is returned as the page key that isViewFromObject compares.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
