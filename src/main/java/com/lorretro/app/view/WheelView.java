/*
 * Draws a vertical picker with the current item between two lines in the middle and its neighbours
 * above and below, all shifted by the drag offset. Touch moves change mOffset, and each time the
 * offset passes half an item height the current index steps to a neighbour while the offset is
 * pulled back by one item height, so the text seems to scroll without a break. Lifting the finger
 * resets the offset and snaps the chosen item to the middle. With no adapter or no items the wheel
 * draws no text and ignores touches.
 */
package com.lorretro.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorretro.app.adapter.WheelAdapter;

/**
 * Wheel picker: shows the items of a WheelAdapter around the current one, which is dragged up or
 * down item by item. A cyclic wheel goes on from the last item to the first.
 */
public class WheelView extends View {

	/**
	 * Five rows fit in the measured height; onDraw also paints one row past each end, so rows
	 * sliding in during a drag are already drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter mAdapter;
	private boolean mCyclic;
	/**
	 * Changed only by setCurrentItem and by drag steps, and both wrap or bound it to the item
	 * count at that moment.
	 */
	private int mCurrentItem;
	/** How far the items are dragged from their rest place, in pixels. */
	private int mOffset;
	private float mLastY;
	/**
	 * 36 dp, fixed at construction; a density of 2.0 gives 72 px rows and a measured height of 360
	 * px before padding.
	 */
	private int mItemHeight;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mItemHeight = (int) (36 * density);
		mPaint.setTextSize(18 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// The offset belonged to the old items, so it drops to rest; requestLayout is needed
		// because the measured width depends on the adapter's maximum length.
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * An index out of range wraps round on a cyclic wheel and is ignored on another.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0 || (!mCyclic && (index < 0 || index >= count))) {
			return;
		}
		// The double modulo keeps negative indices positive: with 10 items, -1 gives (-1 % 10 +
		// 10) % 10 = 9, and 23 gives 3.
		mCurrentItem = (index % count + count) % count;
		invalidate();
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	/** Index of the item step places from the current one, or -1 when there is none. */
	private int itemAt(int step) {
		int count = getItemsCount();
		int index = mCurrentItem + step;
		if (mCyclic && count > 0) {
			return (index % count + count) % count;
		}
		// Past either end of a wheel that is not cyclic there is no item, and that stops both
		// drawing and dragging there.
		return index >= 0 && index < count ? index : -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = mAdapter == null ? 2 : mAdapter.getMaximumLength();
		// Width is the width of "0" times the longest item length plus two, leaving one digit of
		// margin each side; with no adapter a length of 2 is assumed.
		int width = (int) (mPaint.measureText("0") * (length + 2)) + getPaddingLeft() + getPaddingRight();
		int height = VISIBLE_ITEMS * mItemHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize lets an exact or smaller size from the parent win over the wanted size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Lines above and below the current item.
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(0, cy - mItemHeight / 2f, getWidth(), cy - mItemHeight / 2f, mPaint);
		canvas.drawLine(0, cy + mItemHeight / 2f, getWidth(), cy + mItemHeight / 2f, mPaint);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Ascent is negative, so negating half of ascent plus descent moves the baseline far
		// enough that the text is centred on the row's middle.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// 5 / 2 + 1 = 3, so steps run from -3 to 3: seven rows, with one hidden beyond each edge
		// for part-way scrolling.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int step = -half; step <= half; step++) {
			int index = itemAt(step);
			String text = index == -1 ? null : mAdapter.getItem(index);
			if (text != null) {
				mPaint.setColor(step == 0 ? Color.BLACK : Color.GRAY);
				// Row step sits step item heights from the centre, plus the drag offset that all
				// rows share.
				canvas.drawText(text, cx, cy + step * mItemHeight + mOffset + baseline, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += (int) (event.getY() - mLastY);
			mLastY = event.getY();
			// Dragging down by half an item brings the previous item to the middle, up the next.
			while (mOffset > mItemHeight / 2 && itemAt(-1) != -1) {
				mCurrentItem = itemAt(-1);
				// With 72 px rows, an offset of 80 steps back one item and leaves 8; a single move
				// of 200 steps three times and leaves -16.
				mOffset -= mItemHeight;
			}
			while (mOffset < -mItemHeight / 2 && itemAt(1) != -1) {
				mCurrentItem = itemAt(1);
				mOffset += mItemHeight;
			}
			// At either end of a wheel that is not cyclic the items go no further.
			mOffset = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, mOffset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The part-way offset is dropped, so the current item snaps to the middle with no
			// animation.
			mOffset = 0;
			invalidate();
			break;
		}
		// Returning true claims the gesture, so the MOVE and UP events keep arriving here.
		return true;
	}
}
