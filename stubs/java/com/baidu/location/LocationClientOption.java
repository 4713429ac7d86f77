// Stand-in for the Baidu location SDK's LocationClientOption: the settings the app gives its
// LocationClient. The stand-in's fixes come from settings already in Baidu's bd09ll coordinates,
// so these change nothing in them and are not kept.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
	}
}
