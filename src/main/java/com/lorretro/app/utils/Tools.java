package com.lorretro.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {

	//判断网络是否可用
	public static boolean hasInternet(Context context) {
		boolean ret = false;

		// A null context skips the lookup and yields false.
		if (context != null) {
			// 获取网络状态管理器
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 判断网络状态
			NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no default network, so both tests
			// are needed before reporting true.
			if (activeNetInfo != null && activeNetInfo.isConnected()) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 是否符合密码形式
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isPwd(String s) {
		// Without the UNICODE_CHARACTER_CLASS flag, \w is [a-zA-Z_0-9], so "abc_12" passes and
		// "abc-12" or a 5-character value fails.
		if (s.matches("^\\w{6,16}$")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否是合法名称
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isAccount(String s) {
		// The first character must be a letter, followed by 1 to 29 word characters, giving
		// lengths 2 to 30: "a1" passes, "1a" fails.
		if (s.matches("^[a-zA-Z]{1}\\w{1,29}$")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 邮件检测规则
	 * 
	 * @param paramEmail
	 * @return
	 */
	public static boolean isEmail(String paramEmail) {
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		return paramEmail.matches(strPattern);
	}

	/**
	 * 电话检测规则
	 * 
	 * @param paramTelephone
	 * @return
	 */
	public static boolean isTelephone(String paramTelephone) {
		// The last alternative allows zero to twenty bare digits, so the empty string and
		// "13800000000" both pass, as does "010-12345678" through the second alternative.
		String strPattern = "\\d{4}-\\d{7,8}|\\d{3}-\\d{7,8}|\\d{0,20}";
		return paramTelephone.matches(strPattern);
	}

	/**
	 * 检测是否是手机号
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		// The first alternative accepts any two digits after the leading 1, so any 11-digit string
		// starting with 1 matches, e.g. "12345678901".
		Pattern p = Pattern.compile("^((1[0-9][0-9])|(15[^4,\\D])|(18[0,1,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 检测电话
	 * 
	 * @param context
	 * @param value
	 * @return
	 */
	public static boolean CheckTelephone(Context context, String value) {
		boolean reslut = false;
		if (value != null) {
			// Same pattern as isTelephone; only a non-null mismatch raises the Toast.
			if (value.matches("\\d{4}-\\d{7,8}|\\d{3}-\\d{7,8}|\\d{0,20}")) {
				reslut = true;
			} else {
				Toast.makeText(context, "电话号码输入不合法，请重新输入", Toast.LENGTH_SHORT)
						.show();
			}
		}
		return reslut;
	}

	/**
	 * 检测email
	 * 
	 * @param value
	 * @return
	 */
	public static boolean CheckEmail(Context context, String value) {
		boolean result = false;

		if (value != null) {
			if (value
					.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
				result = true;
			} else {
				Toast.makeText(context, "电子邮箱地址输入不合法，请重新输入",
						Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	/**
	 * 检测msn
	 * 
	 * @param value
	 * @return
	 */
	public static boolean CheckMSN(Context context, String value) {
		boolean result = false;

		if (value != null) {

			// A non-null value starts as valid, so an empty string is accepted and only a
			// non-empty value must match the email pattern.
			result = true;

			if (!value.equals("")) {
				if (!value
						.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")
						&& !value.equals("")) {
					result = false;

					Toast.makeText(context, "MSN输入不合法，请重新输入", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		return result;
	}

	/**
	 * 检测微博
	 * 
	 * @param value
	 * @return
	 */
	public static boolean CheckWeibo(Context context, String value) {
		boolean result = false;

		if (value != null) {
			if (value.startsWith("http://weibo.com/")
					|| value.startsWith("weibo.com/")) {
				result = true;
			} else {
				Toast.makeText(context, "微博输入不合法，请重新输入", Toast.LENGTH_SHORT)
						.show();
			}
		}
		return result;
	}

	/**
	 * 检测身份证号
	 * 
	 * @param value
	 * @return
	 */
	public static boolean CheckIdCard(Context context, String value) {
		boolean rtnvalue = false;
		if (value != null) {
			// Accepts 18 digits, or 17 digits then an uppercase X. Unlike its siblings it shows no
			// Toast.
			if (value.matches("\\d{18,18}|\\d{17,17}X")) {
				rtnvalue = true;
			}
		}
		return rtnvalue;
	}

	/**
	 * 检测资格证
	 * 
	 * @param value
	 * @return
	 */
	public static boolean CheckQualifyId(Context context, String value) {
		boolean result = false;
		if (value != null) {
			// Zero to fifty ASCII letters or digits, so an empty value is accepted.
			if (value.matches("^[a-zA-Z0-9]{0,50}$")) {
				result = true;
			} else {
				Toast.makeText(context, "资格证输入不合法，请重新输入",
						Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	/**
	 * 检测展业证
	 * 
	 * @param value
	 * @return
	 */
	public static boolean CheckAgencyId(Context context, String value) {
		boolean result = false;

		if (value != null) {
			if (value.matches("^[a-zA-Z0-9]{0,50}$")) {
				result = true;
			} else {
				Toast.makeText(context, "展业证输入不合法，请重新输入",
						Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	/**
	 * 检测博客
	 * 
	 * @param value
	 * @return
	 */
	public static boolean CheckBlog(Context context, String value) {
		boolean result = false;
		if (value != null) {
			if (value.matches("[a-zA-Z0-9._/:]{0,50}")) {
				result = true;
			} else {
				Toast.makeText(context, "博客输入不合法，请重新输入",
						Toast.LENGTH_SHORT).show();
			}
		}

		return result;
	}

	/**
	 * 短信验证码规则
	 * 
	 * @param paramVerify
	 * @return
	 */
	public static boolean isVerifyCode(String paramVerify) {
		boolean result = false;

		return result;
	}

	/**
	 * 判断是否为数字字符
	 * 
	 * @param paramNumlic
	 * @return
	 */
	public static boolean isNumlic(String paramNumlic) {
		String strPattern = "[0-9]+";
		// The + requires at least one digit, so "" fails.
		return paramNumlic.matches(strPattern);
	}

	/**
	 * 判断是否为1至7位数字字符
	 * 
	 * @param paramNumlic
	 * @return
	 */
	public static boolean isNumlic7(String paramNumlic) {
		Pattern p = Pattern.compile("[0-9]{1,7}");
		Matcher m = p.matcher(paramNumlic);
		return m.matches();
	}

	/**
	 * 判断是否为1至2位数字字符
	 */

	public static boolean isNumlic2(String paramNumlic) {
		String strPattern = "[0-9]{1,2}";
		return paramNumlic.matches(strPattern);
	}

	/**
	 * @字符串为汉字，且长度在制定范围内
	 * @param value
	 * @param maxLength
	 * @return
	 */
	public static boolean isChineseName(String value, int maxLength) {
		// The range U+4E00–U+9FA5 covers common CJK ideographs, each one UTF-16 unit. At least two
		// are required, and maxLength caps the count: with maxLength 3, "张三" passes and "张三丰四"
		// fails.
		String rex = "^[\u4e00-\u9fa5]{2,9999}$";
		return value.matches(rex) && value.length() <= maxLength;
	}

	/**
	 * @字符串只有字母与中文且长度在制定范围内
	 * @param value
	 * @param maxLength
	 * @return
	 */
	public static boolean isUserNameValid(String value, int maxLength) {

		// Same rule as isChineseName, but ASCII letters may be mixed in.
		String rex = "^[a-zA-Z\u4e00-\u9fa5]{2,9999}$";
		return value.matches(rex) && value.length() <= maxLength;

	}

	/**
	 * @字符串是否为空
	 * @param value
	 * @return
	 */
	public static boolean isBlank(String value) {
		// Under matches() either alternative must cover the whole string, so only empty or
		// whitespace-only values return true: "  " is true, " a" is false.
		String rex = "^\\s*|\\s*$";
		return value.matches(rex);
	}

	/**
	 * @意见反馈
	 * @param value
	 * @return
	 */
	public static boolean isFeedBack(String value) {
		// The length is counted in UTF-16 units; exactly 200 still passes.
		return value.length() > 200 ? false : true;
	}

	public static boolean isHtmlTag(String value) {
		// The back-reference \1 makes the closing tag name repeat the opening one, so "<b>x</b>"
		// matches and "<b>x</i>" does not. "<br />" matches through the second alternative.
		// Without DOTALL, '.' does not cross line breaks.
		if (value
				.matches("<(\\S*?)[^>]*>.*?</\\1>|<.*? />"))
			return true;
		else
			return false;
	}

	/**
	 * @判断字符串是否为超链接格式
	 * @param value
	 * @return
	 */
	public static boolean isURL(String value) {
		String rex = "[a-zA-z]+://[^\\s]*";
		final Pattern PATTERN = Pattern.compile(rex);
		if (PATTERN.matcher(value).matches())
			return true;
		return false;

	}

	/**
	 * @判断字符串是否为IP字符串
	 * @param value
	 * @return
	 */
	public static boolean isIP(String value) {
		String rex = "\\d{1,3}+\\.\\d{1,3}+\\.\\d{1,3}+\\.\\d{1,3}";
		final Pattern PATTERN = Pattern.compile(rex);
		if (PATTERN.matcher(value).matches())
			return true;
		return false;
	}

	/**
	 * @QQ号码判别规则
	 * @param value
	 * @return
	 */
	public static boolean isQQ(String value) {
		// A non-zero digit followed by 4 to 13 digits, so 5 to 14 digits in total.
		String rex = "[1-9][0-9]{4,13}";
		return value.matches(rex);
	}

	/**
	 * @证书规则
	 * @param value
	 * @return
	 */
	public static boolean isCertNo(String value) {
		String rex = "[0-9]{20}";
		return value.matches(rex);
	}

	/**
	 * @执业证规则
	 * @param value
	 * @return
	 */
	public static boolean isPraticeNo(String value) {
		String rex = "[0-9]{26}";
		return value.matches(rex);
	}

	public static boolean isDepartmentName(String department) {
		return true;

	}

	public static boolean checkDepartment(Context context, String value) {
		boolean result = false;
		if (value != null) {
			// getTrimmedLength ignores leading and trailing characters at or below space, so "
			// abc  " counts as 3 against the limit of 10.
			if (TextUtils.getTrimmedLength(value) > 10) {
				Toast.makeText(context, "部门长度不可超过10个字符，请重新输入",
						Toast.LENGTH_SHORT).show();
			} else {
				result = true;
			}
		}
		return result;
	}

	public static boolean checkPosition(Context context, String value) {
		boolean result = false;
		if (value != null) {
			if (TextUtils.getTrimmedLength(value) > 10) {
				Toast.makeText(context, "职位长度不可超过10个字符，请重新输入",
						Toast.LENGTH_SHORT).show();
			} else {
				result = true;
			}
		}
		return result;
	}

	public static boolean checkQQ(Context context, String value) {
		boolean result = true;

		if (!value.equals("")) {
			// The empty string is accepted. Otherwise 1 to 13 digits without a leading zero are
			// required, a looser range than isQQ.
			if (!value.matches("[1-9][0-9]{0,12}")) {
				result = false;
				Toast.makeText(context, "输入的QQ不合法，请重新输入", Toast.LENGTH_SHORT)
						.show();
			}
		}

		return result;
	}

	public static boolean isPositionName(String department) {
		return true;

	}

	public static boolean isCompanyName(String department) {
		return true;

	}

	public static boolean isName(String department) {
		return true;

	}

	public static boolean checkContactName(Context context, String value) {
		boolean result = false;
		if (value != null) {
			if (TextUtils.getTrimmedLength(value) > 10) {
				Toast.makeText(context, "姓名长度不可超过10个字符,请重新输入",
						Toast.LENGTH_SHORT).show();
			} else {
				result = true;
			}
		}
		return result;
	}

	public static boolean checkContactAlias(Context context, String value) {
		boolean result = false;
		if (value != null) {
			if (TextUtils.getTrimmedLength(value) > 10) {
				Toast.makeText(context, "别名长度不可超过10个字符,请重新输入",
						Toast.LENGTH_SHORT).show();
			} else {
				result = true;
			}
		}
		return result;
	}

	public static boolean checkBuddyAlias(Context context, String value) {
		boolean result = false;
		if (value != null) {
			// The same trimmed-length rule as checkDepartment, with a limit of 15.
			if (TextUtils.getTrimmedLength(value) > 15) {
				Toast.makeText(context, "保存失败，备注不可超过15个字符",
						Toast.LENGTH_SHORT).show();
			} else {
				result = true;
			}
		}
		return result;
	}

	public static boolean isPosition(String department) {
		return true;

	}

	public static boolean isCompany(String company) {
		// Null or empty fails. The untrimmed length must be at most 10.
		if (TextUtils.isEmpty(company) || company.length() > 10) {
			return false;
		}

		return true;
	}

	/**
	 * @邮编
	 * @param value
	 * @return
	 */
	public static boolean isPostCode(String value) {
		// Six digits with a non-zero first digit, e.g. "100080".
		String rex = "[1-9]\\d{5}(?!\\d)";
		return value.matches(rex);
	}

	/**
	 * @身份证号码
	 * @param value
	 * @return
	 */
	public static boolean isIDCard(String value) {
		// 18 or 15 digits, or 17 digits then a lowercase x, whereas CheckIdCard takes an uppercase
		// X.
		String rex = "\\d{18,18}|\\d{15,15}|\\d{17,17}x";
		return value.matches(rex);
	}

	public static boolean isMoreThanLength(String str, int maxLength) {

		int length = 0;
		// Null or blank input counts as length 0. Otherwise the untrimmed length is compared, and
		// the result is true when it is at most maxLength.
		if (str != null && !"".equals(str.trim()))
			length = str.length();
		if (length <= maxLength)
			return true;
		return false;
	}

	/**
	 * 验证是否为空
	 */
	public static boolean isNull(String value) {
		// trim drops characters at or below space, so "\t " counts as empty.
		if (value == null || "".equals(value.trim()))
			return true;
		return false;
	}

	/**
	 * 验证手机号码是否合法
	 */
	public static boolean isTelValid(String value) {
		// Eleven digits starting 13, 14, 15 or 18. In [^4,\D] the excluded set is 4, comma and
		// non-digits, so 154 and 184 are rejected.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[^4,\\D]))\\d{8}$");
		Matcher m = p.matcher(value);
		return m.matches();
	}

	/**
	 * 验证是否为数字,字母和其他强密码规则
	 */
	public static boolean isPwdValid(String value) {
		// Six to sixteen characters drawn from letters, digits and the listed ASCII and full-width
		// punctuation. No character kind is required, so "abcdef" passes.
		Pattern p = Pattern.compile("[0-9a-zA-Z`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）&mdash;—|{}【】‘；：”“'。，、？]{6,16}");
		Matcher m = p.matcher(value);
		return m.matches();
	}

	/**
	 * 验证是否为数字和字母
	 */
	public static boolean isPwdValid2(String value) {
		Pattern p = Pattern.compile("[0-9a-zA-Z]{1,10}");
		Matcher m = p.matcher(value);
		return m.matches();
	}

	/**
	 * 验证是否为6位数字
	 */
	public static boolean isVerifyValid(String value) {
		Pattern p = Pattern.compile("[0-9]{6}");
		Matcher m = p.matcher(value);
		return m.matches();
	}

	/**
	 * @重设ListView的高度
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null)
			return;
		// getView is called with a null convertView, so a fresh row view is built for every
		// position.
		ListAdapter listAdapter = listView.getAdapter();// 得到适配器
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {// 得到总高度
			View listItem = listAdapter.getView(i, null, listView);
			// Zero equals an UNSPECIFIED MeasureSpec for both axes, so each row reports its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// getLayoutParams must be non-null, which requires the view to have been given layout
		// params already.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Three rows of 50px with a 2px divider give 150 + 2 × 2 = 154.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
		listView.setLayoutParams(params);// params.height最后得到整个ListView完整显示需要的高度
	}

	/**
	 * @重设gridView高度
	 * @param listView
	 */
	public static void setGridViewHeightBasedOnChildren(GridView listView) {
		if (listView == null)
			return;
		ListAdapter listAdapter = listView.getAdapter();// 得到适配器
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight = listItem.getMeasuredHeight();// /////只获取一行高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// With 6 items whose last one measures 100px: 6 / 4 + 1 = 2 rows, and 2 × (100 + 4) = 208.
		params.height = (listAdapter.getCount() / 4 + 1)
				* (totalHeight + 4);// /////按每行4项计算的总行数乘以行高
		listView.setLayoutParams(params);// params.height最后得到整个GridView完整显示需要的高度
	}

	public static int getScreenWidth(Context context) {
		// The values are in physical pixels for the current configuration.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(Context context, float px) {
		final float scale = getScreenDensity(context);
		// The px argument is scaled by density, and adding 0.5 before truncation rounds positive
		// results: 11 at density 1.5 gives 16.5 + 0.5 = 17.
		return (int) (px * scale + 0.5);
	}

}
