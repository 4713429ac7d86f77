/*
 * Pins the input checks in Tools that the account screens use: mobile number, e-mail, password and
 * login name patterns, and the network-presence check. Each test gives cases just inside and just
 * outside a limit. The network test turns off Robolectric's default active network through its
 * ConnectivityManager shadow.
 */
package com.lorretro.app.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The input checks of the account screens (Tools). */
@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {

	@Test
	public void mobileIsElevenDigitsFromOne() {
		assertTrue(Tools.isMobileNO("13912345678"));
		// Only the leading 1 and the length of 11 digits are fixed; a second digit of 2 passes.
		assertTrue(Tools.isMobileNO("12012345678"));
		assertFalse(Tools.isMobileNO("1391234567"));
		assertFalse(Tools.isMobileNO("139123456789"));
		assertFalse(Tools.isMobileNO("23912345678"));
		assertFalse(Tools.isMobileNO("139-1234567"));
	}

	@Test
	public void emailNeedsNameAtAndDottedDomain() {
		// Dots and hyphens are allowed in the name and in the domain, but the domain needs at
		// least one dot, and spaces fail.
		assertTrue(Tools.isEmail("a.b-c@mail-host.example.cn"));
		assertFalse(Tools.isEmail("fe@"));
		assertFalse(Tools.isEmail("a@host"));
		assertFalse(Tools.isEmail("a b@host.cn"));
	}

	@Test
	public void passwordIsSixToSixteenLettersDigitsOrUnderscores() {
		assertTrue(Tools.isPwd("abc12_"));
		// Both ends of the range are tested: 6 and 16 characters pass, 5 and 17 fail. Spaces and
		// non-ASCII letters fail.
		assertTrue(Tools.isPwd("abcdefghij123456"));
		assertFalse(Tools.isPwd("abc12"));
		assertFalse(Tools.isPwd("abcdefghij1234567"));
		assertFalse(Tools.isPwd("abc 123"));
		assertFalse(Tools.isPwd("密码密码密码"));
	}

	@Test
	public void loginNameIsALetterThenOneToTwentyNineWordCharacters() {
		assertTrue(Tools.isAccount("a1"));
		// 30 characters is the most: a letter plus 29 underscores passes, while a letter plus 30
		// fails, and so does a single letter alone.
		assertTrue(Tools.isAccount("A" + "_".repeat(29)));
		assertFalse(Tools.isAccount("a"));
		assertFalse(Tools.isAccount("a" + "b".repeat(30)));
		assertFalse(Tools.isAccount("1abc"));
		assertFalse(Tools.isAccount("ab-c"));
	}

	@Test
	public void noActiveNetworkIsNoInternet() {
		Context app = RuntimeEnvironment.getApplication();
		// Robolectric starts with an active network; clearing it must make hasInternet false.
		assertTrue(Tools.hasInternet(app));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(Tools.hasInternet(app));
	}
}
