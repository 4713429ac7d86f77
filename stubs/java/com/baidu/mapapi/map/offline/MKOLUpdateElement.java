// Stand-in for the Baidu map SDK's MKOLUpdateElement: one city's offline map on this device and
// its download: ratio in percent, size = bytes so far, serversize = bytes in all.
package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.model.LatLng;

public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1;
	public static final int WAITING = 2;
	public static final int SUSPENDED = 3;
	public static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	public int ratio;
	public int status;
	public int size;
	public int serversize;
	public boolean update;
	public LatLng geoPt;
}
