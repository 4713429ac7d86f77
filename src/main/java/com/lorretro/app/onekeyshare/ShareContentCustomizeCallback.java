/*
 * A hook that receives each platform and its share parameters before sharing, so they can be
 * changed per platform.
 */
package com.lorretro.app.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);

}
