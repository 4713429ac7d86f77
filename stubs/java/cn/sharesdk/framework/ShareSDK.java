// Plain stand-in for the ShareSDK sharing service: there is no sharing service here, so starting
// and stopping it keeps nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
