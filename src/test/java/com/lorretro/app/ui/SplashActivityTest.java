/*
 * Tests where SplashActivity sends the user on start: a forced newer version offers the download,
 * and a first run shows the guide ending in the privacy statement. A stored member is logged in
 * and sent to MainActivity, or first to the category picker if none is set, and a wrong stored
 * password or a visitor goes to LoginActivity. restart makes the next start look like a new
 * launch: the guide marked as seen, no user in memory, and no earlier started intents. version
 * changes the app version record on the backend replacement, and the forced-version test always
 * restores it.
 */
package com.lorretro.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.user.LoginActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private final DGApplication app = DGApplication.getInstance();
	private final SharedPreferenceUtils sp = new SharedPreferenceUtils();

	@Test
	public void newerForcedVersionOffersTheDownload() throws Exception {
		// Version 2 with vertype 1 is newer than the installed app and forced, so the splash shows
		// the update dialog.
		version("versionnum=2&vertype=1&url=https://api.service.example/new.apk");
		try {
			start();
			Boss.waitFor(() -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			// The dialog's download button opens the new APK's URL with ACTION_VIEW.
			assertTrue(dialog.findViewById(R.id.bt_email_register).performClick());
			Intent view = Boss.nextStarted();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("https://api.service.example/new.apk", view.getDataString());
		} finally {
			// Puts back version 1, unforced, even if an assertion failed, so later tests are not
			// met by the dialog.
			version("versionnum=1&vertype=0&url=https://api.service.example/boss-api/software/recommend?%26devicetype=1");
		}
	}

	@Test
	public void firstRunShowsTheGuideEndingInThePrivacyStatement() {
		SplashActivity splash = start();
		ViewPager pager = (ViewPager) splash.findViewById(R.id.pager);
		Boss.waitFor(() -> pager.getAdapter() != null);
		// Four guide pages, and showing them sets the land state to 1 so the guide is not shown
		// again.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(1, sp.getLandState(app));
		((View) pager.getAdapter().instantiateItem(pager, 3)).performClick();
		assertEquals(PrivacyStatement.class.getName(), Boss.nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void storedMemberLogsInToTheMainScreen() throws Exception {
		String name = Boss.logIn();
		restart();
		start();
		assertEquals(MainActivity.class.getName(), Boss.nextStarted().getComponent().getClassName());
		assertEquals(name, app.getUserEntity().getName());
		// A successful stored login leaves the app's mark at 0, where restart had set it to -1.
		assertEquals(0, app.getMark());
	}

	@Test
	public void memberWithoutCategoryChoosesOneFirst() throws Exception {
		String phone = Boss.newPhone(), name = "n" + phone;
		// The member is registered directly through the API, so no category has been chosen for
		// them.
		String sid = Boss.call("user/getphoneauthcode", "phone", phone, "type", "1").getString("sessionid");
		Boss.call("user/registerviaphone", "sessionid", sid, "phone", phone, "authcode", Boss.outbox(phone), "name", name,
				"passwd", "secret1", "deviceType", "0", "clienttype", "2");
		// Stores the member as a user, isUser 0, with their name and password, as a previous login
		// would have.
		sp.setisUser(app, 0);
		sp.setMyUserName(app, name);
		sp.setMyPassword(app, "secret1");
		restart();
		SplashActivity splash = start();
		Intent pick = Boss.nextStarted();
		// The picker is started for a result, with "xq" set to "SplashActivity".
		assertEquals(pick, shadowOf(splash).getNextStartedActivityForResult().intent);
		assertEquals("SplashActivity", pick.getStringExtra("xq"));
		SelectTypeActivity select = Boss.start(SelectTypeActivity.class, pick);
		ListView list = (ListView) select.findViewById(R.id.select_city_listView);
		Boss.waitFor(() -> list.getAdapter() != null);
		Boss.clickRow(list, 0);
		Boss.waitFor(select::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// The picker's OK result is fed back to the splash by hand, which then opens MainActivity.
		shadowOf(splash).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals(MainActivity.class.getName(), Boss.nextStarted().getComponent().getClassName());
		assertEquals(0, app.getMark());
	}

	@Test
	public void wrongStoredPasswordGoesToLogin() throws Exception {
		Boss.logIn();
		sp.setMyPassword(app, "wrong12");
		restart();
		SplashActivity splash = start();
		Intent login = Boss.nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The splash sends "sso" set to "no" and shows the server's error toast.
		assertEquals("no", login.getStringExtra("sso"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void visitorGoesToLogin() {
		// Land state 1 skips the guide, and isUser 1 marks a visitor.
		sp.setLandState(app, 1);
		sp.setisUser(app, 1);
		start();
		assertEquals(LoginActivity.class.getName(), Boss.nextStarted().getComponent().getClassName());
	}

	/** The next start: the guide seen, nothing in memory. */
	private void restart() {
		sp.setLandState(app, 1);
		app.setUser(null);
		app.setMark(-1);
		// Without clearing, nextStarted could return an intent left by an earlier start in the
		// same test.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private SplashActivity start() {
		return Boss.start(SplashActivity.class, new Intent());
	}

	/** Sets the backend replacement's app version record (its admin path). */
	private static void version(String form) throws Exception {
		// Posts the form as the request body and needs a 200 reply, so a failed update stops the
		// test.
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.service.example/admin/appversion").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
	}
}
