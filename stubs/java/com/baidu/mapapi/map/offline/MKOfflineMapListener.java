// Stand-in for the Baidu map SDK's MKOfflineMapListener: told of offline-map events by MKOfflineMap
// (type 0: a download moved on, state = its city id; type 6: packages imported, state = how many).
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {

	void onGetOfflineMapState(int type, int state);
}
