/*
 * Checks the member's own profile screen, which is reached by tapping the avatar in the main
 * screen's left menu. open() logs in a new member and then calls reopen(), which drives the real
 * menu tap, starts the recorded intent and waits for the profile to load. The other test classes
 * in this package call reopen() again after changing data on the backend through Boss.call. Each
 * test then taps rows and checks the intent recorded by Boss.nextStarted, or feeds a result back
 * into the activity.
 */
package com.lorretro.app.ui.user;

import static com.lorretro.app.Boss.session;
import static com.lorretro.app.Boss.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.ui.HobbiesInterestsActivity;
import com.lorretro.app.ui.MainActivity;
import com.lorretro.app.ui.PointsRanking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The own profile, reached from the left menu's avatar. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	/** A new member's own profile, opened from the left menu as a user does, loaded. */
	static UserInfoActivity open() throws Exception {
		Boss.logIn();
		return reopen();
	}

	/**
	 * Goes through MainActivity each time instead of building the intent by hand, so the menu
	 * wiring is tested on every use. It returns only once the login-name field has text, so
	 * callers see loaded data and not the empty layout.
	 */
	static UserInfoActivity reopen() {
		MainActivity main = Boss.start(MainActivity.class, new Intent());
		Boss.click(main, R.id.iv_leftmenu_headiv);
		Intent intent = Boss.nextStarted();
		assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
		UserInfoActivity info = Boss.start(UserInfoActivity.class, intent);
		Boss.waitFor(() -> !text(info, R.id.single_friend_id).isEmpty());
		return info;
	}

	static void assertStarts(Activity a, int id, Class<?> screen) {
		Boss.click(a, id);
		assertEquals(screen.getName(), Boss.nextStarted().getComponent().getClassName());
	}

	@Test
	public void showsTheOwnProfile() throws Exception {
		String name = Boss.logIn();
		// 9500 days is 9500 / 365.25 ≈ 26.01 years, safely past the 26th birthday and far from the
		// 27th, so the shown age is 26 on any run date.
		long birthday = System.currentTimeMillis() - 9500L * 24 * 3600 * 1000;
		Boss.call("user/updateprofile", "sessionid", session(), "nick", "小飞", "sex", "0", "birthday", "" + birthday,
				"place", "海淀", "signature", "天天打球");
		// The backend value "2" for hide is expected to show as 隐身 below.
		Boss.call("user/setuseronlinemodel", "sessionid", session(), "hide", "2");
		UserInfoActivity info = reopen();
		assertEquals(name, text(info, R.id.single_friend_id));
		assertEquals("小飞", text(info, R.id.header_title));
		assertEquals("26", text(info, R.id.single_friend_age));
		assertEquals("海淀", text(info, R.id.single_friend_place));
		assertEquals("天天打球", text(info, R.id.qian_ming));
		assertEquals("隐身", text(info, R.id.single_friend_findhim));
		assertEquals("0豆", text(info, R.id.fengtu_dou));
		assertEquals("0小时", text(info, R.id.single_friend_online_time));
		// A new member's default hobby is 篮球. The label ends with two spaces and an ideographic
		// space, and the comparison includes them.
		assertEquals("篮球  　", text(info, R.id.xing_qu));
		assertEquals("修改", text(info, R.id.user_info_update_phone));
		assertEquals("绑定", text(info, R.id.user_info_update_email));
		// A new member has exactly one grade row.
		assertEquals(1, ((ListView) info.findViewById(R.id.single_firent_grade_listview)).getAdapter().getCount());
	}

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		UserInfoActivity info = open();
		assertStarts(info, R.id.update_passwrod, UpdatePassWord.class);
		assertStarts(info, R.id.user_info_certification_level, UserInfoCertificationLevelActivity.class);
		assertStarts(info, R.id.user_info_privacy_settings, UserPrivacyActivity.class);
		assertStarts(info, R.id.user_info_blacklist, UserBlackListActivity.class);
		assertStarts(info, R.id.user_info_update_phone, UserInfoUpdatePhoneActivity.class);
		assertStarts(info, R.id.user_info_update_email, UserInfoUpdateEmailActivity.class);
		Boss.click(info, R.id.user_info_personaldata);
		// The personal-data row's target class is not checked here, only its "index" extra of "1".
		assertEquals("1", Boss.nextStarted().getStringExtra("index"));
		Boss.click(info, R.id.user_info_orcode);
		Intent qr = Boss.nextStarted();
		assertEquals(UserOrCodeActivity.class.getName(), qr.getComponent().getClassName());
		// The QR screen gets the profile as extras: "json" must mention the hobby and "myuser" the
		// login name.
		assertTrue(qr.getStringExtra("json"), qr.getStringExtra("json").contains("篮球"));
		assertTrue(qr.getStringExtra("myuser").contains(text(info, R.id.single_friend_id)));
	}

	@Test
	public void pointsAndOnlineTimeOpenTheRankings() throws Exception {
		UserInfoActivity info = open();
		// Array order matters: the loop expects the view at place i to open PointsRanking with
		// index "i", so 豆 gives "0" and the two online-time views give "1" and "2".
		int[] views = { R.id.fengtu_dou, R.id.single_friend_online_timeaaa, R.id.single_friend_online_time };
		for (int i = 0; i < views.length; i++) {
			Boss.click(info, views[i]);
			Intent intent = Boss.nextStarted();
			assertEquals(PointsRanking.class.getName(), intent.getComponent().getClassName());
			assertEquals("" + i, intent.getStringExtra("index"));
		}
	}

	@Test
	public void avatarShowsLargeAndShareSendsTheProfileLinkOncePerThreeSeconds() throws Exception {
		UserInfoActivity info = open();
		Boss.click(info, R.id.user_info_iconimg);
		// Tapping the avatar shows the large picture in a popup window, not in a new activity.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		Boss.click(info, R.id.button_share);
		// The share goes through a chooser, so the real share intent is the one wrapped in
		// EXTRA_INTENT.
		Intent share = Boss.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		String name = text(info, R.id.single_friend_id);
		assertEquals("[疯兔用户][" + name + "]正愉快的在疯兔APP上玩耍，赶紧去看看他吧。http://share.app.example/ur/" + name + ".html",
				share.getStringExtra(Intent.EXTRA_TEXT));
		// A second tap straight after the first must start nothing, because shares are limited to
		// one every three seconds.
		Boss.click(info, R.id.button_share);
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void chosenHobbiesRelabelTheProfile() throws Exception {
		UserInfoActivity info = open();
		Boss.click(info, R.id.xingqu_add);
		Intent hobbies = Boss.nextStarted();
		assertEquals(HobbiesInterestsActivity.class.getName(), hobbies.getComponent().getClassName());
		assertEquals("1", hobbies.getStringExtra("indexs"));
		// Hands the hobby screen's result back directly. The two chosen names must appear in the
		// label joined by "|", followed by the same trailing spaces as the single default.
		shadowOf(info).receiveResult(hobbies, Activity.RESULT_OK, new Intent().putExtra("xingqu",
				"[{\"name\":\"篮球\",\"spcid\":\"1\"},{\"name\":\"足球\",\"spcid\":\"2\"}]"));
		assertEquals("篮球|足球  　", text(info, R.id.xing_qu));
	}
}
