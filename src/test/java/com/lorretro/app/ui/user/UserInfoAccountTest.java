/*
 * Covers the account jobs reached from the own profile: changing the password, binding a new phone
 * or e-mail with a code, confirming a web login from a scanned code, and logging out. Each test
 * drives the screens, then checks the lasting effect: on the server through Boss.call, in the
 * application state, or in the screen a fresh app start leads to. nextAppStart replays the app's
 * start, so its target shows whether auto-login still works with the stored account.
 */
package com.lorretro.app.ui.user;

import static com.lorretro.app.Boss.call;
import static com.lorretro.app.Boss.click;
import static com.lorretro.app.Boss.nextStarted;
import static com.lorretro.app.Boss.toast;
import static com.lorretro.app.Boss.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.MainActivity;
import com.lorretro.app.ui.MipcaActivityCapture;
import com.lorretro.app.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs of the own profile: password, phone, e-mail, web login and log out. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoAccountTest {
	private final SharedPreferenceUtils sp = new SharedPreferenceUtils();
	private final Application app = RuntimeEnvironment.getApplication();

	/** The next start of the app (the guide already seen): the screen its auto-login leads to. */
	private String nextAppStart() {
		// Setting land state 1 before the splash screen starts makes its next started intent the
		// auto-login target.
		sp.setLandState(app, 1);
		Boss.start(SplashActivity.class, new Intent());
		return nextStarted().getComponent().getClassName();
	}

	@Test
	public void changedPasswordIsTheOneTheNextAutoLoginUses() throws Exception {
		Boss.logIn();
		UpdatePassWord update = Boss.start(UpdatePassWord.class, new Intent());
		type(update, R.id.et_yuan_pwd, "abc");
		click(update, R.id.bt_findback_first);
		// A three-character old password shows the pwd_null alert.
		assertEquals(View.VISIBLE, update.findViewById(R.id.pwd_null).getVisibility());
		type(update, R.id.et_yuan_pwd, "secret1");
		type(update, R.id.et_new_pwd, "secret8");
		type(update, R.id.et_findback_pwd2, "secret9");
		// The new password and its repeat differ, so the mismatch toast is shown.
		click(update, R.id.bt_findback_first);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(update, R.id.et_yuan_pwd, "secret1");
		type(update, R.id.et_new_pwd, "secret9");
		type(update, R.id.et_findback_pwd2, "secret9");
		click(update, R.id.bt_findback_first);
		Boss.waitFor(update::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Auto-login reaching the main screen after the change shows the app now stores and sends
		// the new password.
		assertEquals(MainActivity.class.getName(), nextAppStart());
	}

	@Test
	public void bindsAnotherPhoneWithTheResentCode() throws Exception {
		String name = Boss.logIn();
		Activity update = Boss.start(UserInfoUpdatePhoneActivity.class, new Intent());
		type(update, R.id.et_mobile_input, "12345");
		// Five digits fail the phone check and show the mobile alert.
		click(update, R.id.user_info_update_phone);
		assertEquals(View.VISIBLE, update.findViewById(R.id.tv_mobile_alert).getVisibility());
		String phone = Boss.newPhone();
		type(update, R.id.et_mobile_input, phone);
		click(update, R.id.user_info_update_phone);
		Intent next = nextStarted();
		// The verify screen gets the new number under "qert". Resending there sends a new code,
		// and the code read from Boss.outbox after the resend is the one typed.
		assertEquals(phone, next.getStringExtra("qert"));
		assertEquals("获取验证码成功.", ShadowToast.getTextOfLatestToast());
		Activity verify = Boss.start(UserInfoVerificationPhoneActivity.class, next);
		click(verify, R.id.tv_chongfa);
		toast("获取验证码成功");
		click(verify, R.id.bt_phonefind_second);
		// Submitting with no code shows the empty-code toast first.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(verify, R.id.et_qert_input, Boss.outbox(phone));
		type(verify, R.id.ed_passwd, "secret1");
		click(verify, R.id.bt_phonefind_second);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// Logging in with the new phone and the same password gives the same account name, so the
		// bind changed that account.
		assertEquals(name, call("user/login", "name", phone, "passwd", "secret1", "deviceType", "0")
				.getJSONObject("userInfo").getString("name"));
	}

	@Test
	public void bindsAnEmailAfterATakenOneAndAWrongCode() throws Exception {
		// Another account takes this address first, through the e-mail code and registration
		// calls, with the code's sessionid passed along.
		String taken = "bt" + Boss.newPhone() + "@example.com";
		String sid = call("user/getemailauthcode", "email", taken, "type", "1").getString("sessionid");
		call("user/registerviaemail", "sessionid", sid, "email", taken, "authcode", Boss.outbox(taken), "name",
				"bt" + Boss.newPhone(), "passwd", "secret1");
		String name = Boss.logIn();
		Activity update = Boss.start(UserInfoUpdateEmailActivity.class, new Intent());
		type(update, R.id.et_email_input, taken);
		click(update, R.id.user_info_update_email);
		toast("该邮箱已被其他用户绑定");
		// A taken address shows a toast and starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		String email = "be" + Boss.newPhone() + "@example.com";
		type(update, R.id.et_email_input, email);
		click(update, R.id.user_info_update_email);
		Intent next = nextStarted();
		assertEquals(email, next.getStringExtra("qert"));
		Activity verify = Boss.start(UserInfoVerificationEmailActivity.class, next);
		String code = Boss.outbox(email);
		// Picks a code sure to differ from the real one: "111111" if the real code is "000000",
		// otherwise "000000".
		type(verify, R.id.et_qert_input, code.equals("000000") ? "111111" : "000000");
		type(verify, R.id.passwd, "secret1");
		click(verify, R.id.bt_phonefind_second);
		toast("验证码错误");
		assertNull(shadowOf(app).getNextStartedActivity());
		// After the wrong code, a resend issues a new one, which is read back from Boss.outbox and
		// accepted.
		click(verify, R.id.tv_chongfa);
		toast("验证码已发送到您的邮箱");
		type(verify, R.id.et_qert_input, Boss.outbox(email));
		click(verify, R.id.bt_phonefind_second);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(name, call("user/login", "name", email, "passwd", "secret1", "deviceType", "0")
				.getJSONObject("userInfo").getString("name"));
	}

	@Test
	public void scannedWebLoginIsConfirmedThenLoggedOut() throws Exception {
		Boss.logIn();
		MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class).create().get();
		// The scanned address carries a fresh connid. handleDecode starts the web login screen
		// with it, and that screen puts the same value in DGApplication.connid.
		scanner.handleDecode("https://web.example/chat?connid=c" + Boss.newPhone() + "&v=1");
		Intent intent = nextStarted();
		UserWebLoginActivity web = Boss.start(UserWebLoginActivity.class, intent);
		assertEquals(intent.getStringExtra("connid"), DGApplication.getInstance().connid);
		click(web, R.id.user_web_login);
		TextView hint = web.findViewById(R.id.user_web_login_hint);
		// Confirming finishes later, so the test waits for the hint text. Then the button switches
		// to logging out and the cancel view is gone.
		Boss.waitFor(() -> "你已在浏览器上登录网页聊天".equals(hint.getText().toString()));
		assertEquals("退出网页版聊天", ((TextView) web.findViewById(R.id.user_web_login)).getText().toString());
		assertEquals(View.GONE, web.findViewById(R.id.user_web_cancel).getVisibility());
		click(web, R.id.user_web_login);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Clicking again logs the web chat out: the main screen starts, connid is emptied, and the
		// screen finishes.
		assertEquals("", DGApplication.getInstance().connid);
		assertTrue(web.isFinishing());
	}

	@Test
	public void logsOutToLoginAndAutoLoginStaysOff() throws Exception {
		Boss.logIn();
		String sid = Boss.session();
		UserInfoActivity info = Boss.start(UserInfoActivity.class, new Intent());
		click(info, R.id.zhu_xiao);
		// Logging out closes its dialog, clears the user, and turns auto-login off. It then
		// returns to login with "sso" set to "no".
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("no", next.getStringExtra("sso"));
		assertNull(DGApplication.getInstance().getUserEntity());
		assertFalse(sp.getAutoLogin(app));
		// The session may end on the server a little later, so the test polls until getprofile
		// fails with it.
		Boss.waitFor(() -> !sessionLives(sid));
		assertEquals(LoginActivity.class.getName(), nextAppStart());
	}

	private static boolean sessionLives(String sid) {
		try {
			// Any exception or AssertionError from the call counts as a dead session.
			call("user/getprofile", "sessionid", sid);
			return true;
		} catch (Exception | AssertionError e) {
			return false;
		}
	}
}
