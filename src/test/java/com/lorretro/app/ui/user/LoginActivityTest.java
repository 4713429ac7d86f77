/*
 * Drives the login screen against the server through the Boss helpers. Accounts are made with
 * fresh phone numbers so tests do not collide. Each test then checks the next started intent, the
 * application's user and the stored preferences. The tests cover where a good login leads, the
 * toasts for empty fields and a wrong password, the visitor button, the side-menu login entry, and
 * the notice shown when the screen is started with "sso" set to "sso".
 */
package com.lorretro.app.ui.user;

import static com.lorretro.app.Boss.call;
import static com.lorretro.app.Boss.click;
import static com.lorretro.app.Boss.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.MainActivity;
import com.lorretro.app.ui.SelectTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity: log in, the visitor, the links to register and find back, the "sso" notice. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Reads and writes the same preferences the screen uses, so the tests can check the stored
	 * password and session.
	 */
	private final SharedPreferenceUtils sp = new SharedPreferenceUtils();

	@Test
	public void logsInToMainScreenOrToCategoryChoiceWithoutCategory() throws Exception {
		String name = "li" + Boss.newPhone();
		Boss.register(Boss.newPhone(), name, "secret1");
		Boss.logIn(name, "secret1");
		// An account made by Boss.register lands on MainActivity after login. The application then
		// holds that user, and the preferences hold the typed password.
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(name, DGApplication.getInstance().getUserEntity().getName());
		assertEquals("secret1", sp.getMyPassword(RuntimeEnvironment.getApplication()));

		String phone = Boss.newPhone();
		// This account is made straight through the API instead. The code request returns a
		// sessionid that registerviaphone needs together with the code from Boss.outbox, so the
		// two calls must come in this order.
		String sid = call("user/getphoneauthcode", "phone", phone, "type", "1").getString("sessionid");
		call("user/registerviaphone", "sessionid", sid, "phone", phone, "authcode", Boss.outbox(phone), "name",
				"nc" + phone, "passwd", "secret2");
		Boss.logIn(phone, "secret2");
		Intent next = nextStarted();
		// Logging into this account opens SelectTypeActivity with "xq" set to "logo" rather than
		// the main screen.
		assertEquals(SelectTypeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("logo", next.getStringExtra("xq"));
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreShown() throws Exception {
		// The account is checked before the password, so an empty account gets its own toast even
		// though a password is given.
		Boss.logIn("", "x");
		assertEquals("帐号不能为空", ShadowToast.getTextOfLatestToast());
		Boss.logIn("someone", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		String name = "lw" + Boss.newPhone();
		Boss.register(Boss.newPhone(), name, "secret1");
		Boss.logIn(name, "wrong1");
		Boss.toast("用户名或密码错误");
		assertNull(DGApplication.getInstance().getUserEntity());
	}

	@Test
	public void visitorEntersMainScreen() throws Exception {
		LoginActivity login = Boss.start(LoginActivity.class, new Intent().putExtra("sso", "no"));
		click(login, R.id.login_reg);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The visitor path sets the application mark to 1, where the full phone registration
		// leaves it at 0.
		assertEquals(1, DGApplication.getInstance().getMark());
		String sid = sp.getSessionID(login);
		// The session saved for the visitor belongs to a server account whose name starts with
		// "youke".
		assertTrue(call("user/getprofile", "sessionid", sid).getJSONObject("userInfo").getString("name").startsWith("youke"));
	}

	@Test
	public void sideMenuOfTheOtherVersionOpensLoginAsTheSideMenu() throws Exception {
		LoginActivity login = Boss.start(LoginActivity.class, new Intent().putExtra("sso", "no"));
		click(login, R.id.login_reg);
		MainActivity main = Boss.start(MainActivity.class, nextStarted());
		// Adds the side menu by hand, then Boss.idle(0) lets the committed transaction run before
		// its login row is clicked.
		main.getSupportFragmentManager().beginTransaction().add(R.id.menu_left_fragment, new LeftMenuFragement()).commit();
		Boss.idle(0);
		click(main, R.id.rl_leftmenu_login);
		assertEquals("left", nextStarted().getStringExtra("sso"));
	}

	@Test
	public void ssoNoticeFirstThenStoredAccountAndLinks() {
		sp.setMyUserName(RuntimeEnvironment.getApplication(), "13900000000");
		sp.setMyPassword(RuntimeEnvironment.getApplication(), "secret1");
		// Name and password are stored before the screen starts, so the account field can be
		// checked once the notice is closed.
		LoginActivity login = Boss.start(LoginActivity.class, new Intent().putExtra("sso", "sso"));
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		// The notice is the latest dialog, and clicking its sso_dialog view closes it; only then
		// is the stored number checked in the name field.
		assertTrue(notice.findViewById(R.id.sso_dialog).performClick());
		assertFalse(notice.isShowing());
		assertEquals("13900000000", ((TextView) login.findViewById(R.id.login_username)).getText().toString());
		click(login, R.id.tv_zhuce);
		assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(login, R.id.login_find_password);
		assertEquals(FindBackActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
