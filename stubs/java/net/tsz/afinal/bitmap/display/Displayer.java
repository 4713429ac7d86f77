// Working replacement for afinal's Displayer: told by FinalBitmap when an image it was asked to
// show has loaded or failed.
package net.tsz.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public interface Displayer {

	void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config);

	/** bitmap is null: no fail image is configured here. */
	void loadFailDisplay(ImageView imageView, Bitmap bitmap);
}
