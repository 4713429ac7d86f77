/*
 * Checks the privacy statement screen. Its text comes from the backend, and what the consent
 * button does depends on the stored isUser flag. For a newcomer, consent logs in as a visitor,
 * stores the flags and the session, opens type selection and finishes the screen. With the flag
 * set to 0, it opens the hobbies screen and the statement stays open.
 */
package com.lorretro.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.shared.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyStatementTest {
	/**
	 * The application singleton and a preferences helper, read after the screen has acted.
	 */
	private final DGApplication app = DGApplication.getInstance();
	private final SharedPreferenceUtils sp = new SharedPreferenceUtils();

	@Test
	public void showsTheStatementFromTheBackend() {
		PrivacyStatement screen = Boss.start(PrivacyStatement.class, new Intent());
		TextView text = (TextView) screen.findViewById(R.id.msg_text);
		// The statement text arrives asynchronously, so wait until it is not empty.
		Boss.waitFor(() -> text.length() > 0);
		assertTrue(text.getText().toString(), text.getText().toString().startsWith("本软件根据定位为你寻找兴趣相同的运动伙伴"));
	}

	@Test
	public void agreeingLogsANewcomerInAsVisitor() throws Exception {
		PrivacyStatement screen = Boss.start(PrivacyStatement.class, new Intent());
		Boss.click(screen, R.id.bt_consent);
		Intent next = Boss.nextStarted();
		assertEquals(SelectTypeActivity.class.getName(), next.getComponent().getClassName());
		// The visitor path passes no "xq" extra.
		assertEquals(null, next.getStringExtra("xq"));
		assertTrue(screen.isFinishing());
		assertEquals(1, app.getMark());
		assertEquals(1, sp.getisUser(app));
		assertEquals(1, sp.getLandState(app));
		String session = sp.getSessionID(app);
		// The stored session must match the one in the user entity. The backend profile for that
		// session must then name the same user, which shows the visitor session is live.
		assertEquals(app.getUserEntity().getSessionId(), session);
		assertEquals(app.getUserEntity().getName(),
				Boss.call("user/getprofile", "sessionid", session).getJSONObject("userInfo").getString("name"));
	}

	@Test
	public void agreeingAsMemberOpensTheHobbies() {
		// The flag must be set before the screen starts, so that consent takes the member path.
		sp.setisUser(app, 0);
		PrivacyStatement screen = Boss.start(PrivacyStatement.class, new Intent());
		Boss.click(screen, R.id.bt_consent);
		assertEquals(HobbiesInterestsActivity.class.getName(), Boss.nextStarted().getComponent().getClassName());
		assertFalse(screen.isFinishing());
	}
}
