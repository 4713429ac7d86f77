// Working replacement for afinal's BitmapDisplayConfig: the size the image was loaded for, as
// universal-image-loader (which FinalBitmap hands on to) decided it.
package net.tsz.afinal.bitmap.core;

public class BitmapDisplayConfig {
	private final int width;
	private final int height;

	public BitmapDisplayConfig(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getBitmapWidth() {
		return width;
	}

	public int getBitmapHeight() {
		return height;
	}
}
