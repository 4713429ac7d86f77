package com.lorretro.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lorretro.app.R;

public class BaiduMapUtil {

	/**
	 * 打开百度地图客户端, 规划从 (fromLat, fromLng) 到 (toLat, toLng) 的路线(bd09ll 坐标);
	 * 没有安装百度地图时提示
	 */
	public static void startBaiDuMapApp(Context context, double fromLat, double fromLng,
			double toLat, double toLng) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=latlng:"
				+ fromLat + "," + fromLng + "|name:我的位置&destination=latlng:" + toLat + "," + toLng
				+ "|name:目的地&mode=driving&coord_type=bd09ll"));
		// Restricting the intent to the Baidu Maps package makes resolveActivity return null when
		// that app is not installed.
		intent.setPackage("com.baidu.BaiduMap");
		if (!(context instanceof Activity)) {
			// A context that is not an Activity can only start an activity in a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			Toast.makeText(context, R.string.no_find_baidumap, Toast.LENGTH_SHORT).show();
			return;
		}
		context.startActivity(intent);
	}
}
