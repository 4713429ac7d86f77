// Stand-in for the Baidu map SDK's MapPoi: a named place drawn on the map. This map draws none, so
// no tap ever lands on one; the type is here for the app's OnMapClickListener.
package com.baidu.mapapi.map;

public class MapPoi {

	private MapPoi() {
	}
}
