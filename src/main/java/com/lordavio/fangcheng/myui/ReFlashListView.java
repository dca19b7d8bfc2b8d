/*
 * A ListView with a pull-to-refresh header hidden by negative top padding and a load-more footer
 * that appears when scrolling stops at the end. onScroll records the visible range. onTouchEvent
 * and onMove drive a four-state machine (NONE, PULL, RELEASE, REFLASHING) from the drag distance,
 * and reflashViewByState sets padding, spinner and text to match the current state. Releasing in
 * RELEASE calls onReflash, and the list stays in REFLASHING until reflashComplete. Load-more holds
 * isLoading until loadingMoreComplete. setInterface must be called before the user can trigger
 * either callback.
 */
package com.lordavio.fangcheng.myui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的ListView。
 * 自带一行下拉刷新的头部(所以调用者的条目位置要减去它)和一行加载更多的底部
 */
public class ReFlashListView extends ListView implements AbsListView.OnScrollListener {
	private static final int NONE = 0;// 正常状态
	private static final int PULL = 1;// 下拉中，松开不刷新
	private static final int RELEASE = 2;// 下拉超过头部高度，松开刷新
	private static final int REFLASHING = 3;// 正在刷新

	private LinearLayout header;// 下拉刷新的头部
	private TextView tv_tip;
	private ProgressBar pb_reflash;
	private int headerHeight;
	private LinearLayout footer;// 加载更多的底部
	private LinearLayout ll_load;

	private int firstVisibleItem;
	private int lastVisibleItem;
	private int totalItemCount;
	private boolean isRemark;// 在列表顶部按下
	private int startY;
	private int state = NONE;
	private boolean isLoading;
	private IReflashListener iReflashListener;

	public ReFlashListView(Context context) {
		super(context);
		initView(context);
	}

	public ReFlashListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		pb_reflash = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		pb_reflash.setVisibility(View.GONE);
		header.addView(pb_reflash);
		tv_tip = new TextView(context);
		tv_tip.setPadding(pad, pad, pad, pad);
		tv_tip.setText("下拉可以刷新");
		header.addView(tv_tip);
		// measure(0, 0) passes UNSPECIFIED specs, so the header reports its natural height before
		// layout. That height is both how far the header is hidden and how far the user must pull.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		// A top padding of minus its height pushes the header out of view; a 40 px header gets
		// -40.
		topPadding(-headerHeight);
		// The header is added as non-selectable and sits at position 0, so adapter rows start at
		// position 1 in click callbacks.
		addHeaderView(header, null, false);

		footer = new LinearLayout(context);
		ll_load = new LinearLayout(context);
		ll_load.setGravity(Gravity.CENTER);
		ll_load.setPadding(pad, pad, pad, pad);
		ll_load.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView tv_load = new TextView(context);
		tv_load.setPadding(pad, 0, 0, 0);
		tv_load.setText("正在加载...");
		ll_load.addView(tv_load);
		ll_load.setVisibility(View.GONE);
		footer.addView(ll_load, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The footer stays in the list, but ll_load inside it is GONE, so it takes no space until
		// loading starts.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	private void topPadding(int topPadding) {
		header.setPadding(header.getPaddingLeft(), topPadding,
				header.getPaddingRight(), header.getPaddingBottom());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// This is one past the index of the last visible position, because it is the first index
		// plus the visible count.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停下时露出了最后一条(底部之前的一行)，加载更多
		if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem >= totalItemCount - 1
				&& state == NONE && !isLoading) {
			isLoading = true;
			ll_load.setVisibility(View.VISIBLE);
			iReflashListener.loadingMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a press while the header row is the first visible position can start a pull.
			if (firstVisibleItem == 0) {
				isRemark = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			onMove(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release beyond the header height starts a refresh; a shorter pull returns to NONE,
			// which hides the header again.
			if (state == RELEASE) {
				state = REFLASHING;
				reflashViewByState();
				iReflashListener.onReflash();
			} else if (state == PULL) {
				state = NONE;
				reflashViewByState();
			}
			// Cleared so the next gesture must establish its start point again.
			isRemark = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	// 下拉时让头部跟着手指露出来
	private void onMove(MotionEvent ev) {
		if (!isRemark) {
			// 从下面滑回顶部时，从这里开始算下拉距离
			if (firstVisibleItem == 0 && state == NONE) {
				isRemark = true;
				startY = (int) ev.getY();
			}
			return;
		}
		// The distance in pixels dragged down since the start point; it is negative when dragging
		// up.
		int space = (int) ev.getY() - startY;
		switch (state) {
		case NONE:
			if (space > 0 && firstVisibleItem == 0) {
				state = PULL;
				reflashViewByState();
			}
			break;
		case PULL:
			// The header follows the finger: with headerHeight 40 and space 25 the padding is -15,
			// so 25 px of it shows; beyond 40 the extra drag adds space above it.
			topPadding(space - headerHeight);
			// Going strictly past the full height arms the refresh; dragging back to or above the
			// start point cancels the pull.
			if (space > headerHeight) {
				state = RELEASE;
				reflashViewByState();
			} else if (space <= 0) {
				state = NONE;
				reflashViewByState();
			}
			break;
		case RELEASE:
			topPadding(space - headerHeight);
			if (space <= headerHeight) {
				state = PULL;
				reflashViewByState();
			}
			break;
		}
	}

	private void reflashViewByState() {
		switch (state) {
		case NONE:
			// Only NONE hides the header; PULL and RELEASE keep the padding that onMove set.
			topPadding(-headerHeight);
			pb_reflash.setVisibility(View.GONE);
			tv_tip.setText("下拉可以刷新");
			break;
		case PULL:
			pb_reflash.setVisibility(View.GONE);
			tv_tip.setText("下拉可以刷新");
			break;
		case RELEASE:
			pb_reflash.setVisibility(View.GONE);
			tv_tip.setText("松开可以刷新");
			break;
		case REFLASHING:
			// Padding 0 keeps the whole header visible, with the spinner, while the refresh runs.
			topPadding(0);
			pb_reflash.setVisibility(View.VISIBLE);
			tv_tip.setText("正在刷新...");
			break;
		}
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void reflashComplete() {
		// Returning to NONE hides the header and lets a new pull or load-more start.
		state = NONE;
		reflashViewByState();
	}

	/**
	 * 加载更多结束，隐藏底部
	 */
	public void loadingMoreComplete() {
		isLoading = false;
		ll_load.setVisibility(View.GONE);
	}

	public void setInterface(IReflashListener iReflashListener) {
		this.iReflashListener = iReflashListener;
	}

	/**
	 * 下拉刷新和加载更多的回调接口
	 */
	public interface IReflashListener {
		void onReflash();

		void loadingMore();
	}
}
