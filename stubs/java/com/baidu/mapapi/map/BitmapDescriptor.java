// Stand-in for the Baidu map SDK's BitmapDescriptor: names a marker icon by what it was made from
// (a drawable resource, a bitmap or a view); nothing is drawn from it.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapDescriptor {
	private final int resourceId;
	private final Bitmap bitmap;
	private final View view;

	BitmapDescriptor(int resourceId, Bitmap bitmap, View view) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
		this.view = view;
	}

	/** 0 unless made from a resource. */
	public int getResourceId() {
		return resourceId;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public View getView() {
		return view;
	}
}
