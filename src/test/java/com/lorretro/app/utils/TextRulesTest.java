/*
 * Pins StringUtils.getAge and Md5Util.md5. The age is in whole years from a millisecond birth
 * time, with -1 giving an empty text. The MD5 is upper-case hex, with the charset named by the
 * caller.
 */
package com.lorretro.app.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/**
 * Ages shown beside players and commenters, and the MD5 behind chat passwords and share links.
 */
public class TextRulesTest {

	@Test
	public void ageCountsWholeYearsAndMinusOneIsUnset() {
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.YEAR, -20);
		assertEquals("20", StringUtils.getAge(birth.getTimeInMillis()));
		// One day later the birthday has not yet come this year, so the age drops to 19.
		birth.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals("19", StringUtils.getAge(birth.getTimeInMillis()));
		assertEquals("", StringUtils.getAge(-1));
	}

	@Test
	public void md5IsUpperHexOfTheTextInTheGivenCharset() {
		// Each expected digest is 32 upper-case hex characters; the Chinese text tests that the
		// given charset's bytes are hashed.
		assertEquals("E10ADC3949BA59ABBE56E057F20F883E", Md5Util.md5("123456", "utf-8"));
		assertEquals("5E59287D5C94A09AE8EE20C0C5800A5D", Md5Util.md5("轮滑", "UTF-8"));
	}
}
