/*
 * Shared settings: image display options for the image loader, which cache in memory and on disk
 * and decode as RGB_565 (two bytes per pixel, no alpha), and the external-storage folder where
 * downloaded and processed photos are written.
 */
package com.lorretro.app.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Constant {

	/**
	 * 列表、头像等网络图片的显示参数(内存与磁盘缓存)
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	/**
	 * 本地图片缓存目录: 下载的头像(head.xxx)和选取、压缩后的图片
	 */
	public static String PHOTOCACHE_FOLDER = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/LorreTro/photocache";
}
