/*
 * Vertical index bar that splits its height into 27 equal slots, one for each character of
 * LETTERS, and draws each character centred in its slot. A touch maps its y to a slot, clamped to
 * the bar, and reports that letter once each time the finger enters a different slot. Lifting the
 * finger clears the highlight.
 */
package com.lorretro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Side index bar "#", "A" to "Z": touching or sliding over a letter hands it to the listener.
 */
public class BladeView extends View {

	/**
	 * 27 characters with "#" first, so slot 0 is "#" and slot 26 is "Z".
	 */
	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public interface OnItemClickListener {
		void onItemClick(String s);
	}

	private OnItemClickListener mOnItemClickListener;
	/** Letter under the finger, -1 when not touched. */
	private int mChoose = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = (float) getHeight() / LETTERS.length();
		// Text is sized to 80% of the smaller of slot height and bar width, so it fits a bar that
		// is either tall or narrow.
		mPaint.setTextSize(Math.min(itemHeight, getWidth()) * 0.8f);
		for (int i = 0; i < LETTERS.length(); i++) {
			mPaint.setColor(i == mChoose ? Color.BLUE : Color.GRAY);
			// The baseline sits 80% of the way down slot i.
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f,
					itemHeight * (i + 0.8f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On a 540 px bar, y = 100 gives 100 / 540 * 27 = 5, which is "E"; a drag above or below
		// the bar clamps to "#" or "Z".
		int choose = (int) (event.getY() / getHeight() * LETTERS.length());
		choose = Math.max(0, Math.min(LETTERS.length() - 1, choose));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Reporting only on a change avoids repeated callbacks while the finger stays inside
			// one slot.
			if (choose != mChoose) {
				mChoose = choose;
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(LETTERS.substring(choose, choose + 1));
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			invalidate();
			break;
		}
		return true;
	}
}
