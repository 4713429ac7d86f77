// Stand-in for the Baidu location SDK's LocationClient: the device's position comes from settings.
// Once started, and again on each requestLocation, it hands every registered listener a fix on the
// main thread, made from the system properties boss.latitude, boss.longitude and boss.city, read at
// that moment, with radius 0. Unset, they fall back to the position and city DGApplication starts
// with (its fields latitude 39.983672, longitude 116.344217, city "北京").
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = new BDLocation(
					Double.parseDouble(System.getProperty("boss.latitude", "39.983672")),
					Double.parseDouble(System.getProperty("boss.longitude", "116.344217")),
					0,
					System.getProperty("boss.city", "北京"));
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** The options change nothing in the fixes here. */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		if (!started) {
			started = true;
			main.post(deliver);
		}
	}

	/** Fixes not yet handed out are dropped. */
	public void stop() {
		started = false;
		main.removeCallbacks(deliver);
	}

	public boolean isStarted() {
		return started;
	}

	/** 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		main.post(deliver);
		return 0;
	}
}
