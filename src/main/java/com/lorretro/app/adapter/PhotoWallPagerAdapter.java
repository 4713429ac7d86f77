/*
 * A pager that starts with an empty grid list and later takes a whole new list of grids.
 */
package com.lorretro.app.adapter;

import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the photo wall, one grid of photos per page; empty until setView.
 */
public class PhotoWallPagerAdapter extends GuidePagerAdapter {

	public PhotoWallPagerAdapter() {
		super(new ArrayList<GridView>());
	}

	public void setView(List<GridView> views) {
		mViews = views;
		// This tells the pager to read getCount again. PagerAdapter's default getItemPosition
		// keeps pages that already exist.
		notifyDataSetChanged();
	}
}
