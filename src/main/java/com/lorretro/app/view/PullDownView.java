/*
 * Wraps ListViewFrame for screens that use an OnPullDownListener. The footer is enabled from the
 * start, and the listener's onRefresh and onMore are called through the inner IXListViewListener.
 * The notifyDid methods end the matching state so the next pull or fetch can start.
 */
package com.lorretro.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull-down list for screens that load pages themselves: a pull refreshes, the footer or the end
 * of the list fetches more, and the screen reports each load back with notifyDid*.
 */
public class PullDownView extends ListViewFrame {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullLoadEnable(true);
	}

	public ListView getListView() {
		// The view itself is the list.
		return this;
	}

	public void setOnPullDownListener(final OnPullDownListener l) {
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				l.onRefresh();
			}

			@Override
			public void onLoadMore() {
				l.onMore();
			}
		});
	}

	/**
	 * @param enable whether stopping a scroll near the end fetches more by itself
	 * @param index how many rows before the end that starts
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mAutoFetchMore = enable;
		// For example, index 2 starts a load when scrolling stops with the last visible position
		// within two rows of the end.
		mAutoFetchIndex = index;
	}

	/** The first load is done. */
	public void notifyDidLoad() {
		// Ends whichever state is set; each stop does nothing if its state was not set.
		stopRefresh();
		stopLoadMore();
	}

	public void notifyDidRefresh() {
		stopRefresh();
	}

	public void notifyDidMore() {
		stopLoadMore();
	}
}
