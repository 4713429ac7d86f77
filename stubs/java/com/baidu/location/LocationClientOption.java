// Stand-in for the Baidu location SDK's LocationClientOption: the settings the app gives its
// LocationClient. The stand-in's fixes come from settings already in Baidu's bd09ll coordinates,
// so these change nothing in them.
package com.baidu.location;

public class LocationClientOption {
	private boolean openGps;
	private String coorType = "gcj02";
	private String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public String getCoorType() {
		return coorType;
	}

	public String getAddrType() {
		return addrType;
	}
}
