/*
 * Lets the user pinch, drag and double-tap zoom a drawable that starts fitted and centred in the
 * view. mBaseMatrix does the fitting and mSuppMatrix holds the user's zoom and pan; the scale and
 * gesture detectors only edit mSuppMatrix. Every change goes through applyMatrix, which joins the
 * two matrices, moves the image back against the view edges and keeps its on-screen bounds in
 * mRect. resetMatrix rebuilds the fit and clears the user's zoom when the drawable or the view
 * size changes. canScrollHorizontally reads mRect, so a pager takes over only when the image's
 * edge is showing.
 */
package com.lorretro.app.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * ImageView that fits its image in the view and lets the user zoom it (pinch, or double tap to
 * zoom in and out again) and move it while zoomed. While the zoomed image can still move sideways
 * it tells a ViewPager it scrolls, so the pager only turns the page at the image's edge.
 */
public class PhotoView extends ImageView {

	/**
	 * Pinch zoom is held between 1 (the fitted image) and this factor, both measured against
	 * mSuppMatrix's scale.
	 */
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;
	private static final int ZOOM_DURATION = 200;

	/** Fits the image in the view. */
	private final Matrix mBaseMatrix = new Matrix();
	/** The user's zoom and move on top of mBaseMatrix. */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Scratch objects reused on every applyMatrix and getScale call, so gestures create no new
	 * objects: mDrawMatrix is base joined with supp, mRect is the drawable's screen bounds under
	 * it, and mValues receives matrix entries.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private final float[] mValues = new float[9];
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						// Turns the detector's step factor into one that keeps the total scale in
						// [1, MAX_SCALE]: at scale 2.5 a step of 1.5 is cut to 3/2.5 = 1.2, and at
						// scale 1 a step of 0.8 is raised to 1.
						float factor = Math.max(1f / scale,
								Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Single-finger panning is skipped while a pinch is running, so a two-finger
				// gesture does not also move the image.
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				// The distances are the old position minus the new one, so they are negated to
				// make the image follow the finger.
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 margin absorbs float error in a scale meant to be 1. A zoomed image
				// animates back to the fit, and an unzoomed one zooms to DOUBLE_TAP_SCALE around
				// the tap point.
				zoomTo(getScale() > 1.01f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}
		});
	}

	/** The user's zoom: 1 is the fitted image. */
	private float getScale() {
		// Reading only MSCALE_X works because every scale applied here is uniform, and
		// translations never change this entry.
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	private void resetMatrix() {
		// ImageView's constructor may set a drawable before the fields are made.
		Drawable d = getDrawable();
		// Also waits for layout, because the fit needs a non-zero view size. A later onSizeChanged
		// or setImageDrawable call completes the reset.
		if (mSuppMatrix == null || d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// CENTER keeps the aspect ratio and centres the result. For example, a 1000x500 image in a
		// 500x500 view is scaled by 0.5 to 500x250 and placed at y = 125.
		mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mSuppMatrix.reset();
		applyMatrix();
	}

	/**
	 * Shows the image with mBaseMatrix and mSuppMatrix, first moving it so that it is centred on an
	 * axis where it is smaller than the view and leaves no gap at an edge where it is larger.
	 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(mRect);
		float dx = shiftInto(mRect.left, mRect.right, getWidth());
		float dy = shiftInto(mRect.top, mRect.bottom, getHeight());
		// The correction is also written into mSuppMatrix, so the next gesture starts from the
		// corrected position. The draw matrix and mRect get the same shift, so all three stay in
		// agreement.
		mSuppMatrix.postTranslate(dx, dy);
		mDrawMatrix.postTranslate(dx, dy);
		mRect.offset(dx, dy);
		setImageMatrix(mDrawMatrix);
	}

	/**
	 * Returns the shift for one axis. If the image fits, it is centred: 300 wide at start 50 in a
	 * 500 view gives (500-300)/2-50 = 50. If the image is larger, a gap at the start is closed
	 * (start 20 gives -20), and a gap at the end is closed (end 480 in 500 gives +20).
	 */
	private static float shiftInto(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	/**
	 * Animates the scale linearly from its current value to target over ZOOM_DURATION ms, around
	 * (x, y). Each frame computes the absolute scale wanted and divides it by the current scale to
	 * get the step factor. For example, from 1 to 2 at t = 0.5 the wanted scale is 1.5; if the
	 * current scale is 1.2, the step is 1.25.
	 */
	private void zoomTo(final float target, final float x, final float y) {
		final float start = getScale();
		final long begin = AnimationUtils.currentAnimationTimeMillis();
		new Runnable() {
			@Override
			public void run() {
				float t = Math.min(1f, (AnimationUtils.currentAnimationTimeMillis() - begin)
						/ (float) ZOOM_DURATION);
				float factor = (start + (target - start) * t) / getScale();
				mSuppMatrix.postScale(factor, factor, x, y);
				applyMatrix();
				if (t < 1f) {
					// Each frame reschedules the same Runnable until t reaches 1. On Jelly Bean
					// and later it uses SDK16.postOnAnimation; on older versions it reposts after
					// 16 ms.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						SDK16.postOnAnimation(PhotoView.this, this);
					} else {
						postDelayed(this, 16);
					}
				}
			}
		}.run();
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (getDrawable() == null) {
			return false;
		}
		// Positive direction asks whether the image extends past the right edge, negative whether
		// it extends past the left. The 1-pixel slack stops rounding from reporting a scroll when
		// the image sits flush.
		return direction > 0 ? mRect.right > getWidth() + 1 : mRect.left < -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors receive every event, and returning true keeps the rest of the gesture
		// coming to this view.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
