// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: makes the moves and zooms the app asks
// of the map. Zoom levels are kept to the SDK's range, 3 to 19.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	private MapStatusUpdateFactory() {
	}

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng, null);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, Math.max(3f, Math.min(19f, zoom)));
	}
}
