// Stand-in for the Baidu map SDK's MyLocationConfigeration (sic): how the my-location layer is
// shown; BaiduMap keeps it.
package com.baidu.mapapi.map;

public class MyLocationConfigeration {

	public enum LocationMode {
		FOLLOWING
	}

	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final BitmapDescriptor customMarker;

	public MyLocationConfigeration(LocationMode mode, boolean enableDirection,
			BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
