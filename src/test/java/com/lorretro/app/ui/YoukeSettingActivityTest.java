/*
 * Tests that a member reaches 系统设置 from the left menu, that its offline-map row opens
 * OfflineMapActivity, and that the header's return button finishes the screen.
 */
package com.lorretro.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 系统设置, from the left menu: its offline-map row and back. */
@RunWith(RobolectricTestRunner.class)
public class YoukeSettingActivityTest {

	@Test
	public void opensTheOfflineMapsAndGoesBack() throws Exception {
		Boss.logIn();
		MainActivity main = Boss.start(MainActivity.class, new Intent());
		Boss.click(main, R.id.iv_leftmenu_setting);
		Intent intent = Boss.nextStarted();
		// The settings screen is started from the menu's own intent, so the test also checks which
		// screen the menu opens.
		assertEquals(YoukeSettingActivity.class.getName(), intent.getComponent().getClassName());
		YoukeSettingActivity settings = Boss.start(YoukeSettingActivity.class, intent);
		assertEquals("系统设置", ((TextView) settings.findViewById(R.id.header_title)).getText().toString());
		Boss.click(settings, R.id.rl_offline_map);
		assertEquals(OfflineMapActivity.class.getName(), Boss.nextStarted().getComponent().getClassName());
		Boss.click(settings, R.id.header_menu_or_return);
		assertTrue(settings.isFinishing());
	}
}
