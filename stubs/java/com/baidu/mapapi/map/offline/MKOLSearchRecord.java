// Stand-in for the Baidu map SDK's MKOLSearchRecord: a city (cityType 2) or a province with its
// cities (cityType 1) offered for download; size in bytes.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public int cityType;
	public int size;
	public ArrayList<MKOLSearchRecord> childCities;
}
