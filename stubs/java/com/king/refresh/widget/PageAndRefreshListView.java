// Stand-in for the paging list library com.king.refresh, which no registry serves. A ListView that
// pages for real: given a PageAndRefreshBaseAdapter it loads the first page, asks for the next page
// whenever the list is scrolled to its end, and for the first page again when pulled down past its
// header row. Its header and footer rows are built here in code; any other adapter is shown plainly.
package com.king.refresh.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.king.refresh.PageAndRefreshBaseAdapter;

public class PageAndRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private TextView header;// 下拉刷新
	private TextView footer;// 加载更多
	private int rowHeight;
	private float pullStartY = -1;
	private PageAndRefreshBaseAdapter pageAdapter;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			showState();
		}
	};

	// 仍在末尾时才加载下一页, 失败后不自动重试
	private Runnable loadNextPage = new Runnable() {
		@Override
		public void run() {
			if (pageAdapter != null && !pageAdapter.isFailed() && getLastVisiblePosition() >= getCount() - 1) {
				pageAdapter.loadNextPage();
			}
		}
	};

	public PageAndRefreshListView(Context context) {
		this(context, null);
	}

	public PageAndRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rowHeight = (int) (50 * getResources().getDisplayMetrics().density);
		header = addRow(true);
		footer = addRow(false);
		setOnScrollListener(this);
	}

	// 高度为0的行, 不可点击
	private TextView addRow(boolean isHeader) {
		LinearLayout row = new LinearLayout(getContext());
		TextView text = new TextView(getContext());
		text.setGravity(Gravity.CENTER);
		row.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		if (isHeader) {
			addHeaderView(row, null, false);
		} else {
			addFooterView(row, null, false);
		}
		return text;
	}

	private void setRowHeight(TextView row, int height) {
		row.getLayoutParams().height = height;
		row.requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (pageAdapter != null) {
			pageAdapter.unregisterDataSetObserver(observer);
		}
		pageAdapter = adapter instanceof PageAndRefreshBaseAdapter ? (PageAndRefreshBaseAdapter) adapter : null;
		super.setAdapter(adapter);
		if (pageAdapter != null) {
			pageAdapter.registerDataSetObserver(observer);
			pageAdapter.refresh();
		}
		showState();
	}

	// 按加载状态显示头和脚
	private void showState() {
		if (pageAdapter == null) {
			setRowHeight(footer, 0);
			return;
		}
		if (!pageAdapter.isLoading()) {
			setRowHeight(header, 0);
		}
		setRowHeight(footer, rowHeight);
		if (pageAdapter.isLoading()) {
			footer.setText("正在加载...");
		} else if (pageAdapter.isFailed()) {
			footer.setText("加载失败");
		} else if (!pageAdapter.hasMore()) {
			footer.setText(pageAdapter.getCount() == 0 ? "暂无内容" : "没有更多了");
		} else {
			footer.setText("上拉加载更多");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pageAdapter != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// 在顶部开始下拉
				if (pullStartY < 0 && getFirstVisiblePosition() == 0 && !pageAdapter.isLoading()) {
					pullStartY = ev.getY();
				}
				if (pullStartY >= 0) {
					int height = Math.max(0, (int) (ev.getY() - pullStartY) / 2);
					setRowHeight(header, height);
					header.setText(height > rowHeight ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pullStartY >= 0 && header.getLayoutParams().height > rowHeight) {
					setRowHeight(header, rowHeight);
					header.setText("正在刷新...");
					pageAdapter.refresh();
				} else {
					setRowHeight(header, 0);
				}
				pullStartY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 失败后, 在末尾再拖动时重试
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL && pageAdapter != null
				&& getLastVisiblePosition() == getCount() - 1) {
			pageAdapter.loadNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滚到末尾时加载下一页 (布局中不改数据, 所以post)
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			post(loadNextPage);
		}
	}
}
