// Stand-in for the paging list library com.king.refresh, which no registry serves: the source of
// the pages a PageAndRefreshBaseAdapter shows.
package com.king.refresh;

import java.util.List;

public interface PageAndRefreshRequestService {

	/**
	 * Fetches page number page (0 is the first) and reports to listener on the main thread: the
	 * page's items, an empty list when there are no more, or a failure.
	 */
	void sendRequest(int page, OnRequestListener listener);

	interface OnRequestListener {
		void onPageLoaded(List<?> pageItems);

		void onPageFailed();
	}
}
