/*
 * A ViewPager that swallows the IllegalArgumentException its own touch interception can throw.
 */
package com.lorretro.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable pages: a pinch can leave ViewPager with a pointer index that is gone,
 * and its onInterceptTouchEvent then throws IllegalArgumentException; that event is left to the page.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false means the event is not intercepted, so it still reaches the child
			// page.
			return false;
		}
	}
}
