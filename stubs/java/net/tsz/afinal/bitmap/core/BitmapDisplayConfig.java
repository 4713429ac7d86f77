// Working replacement for afinal's BitmapDisplayConfig: the display settings FinalBitmap hands its
// Displayer. The app reads none of them, so it carries none.
package net.tsz.afinal.bitmap.core;

public class BitmapDisplayConfig {
}
