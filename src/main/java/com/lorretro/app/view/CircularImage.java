/*
 * Clips all drawing of the view to a centred circle.
 */
package com.lorretro.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round head image: the image and its background are drawn inside the largest circle the view holds.
 */
public class CircularImage extends ImageView {

	private Path mPath = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		mPath.reset();
		// Rebuilt on every draw so it follows size changes; a 100x80 view gets a circle centred at
		// (50, 40) with radius 40.
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip from affecting anything drawn after this view.
		canvas.save();
		canvas.clipPath(mPath);
		super.draw(canvas);
		canvas.restore();
	}
}
