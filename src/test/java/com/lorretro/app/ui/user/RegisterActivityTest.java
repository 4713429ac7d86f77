/*
 * Walks registration through the screens: RegisterActivity offers phone, e-mail, or back to login.
 * Each form is filled, checked and submitted against the server, with codes read back through
 * Boss.outbox. The phone path is followed through hobbies, personal data and category choice to
 * the main screen. Each started intent is opened by open, so a test follows the app's own chain of
 * screens. Results are checked on screen, in the preferences, in the chat login and through the
 * server's login call.
 */
package com.lorretro.app.ui.user;

import static com.lorretro.app.Boss.call;
import static com.lorretro.app.Boss.click;
import static com.lorretro.app.Boss.nextStarted;
import static com.lorretro.app.Boss.toast;
import static com.lorretro.app.Boss.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.ChannelItem;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.HobbiesInterestsActivity;
import com.lorretro.app.ui.MainActivity;
import com.lorretro.app.ui.SelectTypeActivity;
import com.easemob.chat.EMChatManager;

import java.time.Duration;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** RegisterActivity and registration by phone or e-mail, on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private final SharedPreferenceUtils sp = new SharedPreferenceUtils();

	/** The screen the register choice opens with the given button. */
	private static Intent choose(int button) {
		// Starts a fresh register choice screen on every call, so the returned intent is the one
		// the given button started.
		RegisterActivity register = Boss.start(RegisterActivity.class, new Intent());
		click(register, button);
		return nextStarted();
	}

	/** Starts the screen an intent names. */
	static Activity open(Intent intent) throws Exception {
		// The class is loaded from the intent's component name, and asSubclass throws if it is not
		// an Activity.
		return Boss.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	@Test
	public void registerChoiceGoesBackToLogin() {
		RegisterActivity register = Boss.start(RegisterActivity.class, new Intent());
		click(register, R.id.register_gologin_tv);
		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("no", next.getStringExtra("sso"));
		assertTrue(register.isFinishing());
	}

	@Test
	public void registersByPhoneThenHobbiesPersonalDataAndCategoryToMainScreen() throws Exception {
		Activity mobile = open(choose(R.id.register_phone_bt));
		assertTrue(mobile instanceof MobileRegisterActivity);
		type(mobile, R.id.et_mobile_input, "1234");
		click(mobile, R.id.bt_get_qert);
		// A four-digit number is rejected on the form and shows the mobile alert.
		assertEquals(View.VISIBLE, mobile.findViewById(R.id.tv_mobile_alert).getVisibility());
		String phone = Boss.newPhone(), name = "rp" + phone;
		type(mobile, R.id.et_mobile_input, phone);
		click(mobile, R.id.bt_get_qert);
		toast("获取验证码成功！");
		// After one second of main-looper time, the code button shows "60S" and stays disabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("60S", ((TextView) mobile.findViewById(R.id.bt_get_qert)).getText().toString());
		assertFalse(mobile.findViewById(R.id.bt_get_qert).isEnabled());
		// The code request stores a non-empty session id in the preferences.
		String codeSession = sp.getSessionID(mobile);
		assertFalse(codeSession.isEmpty());
		type(mobile, R.id.et_qert_input, Boss.outbox(phone));
		type(mobile, R.id.et_pwd_input, "secret1");
		type(mobile, R.id.et_daidaihao_input, name);
		((CheckBox) mobile.findViewById(R.id.cb_register_aci)).setChecked(true);
		click(mobile, R.id.bt_register_bymobile);
		toast("注册成功");
		Intent next = nextStarted();
		// Success starts the next screen with "indexs" set to "0". The preferences then hold
		// isUser 0 and no plain copy of the password.
		assertEquals("0", next.getStringExtra("indexs"));
		assertEquals(0, sp.getisUser(mobile));
		assertFalse(sp.getPassword(mobile).contains("secret1"));

		HobbiesInterestsActivity hobbies = (HobbiesInterestsActivity) open(next);
		AdapterView<?> others = hobbies.findViewById(R.id.otherGridView);
		// The grid of sports fills asynchronously, so the test waits before taking item 0. That
		// item's name must later come back from the server as the user's sportcatery.
		Boss.waitFor(() -> others.getCount() > 0);
		String sport = ((ChannelItem) others.getItemAtPosition(0)).getName();
		others.performItemClick(null, 0, 0);
		click(hobbies, R.id.hobbies_save);
		Activity data = open(nextStarted());
		type(data, R.id.ed_nickname, "小雨");
		click(data, R.id.ed_sex1);
		// The birthday is typed straight into the field rather than chosen with the date picker.
		type(data, R.id.ed_birthday, "1995-6-7");
		click(data, R.id.button_sava);
		next = nextStarted();
		assertEquals(SelectTypeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("zhuce", next.getStringExtra("xq"));
		Activity type = open(next);
		ListView list = type.findViewById(R.id.select_city_listView);
		Boss.waitFor(() -> list.getCount() > 0);
		// Tapping the first category with a real row view ends registration on the main screen,
		// with mark 0 and the chat service logged in under the registered name.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(0, DGApplication.getInstance().getMark());
		assertEquals(name, EMChatManager.getInstance().getCurrentUser());
		// Logging in through the API reads back what the server stored from the hobbies and
		// personal data screens.
		JSONObject user = call("user/login", "name", phone, "passwd", "secret1", "deviceType", "0")
				.getJSONObject("userInfo");
		assertEquals(sport, user.getString("sportcatery"));
		assertEquals("小雨", user.getString("nick"));
	}

	@Test
	public void phoneFormShowsTheAlertOfTheFirstBadFieldAndWantsTheDisclaimer() {
		MobileRegisterActivity mobile = Boss.start(MobileRegisterActivity.class, new Intent());
		type(mobile, R.id.et_mobile_input, Boss.newPhone());
		// With a valid number and the password "abc1", only the password alert shows and the code
		// alert stays hidden. The code alert appears only once the password passes.
		type(mobile, R.id.et_pwd_input, "abc1");
		click(mobile, R.id.bt_register_bymobile);
		assertEquals(View.VISIBLE, mobile.findViewById(R.id.tv_pwd_alert).getVisibility());
		assertEquals(View.INVISIBLE, mobile.findViewById(R.id.tv_code_alert).getVisibility());
		type(mobile, R.id.et_pwd_input, "secret1");
		click(mobile, R.id.bt_register_bymobile);
		assertEquals(View.VISIBLE, mobile.findViewById(R.id.tv_code_alert).getVisibility());
		type(mobile, R.id.et_qert_input, "123456");
		// A name starting with a digit shows the user alert. "abc1" passes, leaving only the
		// disclaimer, whose checkbox was never ticked.
		type(mobile, R.id.et_daidaihao_input, "1abc");
		click(mobile, R.id.bt_register_bymobile);
		assertEquals(View.VISIBLE, mobile.findViewById(R.id.tv_user_alert).getVisibility());
		type(mobile, R.id.et_daidaihao_input, "abc1");
		click(mobile, R.id.bt_register_bymobile);
		assertEquals("必须同意免责申明", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registersByEmail() throws Exception {
		Activity email = open(choose(R.id.register_email_bt));
		assertTrue(email instanceof EmailRegisterActivity);
		click(email, R.id.bt_email_register);
		// The empty e-mail form fails first on the code.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// Address and name use fresh numbers, so they never hit accounts taken by other tests.
		String address = "re" + Boss.newPhone() + "@example.com";
		type(email, R.id.ed_eamil_to, address);
		click(email, R.id.obtain_code);
		toast("验证码已发送到您的邮箱");
		type(email, R.id.ed_eamil_yzm, Boss.outbox(address));
		type(email, R.id.ed_eamil_hao, "re" + Boss.newPhone());
		type(email, R.id.ed_eamil_pwd, "secret1");
		((CheckBox) email.findViewById(R.id.cb_register_aci)).setChecked(true);
		click(email, R.id.bt_email_register);
		toast("注册成功");
		Intent next = nextStarted();
		// E-mail registration goes to the hobbies screen and leaves isUser 0. The server login by
		// address returns that address.
		assertEquals(HobbiesInterestsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, sp.getisUser(RuntimeEnvironment.getApplication()));
		assertEquals(address, call("user/login", "name", address, "passwd", "secret1", "deviceType", "0")
				.getJSONObject("userInfo").getString("email"));
	}
}
