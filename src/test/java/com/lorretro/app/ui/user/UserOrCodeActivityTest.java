/*
 * Checks the member's own QR card, reached from the profile's row. The card must show the login
 * name as both name and nick, plus the default hobby. The code image is read back with ZXing and
 * must hold the member's share address. The share button wraps the share text in a chooser and
 * ignores a second tap made at once.
 */
package com.lorretro.app.ui.user;

import static com.lorretro.app.Boss.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorretro.app.Boss;
import com.lorretro.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 我的二维码: the card of the own share address, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class UserOrCodeActivityTest {

	@Test
	public void showsTheCardWithAReadableCodeAndSharesIt() throws Exception {
		String name = Boss.logIn();
		UserInfoActivity info = UserInfoActivityTest.reopen();
		Boss.click(info, R.id.user_info_orcode);
		UserOrCodeActivity card = Boss.start(UserOrCodeActivity.class, Boss.nextStarted());
		assertEquals(name, text(card, R.id.orcode_name));
		assertEquals(name, text(card, R.id.orcode_nick));
		assertEquals("篮球", text(card, R.id.orcode_interest));

		// Reads all ARGB pixels of the code image into one row-major array, width times height
		// long.
		Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.user_or_code)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			// RGBLuminanceSource ignores alpha and would read fully transparent pixels as black,
			// hiding the code, so they become opaque white.
			pixels[i] = pixels[i] == 0 ? 0xffffffff : pixels[i]; // transparent shows the white card
		}
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals("http://share.app.example/ur/" + name + ".html", read);

		Boss.click(card, R.id.button_share);
		Intent share = Boss.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("[疯兔用户][" + name + "]正愉快的在疯兔APP上玩耍，赶紧去看看他吧。http://share.app.example/ur/" + name + ".html",
				share.getStringExtra(Intent.EXTRA_TEXT));
		Boss.click(card, R.id.button_share);
		// A second tap straight after must start nothing.
		assertNull(shadowOf(card).getNextStartedActivity());
	}
}
