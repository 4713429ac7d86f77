/*
 * Walks through the app's opening screens under Robolectric, twice in one run. Each launch starts
 * from the package's launch intent. It builds and sets up the activity that intent names, lets the
 * main looper and background replies run for about two seconds, records the screen, then follows
 * the next activity the app started, up to eight screens per launch. The counter n keeps counting
 * across both launches, so picture file names do not clash. Recording prints the visible texts and
 * renders the decor view into a 480 by 800 PNG.
 */
package com.lorretro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app under Robolectric, its host here, as a device would — the
 * manifest's launcher activity, then each screen the app opens on its own, with no input; then
 * launches it a second time. Prints
 * each screen's class and visible texts and writes a PNG of it to target/screens/. Not a test: the
 * normal test run leaves it out (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The first launch shows the guide; launched again, the app goes on by itself.
		for (int launch = 1, n = 1; launch <= 2; launch++) {
			System.out.println("Launch " + launch);
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.lorretro.app");
			// A null intent ends the launch when a screen starts nothing more; the cap of eight
			// ends a chain of screens that keep starting one another.
			for (int i = 0; intent != null && i < 8; i++, n++) {
				Activity screen = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				settle();
				show(n, screen);
				// Takes the oldest started intent not yet consumed, so each recorded screen leads
				// to the one it opened.
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		}
	}

	/** Lets the main looper run while the backend replacement answers on background threads. */
	private static void settle() throws InterruptedException {
		// Forty rounds of idling and 50 ms sleeps give background work about two seconds to post
		// its results.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void show(int n, Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("Screen " + n + ": " + screen.getClass().getName() + texts);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// The window is measured and laid out at exactly 480 by 800, so the render fills the
		// bitmap whatever size the window had before.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png");
		// Creates target/screens the first time; later calls find it already there.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  picture: " + file);
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not visible cuts off its whole subtree, so nothing under it is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their labels and contents are printed;
		// empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
