// Stand-in for the Baidu map SDK's MapView: a plain view (no rendering, no tiles) that holds the
// BaiduMap whose overlays, status and listeners the app's own code works with.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Nothing is drawn, so there is nothing to resume. */
	public void onResume() {
	}

	/** Nothing is drawn, so there is nothing to pause. */
	public void onPause() {
	}

	/** Drops the overlays, location layer and listeners, as a destroyed map would. */
	public void onDestroy() {
		map.destroy();
	}
}
