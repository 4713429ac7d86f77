/*
 * Tests the four privacy check boxes, saved through the backend and read back both by the screen
 * and by another account. open() reaches the screen from the profile's row. The test flips boxes,
 * saves and reopens to check them. It then registers a second member, who searches for the first
 * by phone and reads the first member's privacy values and phone from the backend.
 */
package com.lorretro.app.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 隐私设置: the four settings saved to the backend and kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class UserPrivacyActivityTest {

	static UserPrivacyActivity open() {
		UserInfoActivity info = UserInfoActivityTest.reopen();
		Boss.click(info, R.id.user_info_privacy_settings);
		return Boss.start(UserPrivacyActivity.class, Boss.nextStarted());
	}

	static CheckBox box(UserPrivacyActivity privacy, int id) {
		return (CheckBox) privacy.findViewById(id);
	}

	@Test
	public void savesTheSettingsAndKeepsThem() throws Exception {
		String name = Boss.logIn();
		String phone = DGApplication.getInstance().getUserEntity().getPhone();
		UserPrivacyActivity privacy = open();
		// checkBox3 starts checked for a new member.
		assertTrue(box(privacy, R.id.checkBox3).isChecked());
		// Turns checkBox3 off and checkBox4 and checkBox5 on; checkBox6 is left at its default and
		// must read unchecked afterwards.
		box(privacy, R.id.checkBox3).performClick();
		box(privacy, R.id.checkBox4).performClick();
		box(privacy, R.id.checkBox5).performClick();
		Boss.click(privacy, R.id.user_privacy);
		Boss.waitFor(privacy::isFinishing);
		assertEquals("隐私设置已保存", ShadowToast.getTextOfLatestToast());

		UserPrivacyActivity again = open();
		assertFalse(box(again, R.id.checkBox3).isChecked());
		assertTrue(box(again, R.id.checkBox4).isChecked());
		assertTrue(box(again, R.id.checkBox5).isChecked());
		assertFalse(box(again, R.id.checkBox6).isChecked());

		// The second account's login name is the first one's with a "p" in front, so the two never
		// clash.
		String other = Boss.register(Boss.newPhone(), "p" + name, "secret1");
		// The first member is expected at place 1 of the search results, not place 0. The four
		// values are checked as stored by the backend; which box sets which field is not tested
		// here.
		JSONObject found = Boss.call("user/searchuserbylike", "sessionid", other, "name", phone).getJSONArray("friends")
				.getJSONObject(1).getJSONObject("userPrivacySettingInfo");
		assertEquals(1, found.getInt("msgfromstr"));
		assertEquals(1, found.getInt("needverify"));
		assertEquals(1, found.getInt("phoneavailable"));
		assertEquals(0, found.getInt("recofriend"));
		// With these settings another member's profile lookup by name still returns the phone.
		assertEquals(phone, Boss.call("user/getprofile", "sessionid", other, "name", name).getJSONObject("userInfo")
				.getString("phone"));
	}
}
