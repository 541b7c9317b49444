/*
 * A ListView that is its own scroll listener and asks a PageLoader adapter for more items whenever
 * the last item shows.
 */
package com.telmezo.lib.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * List that asks its adapter for the next page when its end shows
 */
public class PaginatedListView extends ListView implements AbsListView.OnScrollListener {
	
	/**
	 * An adapter that loads its items a page at a time
	 */
	public interface PageLoader {
		void loadNextPage();
	}
	
	public PaginatedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With 20 items, first visible 14 and 6 visible, 14 + 6 reaches 20 and a page is
		// requested; this repeats on every scroll callback at the end, and an empty list never
		// asks.
		if(totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && getAdapter() instanceof PageLoader) {
			((PageLoader) getAdapter()).loadNextPage();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
