// Stand-in for the paging list library com.king.refresh, which no registry serves. The adapter
// holds the rows of the pages its service has answered so far; PageAndRefreshListView asks it for
// the next page at the list's end and for the first page again on pull-down. Subclasses write
// getView.
package com.king.refresh;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PageAndRefreshBaseAdapter extends BaseAdapter {
	private PageAndRefreshRequestService service;
	private List<Object> items = new ArrayList<Object>();
	private int nextPage = 0;
	private boolean loading = false;
	private boolean hasMore = true;
	private boolean failed = false;

	public PageAndRefreshBaseAdapter(PageAndRefreshRequestService service) {
		this.service = service;
	}

	// 重新加载第一页
	public void refresh() {
		if (!loading) {
			request(0);
		}
	}

	public void loadNextPage() {
		if (!loading && hasMore) {
			request(nextPage);
		}
	}

	private void request(final int page) {
		loading = true;
		failed = false;
		notifyDataSetChanged();
		service.sendRequest(page, new PageAndRefreshRequestService.OnRequestListener() {
			@Override
			public void onPageLoaded(List<?> pageItems) {
				if (page == 0) {
					items.clear();
				}
				items.addAll(pageItems);
				nextPage = page + 1;
				hasMore = !pageItems.isEmpty();
				loading = false;
				notifyDataSetChanged();
			}

			@Override
			public void onPageFailed() {
				loading = false;
				failed = true;
				notifyDataSetChanged();
			}
		});
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean hasMore() {
		return hasMore;
	}

	public boolean isFailed() {
		return failed;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
