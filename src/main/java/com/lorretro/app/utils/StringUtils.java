/*
 * Small string helpers: filling a string resource with an argument, computing an age in whole
 * years from a birthday in milliseconds, and a null-or-empty test.
 */
package com.lorretro.app.utils;

import android.content.Context;

import java.util.Calendar;

public class StringUtils {

	/**
	 * 取字符串资源并用 arg 填入其中的格式符
	 */
	public static String getStringByResouce(Context context, int resId, String arg) {
		// The resource text is used as the format pattern, so a "%s" in it is replaced by arg.
		return String.format(context.getResources().getString(resId), arg);
	}

	/**
	 * 由生日(毫秒)算周岁; -1 表示未设置生日, 返回 ""
	 */
	public static String getAge(long birthday) {
		if (birthday == -1) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(birthday);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// 今年的生日还没到
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			// For example, a year difference of 24, with the birthday on the 15th of the current
			// month and today the 10th, gives 23.
			age--;
		}
		// A birthday in the future would give a negative age; it is shown as 0.
		return String.valueOf(Math.max(age, 0));
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
