// Stand-in for the Baidu map SDK's MarkerOptions: the chainable settings of a marker to add. The
// anchor and z-index only matter to drawing, which this map does not do, so they are not kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	public MarkerOptions anchor(float anchorX, float anchorY) {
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
		return marker;
	}
}
