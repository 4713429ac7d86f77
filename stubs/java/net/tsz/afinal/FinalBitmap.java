// Working replacement for afinal's FinalBitmap: hands every display on to universal-image-loader
// (memory and disk cache on), initialising it with its default configuration when the app has
// not done so yet. An ImageView gets the image; any other view gets it as its background.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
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

	public static FinalBitmap create(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return new FinalBitmap();
	}

	/** From now on the displayer is told of each load's end, after the image is shown. */
	public FinalBitmap configDisplayer(Displayer displayer) {
		this.displayer = displayer;
		return this;
	}

	public void display(final View view, String url) {
		if (view instanceof ImageView) {
			final ImageView imageView = (ImageView) view;
			ImageLoader.getInstance().displayImage(url, imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String uri, View v, Bitmap bitmap) {
							if (displayer != null) {
								displayer.loadCompletedisplay(imageView, bitmap,
										new BitmapDisplayConfig(bitmap.getWidth(), bitmap.getHeight()));
							}
						}

						@Override
						public void onLoadingFailed(String uri, View v, FailReason reason) {
							if (displayer != null) {
								displayer.loadFailDisplay(imageView, null);
							}
						}
					});
		} else {
			ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String uri, View v, Bitmap bitmap) {
					view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
				}
			});
		}
	}

	/** Frees the bitmaps held in memory; the disk cache stays for the next screen. */
	public void closeCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}
}
