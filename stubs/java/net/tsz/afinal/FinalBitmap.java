// Working replacement for afinal's FinalBitmap: hands every display on to universal-image-loader
// (memory and disk cache on), which DGApplication sets up at start.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

public class FinalBitmap {
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	private Displayer displayer;

	private FinalBitmap() {
	}

	/**
	 * afinal hands back one shared FinalBitmap and uses the context for its disk cache; here each
	 * call makes a new object and context is ignored.
	 */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	/** From now on the displayer is told of each load's end, after the image is shown. */
	public FinalBitmap configDisplayer(Displayer displayer) {
		this.displayer = displayer;
		return this;
	}

	public void display(final ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String uri, View v, Bitmap bitmap) {
						if (displayer != null) {
							displayer.loadCompletedisplay(imageView, bitmap, new BitmapDisplayConfig());
						}
					}

					@Override
					public void onLoadingFailed(String uri, View v, FailReason reason) {
						if (displayer != null) {
							displayer.loadFailDisplay(imageView, null);
						}
					}
				});
	}

	/** Frees the bitmaps held in memory; the disk cache stays for the next screen. */
	public void closeCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}
}
