// Stand-in for the Baidu map SDK's MyLocationConfigeration (sic): how the my-location layer is
// shown. This map draws no such layer, so nothing of it is kept.
package com.baidu.mapapi.map;

public class MyLocationConfigeration {

	public enum LocationMode {
		FOLLOWING
	}

	public MyLocationConfigeration(LocationMode mode, boolean enableDirection,
			BitmapDescriptor customMarker) {
	}
}
