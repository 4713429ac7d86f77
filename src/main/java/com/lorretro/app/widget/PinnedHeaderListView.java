/*
 * Draws a header view over the top of the list. The header is measured and laid out along with the
 * list. configureHeaderView then asks the adapter for the state of the first visible row: hide the
 * header, show it at the top fully opaque, or move it up and fade it as the first row's bottom
 * rises above the header's height. dispatchDraw paints the header after the rows, and the header
 * is measured, laid out and drawn here by hand.
 */
package com.lorretro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the title of the top section pinned above its rows. The adapter says per
 * row whether the title is hidden, shown, or pushed up by the next section's title.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		/**
		 * @return 0 to hide the pinned title, 1 to show it, 2 to push it up (last row of a section)
		 */
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	/**
	 * Null when the adapter does not implement PinnedHeaderAdapter, and that turns the pinned
	 * title off.
	 */
	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// A fading edge would show through the pinned title.
		setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// A plain ListAdapter leaves mAdapter null, so configureHeaderView returns at once.
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is measured with the list's own measure specs.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			// The header is placed at the top first, and the state check that follows may move it.
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Places the pinned title for the first visible row.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		int width = mHeaderView.getMeasuredWidth();
		int height = mHeaderView.getMeasuredHeight();
		switch (mAdapter.getPinnedHeaderState(position)) {
		case 0:
			// Only the flag changes; the header keeps its last layout and is simply not drawn.
			mHeaderViewVisible = false;
			break;
		case 1:
			mAdapter.configurePinnedHeader(mHeaderView, position, 255);
			// The header is laid out again only when it has moved.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, width, height);
			}
			mHeaderViewVisible = true;
			break;
		case 2:
			// The next section's title comes up under the first row: move up and fade out with it.
			View firstView = getChildAt(0);
			// With no rows there is nothing to push against, and the visibility flag keeps its
			// previous value.
			if (firstView != null) {
				int bottom = firstView.getBottom();
				// With a 60 px header and the first row's bottom at 45, y = -15 moves the header
				// up 15 px; at 60 or more it stays at 0.
				int y = bottom < height ? bottom - height : 0;
				// In the same example, alpha = 255 * 45 / 60 = 191; the zero check avoids dividing
				// by a header of zero height.
				int alpha = height == 0 ? 255 : 255 * (height + y) / height;
				mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
				if (mHeaderView.getTop() != y) {
					mHeaderView.layout(0, y, width, height + y);
				}
				mHeaderViewVisible = true;
			}
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows so that it covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
