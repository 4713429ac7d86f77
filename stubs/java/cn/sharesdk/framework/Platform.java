// Plain stand-in for ShareSDK's Platform (a place to share to) and its ShareParams: only the
// types, as the app's onekeyshare callback names them and nothing calls into them.
package cn.sharesdk.framework;

public abstract class Platform {

	public static class ShareParams {
	}
}
