// Stand-in for the Baidu map SDK's BaiduMap: draws nothing (so no my-location layer is kept), but
// keeps the overlays added, the current map status (centre and zoom) and the listeners, so the
// app's marker and click handling runs. animateMapStatus applies the change on the main thread and
// tells the status listener start, change and finish, as the end of a real animation would. A test
// reads the kept state with getOverlays/getMapStatus and stands in for a user's tap with
// clickMarker/clickMap.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	/** No centre until the app moves the map: (0, 0), at the SDK's default zoom 12. */
	private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusChangeListener;
	private OnMapClickListener mapClickListener;

	BaiduMap() {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.build();
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
	}

	public void animateMapStatus(final MapStatusUpdate update) {
		main.post(new Runnable() {
			@Override
			public void run() {
				OnMapStatusChangeListener l = statusChangeListener;
				if (l != null) {
					l.onMapStatusChangeStart(status);
				}
				status = update.applyTo(status);
				if (l != null) {
					l.onMapStatusChange(status);
					l.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	public void setMyLocationConfigeration(MyLocationConfigeration config) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/** A user's tap on a marker shown on this map; false when no listener took it. */
	public boolean clickMarker(Marker marker) {
		return overlays.contains(marker) && markerClickListener != null
				&& markerClickListener.onMarkerClick(marker);
	}

	/** A user's tap on the map, away from any marker. */
	public void clickMap(LatLng latLng) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(latLng);
		}
	}

	void destroy() {
		main.removeCallbacksAndMessages(null);
		overlays.clear();
		markerClickListener = null;
		statusChangeListener = null;
		mapClickListener = null;
	}
}
