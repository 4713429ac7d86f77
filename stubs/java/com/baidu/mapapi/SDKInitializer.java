// Plain stand-in for the Baidu map SDK's SDKInitializer: the map here draws nothing and needs no
// key, network or native library, so there is nothing to check and these broadcasts never come.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR =
			"com.baidu.mapapi.stub.PERMISSION_CHECK_ERROR";
	public static final String SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR =
			"com.baidu.mapapi.stub.NETWORK_ERROR";

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
	}
}
