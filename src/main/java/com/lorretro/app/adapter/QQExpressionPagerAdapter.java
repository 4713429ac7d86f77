/*
 * A GuidePagerAdapter over a fixed list of expression-grid views.
 */
package com.lorretro.app.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages of expression grids, one view per page.
 */
public class QQExpressionPagerAdapter extends GuidePagerAdapter {

	public QQExpressionPagerAdapter(List<View> views) {
		super(views);
	}
}
