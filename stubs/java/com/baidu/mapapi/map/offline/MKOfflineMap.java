// Stand-in for the Baidu map SDK's MKOfflineMap: no map data is fetched. The cities offered come
// from a small data file, stubs/offline-cities.txt (relative to the working directory, the project
// root). start() queues a city; one download runs at a time and moves on by 10% every 100 ms on
// the main thread, telling the listener (TYPE_DOWNLOAD_UPDATE, cityID) each step, until 100%. The
// downloads are kept by this object only, for as long as it lives. The cities named in the system
// property boss.offline.updates (ids, comma separated) have a newer package: once downloaded they
// are flagged update, and start() fetches it. importOfflineData() takes the package files placed in
// the folder offline-maps of the device's external storage, one a city, named by its id (1.dat).
package com.baidu.mapapi.map.offline;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_NEW_OFFLINE = 6;
	private static final int STEP = 10;
	private static final long STEP_MS = 100;

	/** One line of the data file: id name size latitude longitude parent-id(0 = none) hot(1/0). */
	private static class City {
		int id, size, parent;
		String name;
		double latitude, longitude;
		boolean hot;
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<City> cities = new ArrayList<City>();
	private final Map<Integer, MKOLUpdateElement> downloads = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private final Set<String> newer = new HashSet<String>();
	private MKOfflineMapListener listener;
	private MKOLUpdateElement running;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			MKOLUpdateElement e = running;
			e.ratio = Math.min(100, e.ratio + STEP);
			e.size = (int) ((long) e.serversize * e.ratio / 100);
			if (e.ratio == 100) {
				e.status = MKOLUpdateElement.FINISHED;
				e.update = newer.contains(String.valueOf(e.cityID));
				running = null;
				startNext();
			} else {
				main.postDelayed(this, STEP_MS);
			}
			tell(TYPE_DOWNLOAD_UPDATE, e.cityID);
		}
	};

	/** False when the city list could not be read; the lists are then empty. */
	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		cities.clear();
		for (String id : System.getProperty("boss.offline.updates", "").split(",")) {
			newer.add(id.trim());
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream("stubs/offline-cities.txt"), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] f = line.split("\\s+");
					City c = new City();
					c.id = Integer.parseInt(f[0]);
					c.name = f[1];
					c.size = Integer.parseInt(f[2]);
					c.latitude = Double.parseDouble(f[3]);
					c.longitude = Double.parseDouble(f[4]);
					c.parent = Integer.parseInt(f[5]);
					c.hot = "1".equals(f[6]);
					cities.add(c);
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (City c : cities) {
			if (c.hot) {
				list.add(record(c));
			}
		}
		return list;
	}

	/** The top-level entries; a province carries its cities in childCities. */
	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (City c : cities) {
			if (c.parent == 0) {
				list.add(record(c));
			}
		}
		return list;
	}

	/** Copies of this device's offline maps, or null when there are none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		if (downloads.isEmpty()) {
			return null;
		}
		ArrayList<MKOLUpdateElement> list = new ArrayList<MKOLUpdateElement>();
		for (MKOLUpdateElement e : downloads.values()) {
			list.add(copy(e));
		}
		return list;
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		MKOLUpdateElement e = downloads.get(cityID);
		return e == null ? null : copy(e);
	}

	/** Queues (or resumes, or updates) a city's download; false for an unknown, queued or up-to-date city. */
	public boolean start(int cityID) {
		City city = find(cityID);
		MKOLUpdateElement e = downloads.get(cityID);
		if (city == null || (e != null && e.status != MKOLUpdateElement.SUSPENDED && !e.update)) {
			return false;
		}
		if (e != null && e.update) {
			newer.remove(String.valueOf(cityID));
			e.update = false;
			e.ratio = 0;
			e.size = 0;
		}
		if (e == null) {
			e = element(city);
		}
		e.status = MKOLUpdateElement.WAITING;
		startNext();
		return true;
	}

	/** Releases this object: a running download stops and the listener is no longer told. */
	public void destroy() {
		main.removeCallbacks(step);
		listener = null;
	}

	public boolean pause(int cityID) {
		MKOLUpdateElement e = downloads.get(cityID);
		if (e == null || (e.status != MKOLUpdateElement.DOWNLOADING && e.status != MKOLUpdateElement.WAITING)) {
			return false;
		}
		e.status = MKOLUpdateElement.SUSPENDED;
		if (e == running) {
			main.removeCallbacks(step);
			running = null;
			startNext();
		}
		return true;
	}

	public boolean remove(int cityID) {
		MKOLUpdateElement e = downloads.remove(cityID);
		if (e == null) {
			return false;
		}
		if (e == running) {
			main.removeCallbacks(step);
			running = null;
			startNext();
		}
		return true;
	}

	/**
	 * Takes each city whose package file is in the import folder and not yet downloaded as
	 * downloaded, its size that of the file. Returns how many; the listener hears
	 * (TYPE_NEW_OFFLINE, count) when there were any.
	 */
	public int importOfflineData() {
		File folder = new File(Environment.getExternalStorageDirectory(), "offline-maps");
		int count = 0;
		for (City c : cities) {
			File file = new File(folder, c.id + ".dat");
			MKOLUpdateElement e = downloads.get(c.id);
			if (file.isFile() && (e == null || e.status != MKOLUpdateElement.FINISHED)) {
				remove(c.id);
				e = element(c);
				e.status = MKOLUpdateElement.FINISHED;
				e.ratio = 100;
				e.size = (int) file.length();
				e.update = newer.contains(String.valueOf(c.id));
				count++;
			}
		}
		if (count > 0) {
			tell(TYPE_NEW_OFFLINE, count);
		}
		return count;
	}

	private void startNext() {
		if (running != null) {
			return;
		}
		for (MKOLUpdateElement e : downloads.values()) {
			if (e.status == MKOLUpdateElement.WAITING) {
				running = e;
				e.status = MKOLUpdateElement.DOWNLOADING;
				main.postDelayed(step, STEP_MS);
				return;
			}
		}
	}

	private void tell(final int type, final int state) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetOfflineMapState(type, state);
				}
			}
		});
	}

	private MKOLUpdateElement element(City city) {
		MKOLUpdateElement e = new MKOLUpdateElement();
		e.cityID = city.id;
		e.cityName = city.name;
		e.serversize = city.size;
		e.geoPt = new LatLng(city.latitude, city.longitude);
		downloads.put(city.id, e);
		return e;
	}

	private City find(int cityID) {
		for (City c : cities) {
			if (c.id == cityID) {
				return c;
			}
		}
		return null;
	}

	private MKOLSearchRecord record(City c) {
		MKOLSearchRecord r = new MKOLSearchRecord();
		r.cityID = c.id;
		r.cityName = c.name;
		r.size = c.size;
		r.cityType = 2;
		for (City child : cities) {
			if (child.parent == c.id) {
				if (r.childCities == null) {
					r.childCities = new ArrayList<MKOLSearchRecord>();
					r.cityType = 1;
				}
				r.childCities.add(record(child));
			}
		}
		return r;
	}

	private static MKOLUpdateElement copy(MKOLUpdateElement e) {
		MKOLUpdateElement c = new MKOLUpdateElement();
		c.cityID = e.cityID;
		c.cityName = e.cityName;
		c.ratio = e.ratio;
		c.status = e.status;
		c.size = e.size;
		c.serversize = e.serversize;
		c.update = e.update;
		c.geoPt = e.geoPt;
		return c;
	}
}
