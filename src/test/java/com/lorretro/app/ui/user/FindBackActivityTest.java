/*
 * Tests finding back a password by phone and by e-mail against the backend replacement, with codes
 * read through Boss.outbox. byWay opens FindBackActivity, picks the way and starts the screen it
 * opened. reset then runs the shared new-password step and checks the way back to login, and each
 * test ends by logging in with the new password, once through the app and once through the API.
 */
package com.lorretro.app.ui.user;

import static com.lorretro.app.Boss.call;
import static com.lorretro.app.Boss.click;
import static com.lorretro.app.Boss.nextStarted;
import static com.lorretro.app.Boss.toast;
import static com.lorretro.app.Boss.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** FindBackActivity: a new password by phone or by e-mail, then logging in with it. */
@RunWith(RobolectricTestRunner.class)
public class FindBackActivityTest {

	private static Activity byWay(int button) throws Exception {
		FindBackActivity findBack = Boss.start(FindBackActivity.class, new Intent());
		click(findBack, button);
		// RegisterActivityTest.open starts whatever activity the given intent names, so the caller
		// checks its type.
		return RegisterActivityTest.open(nextStarted());
	}

	/** FindBackFirstActivity: two different passwords are refused, then the same one is set. */
	private static void reset(Intent intent, String comefrom) throws Exception {
		// "comefrom" tells the password screen which way led there.
		assertEquals(comefrom, intent.getStringExtra("comefrom"));
		Activity first = RegisterActivityTest.open(intent);
		type(first, R.id.et_findback_pwd, "newpass1");
		type(first, R.id.et_findback_pwd2, "newpass2");
		click(first, R.id.bt_findback_first);
		// Different passwords are refused, and the confirm-password warning is shown.
		assertEquals(View.VISIBLE, first.findViewById(R.id.confirm_pwd).getVisibility());
		type(first, R.id.et_findback_pwd2, "newpass1");
		click(first, R.id.bt_findback_first);
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("no", login.getStringExtra("sso"));
		assertEquals("密码重置成功,请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findsBackByPhoneAndTheNewPasswordLogsIn() throws Exception {
		String phone = Boss.newPhone(), name = "fp" + phone;
		Boss.register(phone, name, "secret1");
		Activity mobile = byWay(R.id.findback_phone_bt);
		assertTrue(mobile instanceof MobileFindSecondActivity);
		type(mobile, R.id.et_mobile_input, phone);
		click(mobile, R.id.bt_get_qert);
		toast("获取验证码成功！");
		String code = Boss.outbox(phone);
		// A code that surely differs from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(mobile, R.id.et_qert_input, code.equals("000000") ? "111111" : "000000");
		click(mobile, R.id.bt_phonefind_second);
		toast("验证码错误");
		// A wrong code leaves the get-code button enabled, so a new code can be asked for.
		assertTrue(mobile.findViewById(R.id.bt_get_qert).isEnabled());
		type(mobile, R.id.et_qert_input, code);
		click(mobile, R.id.bt_phonefind_second);
		reset(nextStarted(), "mobile");
		Boss.logIn(name, "newpass1");
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void findsBackByEmail() throws Exception {
		String email = "fe" + Boss.newPhone() + "@example.com";
		// The account is registered by e-mail through the API, in two steps: get a code, then
		// register with it.
		String sid = call("user/getemailauthcode", "email", email, "type", "1").getString("sessionid");
		call("user/registerviaemail", "sessionid", sid, "email", email, "authcode", Boss.outbox(email), "name",
				"fe" + Boss.newPhone(), "passwd", "secret1");
		Activity byEmail = byWay(R.id.findback_email_bt);
		assertTrue(byEmail instanceof EmailFindSecondActivity);
		// "fe@" is not a whole address, so asking for a code shows the e-mail warning instead.
		type(byEmail, R.id.et_mobile_input, "fe@");
		click(byEmail, R.id.bt_get_qert);
		assertEquals(View.VISIBLE, byEmail.findViewById(R.id.tv_email_alert).getVisibility());
		type(byEmail, R.id.et_mobile_input, email);
		click(byEmail, R.id.bt_get_qert);
		toast("验证码已发送到您的邮箱");
		type(byEmail, R.id.et_qert_input, Boss.outbox(email));
		click(byEmail, R.id.bt_emailfind_second);
		reset(nextStarted(), "email");
		// The new password logs in through the API with the e-mail as the name, and the account's
		// e-mail is checked.
		assertEquals(email, call("user/login", "name", email, "passwd", "newpass1", "deviceType", "0")
				.getJSONObject("userInfo").getString("email"));
	}
}
