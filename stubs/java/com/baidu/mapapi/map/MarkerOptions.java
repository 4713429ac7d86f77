// Stand-in for the Baidu map SDK's MarkerOptions: the chainable settings of a marker to add. The
// anchor defaults to the middle of the icon's bottom edge.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private int zIndex;
	private float anchorX = 0.5f;
	private float anchorY = 1.0f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions anchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		return this;
	}

	@Override
	Overlay build() {
		if (position == null || icon == null) {
			throw new IllegalArgumentException("a marker needs a position and an icon");
		}
		Marker marker = new Marker();
		marker.position = position;
		marker.icon = icon;
		marker.zIndex = zIndex;
		marker.anchorX = anchorX;
		marker.anchorY = anchorY;
		return marker;
	}
}
