/*
 * Adds a pull-down header and a load-more footer to a ListView, driven by its own touch handling
 * and scroll callbacks. The header is a zero-height text whose height follows the finger.
 * Releasing it past mRefreshHeight sets mPullRefreshing and calls onRefresh, and the header stays
 * open until stopRefresh. Load-more goes through startLoadMore, from a footer tap or an idle
 * scroll at the end, and stays locked by mPullLoading until stopLoadMore. The owner must call
 * these stop methods after each load, or no further refresh or load can start.
 */
package com.lorretro.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh (a header pulled down from the top) and load-more (a footer that
 * loads the next page when tapped or when the list is scrolled to its end).
 */
public class ListViewFrame extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private TextView mHeaderText;
	private TextView mFooterText;
	/** Header height past which releasing the pull starts a refresh. */
	private int mRefreshHeight;
	private float mLastY = -1;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private boolean mEnablePullLoad;
	/** Whether stopping the scroll near the end loads more, and how many rows before the end. */
	boolean mAutoFetchMore = true;
	int mAutoFetchIndex = 0;

	public ListViewFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 60 dp to pixels, for example 120 px at density 2.
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

		// The texts sit in LinearLayouts: a ListView row of height 0 would still be measured to
		// its content, a LinearLayout child is not.
		LinearLayout header = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		// Height 0 hides the header until a pull grows it.
		header.addView(mHeaderText, LinearLayout.LayoutParams.MATCH_PARENT, 0);
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		// A quarter of the refresh height, for example 30 px at density 2.
		int pad = mRefreshHeight / 4;
		mFooterText.setPadding(pad, pad, pad, pad);
		mFooterText.setText("加载更多");
		// Stays hidden until setPullLoadEnable(true).
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterText, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addFooterView(footer, null, false);

		// The list listens to its own scrolling to trigger load-more; setting another scroll
		// listener would replace this one.
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/**
	 * Shows or hides the load-more footer.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Enabling or disabling also clears any load in progress and resets the footer text.
		mPullLoading = false;
		mFooterText.setText("加载更多");
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		// Collapses the header only if a refresh was running.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterText.setText("加载更多");
		}
	}

	private void startLoadMore() {
		// Ignores a second request while one is loading, and all requests while the footer is
		// disabled.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterText.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
		// Negative heights are clamped to 0. The text then shows the state: refreshing, past the
		// threshold, or below it.
		lp.height = Math.max(0, height);
		mHeaderText.setLayoutParams(lp);
		if (mPullRefreshing) {
			mHeaderText.setText("正在刷新...");
		} else {
			mHeaderText.setText(lp.height > mRefreshHeight ? "松开刷新" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Screen coordinates; each MOVE measures its distance from the previous event.
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// -1 marks that there is no previous position, for example when this view did not see
			// the DOWN event.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling down at the top of the list (or pushing a pulled header back) moves the header.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				// The header grows by half the finger movement, so a 100 px drag adds 50 px.
				// Returning true keeps the list from scrolling at the same time.
				setHeaderHeight(getHeaderHeight() + (int) (dy / 2));
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// Past the threshold, the header settles at mRefreshHeight and onRefresh is called
			// once; below it, the header snaps shut.
			if (!mPullRefreshing && getHeaderHeight() > mRefreshHeight) {
				mPullRefreshing = true;
				setHeaderHeight(mRefreshHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mPullRefreshing && getHeaderHeight() > 0) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a scroll the user ends near the bottom loads more, so a short list does not keep loading.
		if (scrollState == SCROLL_STATE_IDLE && mAutoFetchMore
				&& getLastVisiblePosition() >= getCount() - 1 - mAutoFetchIndex) {
			// getCount includes the header and footer, so 20 rows give 22. With mAutoFetchIndex 0,
			// a load starts once position 21, the footer, is visible when scrolling stops.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
}
