/*
 * Robolectric tests of the side menu of MainActivity for a member, a visitor and a logged-out app.
 * Each test logs in or goes through the privacy statement, then start opens MainActivity and its
 * menu into the main field. open clicks a menu view, checks one string extra of the activity it
 * started, and returns that activity's class. Other tests toggle crazy mode, online mode and map
 * visibility, and check both the menu's views and the profile the backend returns.
 */
package com.lorretro.app.widget;

import static com.lorretro.app.Boss.profile;
import static com.lorretro.app.Boss.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.InRegardToActivity;
import com.lorretro.app.ui.MainActivity;
import com.lorretro.app.ui.MyrRecord;
import com.lorretro.app.ui.PrivacyStatement;
import com.lorretro.app.ui.RecommendApp;
import com.lorretro.app.ui.SelectCityActivity;
import com.lorretro.app.ui.SelectTypeActivity;
import com.lorretro.app.ui.SplashActivity;
import com.lorretro.app.ui.YoukeSettingActivity;
import com.lorretro.app.ui.user.LoginActivity;
import com.lorretro.app.ui.user.RegisterActivity;
import com.lorretro.app.ui.user.UserInfoActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuFragementTest {
	/**
	 * The application singleton whose stored user and city the menu shows; tests change the stored
	 * user before calling start.
	 */
	private final DGApplication app = DGApplication.getInstance();
	private MainActivity main;

	@Test
	public void memberHeaderAndRows() throws Exception {
		// The logged-in account's city and hobby are the values the header rows show.
		String name = member();
		assertEquals(name, text(main, R.id.tv_leftmenu_username));
		assertEquals("北京", text(main, R.id.tv_chengshi));
		assertEquals("篮球", text(main, R.id.tv_xing_qu));
		assertEquals("开始疯狂运动", text(main, R.id.leftmenu_openEnthusiast));
		// A member's menu marks the row under img_xian2 and hides the login row.
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_xian2).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_leftmenu_login).getVisibility());
		assertEquals(UserInfoActivity.class, open(R.id.iv_leftmenu_headiv, null));
		assertEquals(UserInfoActivity.class, open(R.id.tv_leftmenu_username, null));
		// The city row passes the current city as the chengshi extra.
		assertEquals(SelectCityActivity.class, open(R.id.rl_leftmenu_city, "chengshi=北京"));
		assertEquals(YoukeSettingActivity.class, open(R.id.iv_leftmenu_setting, null));
		assertEquals(MyrRecord.class, open(R.id.rl_leftmenu_recommed, null));
		assertEquals(RecommendApp.class, open(R.id.myrl_leftmenu_recommed, null));
		assertEquals(InRegardToActivity.class, open(R.id.rl_leftmenu_about, null));
		assertEquals(SelectTypeActivity.class, open(R.id.rl_leftmenu_cat, "xq=篮球"));
		// After the hobby row opens SelectTypeActivity, the main screen is finishing.
		assertTrue(main.isFinishing());
	}

	@Test
	public void visitorHeaderAndRows() throws Exception {
		PrivacyStatement privacy = Boss.start(PrivacyStatement.class, new Intent());
		// Consenting starts another screen; nextStarted takes it off the queue so open reads only
		// the intents the menu starts.
		Boss.click(privacy, R.id.bt_consent);
		Boss.nextStarted();
		start();
		// A visitor's header shows the nick instead of a name, and the record row is hidden.
		assertEquals(app.getUserEntity().getNick(), text(main, R.id.tv_leftmenu_username));
		assertEquals(View.GONE, main.findViewById(R.id.rl_leftmenu_recommed).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_leftmenu_login).getVisibility());
		assertEquals(LoginActivity.class, open(R.id.iv_leftmenu_headiv, "sso=left"));
		assertEquals(RegisterActivity.class, open(R.id.rl_leftmenu_register, null));
		assertEquals(LoginActivity.class, open(R.id.rl_leftmenu_login, "sso=left"));
	}

	@Test
	public void crazyModeOnTicksThenOff() throws Exception {
		member();
		Boss.click(main, R.id.leftmenu_openEnthusiast);
		// The label flips only after the backend reply; while on, the profile reports crazyModel
		// as "0", and after turning off as "1".
		Boss.waitFor(() -> "关闭疯狂运动".equals(text(main, R.id.leftmenu_openEnthusiast)));
		assertEquals("0", profile().getString("crazyModel"));
		// Sixty seconds of main-looper time let the ticking text reach one minute.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("已开始疯狂运动0小时1分钟", text(main, R.id.leftmenu_exercisetime));
		Boss.click(main, R.id.leftmenu_openEnthusiast);
		Boss.waitFor(() -> "开始疯狂运动".equals(text(main, R.id.leftmenu_openEnthusiast)));
		assertEquals("未开始疯狂运动", text(main, R.id.leftmenu_exercisetime));
		assertEquals("1", profile().getString("crazyModel"));
	}

	@Test
	public void crazyModeAlreadyOnAtStartTicksOncePerSecond() throws Exception {
		Boss.logIn();
		Boss.call("user/opencrazymodel", "sessionid", Boss.session());
		// The land state is set before the splash screen so it refreshes the stored user, which is
		// waited for by the duration leaving "-1".
		new SharedPreferenceUtils().setLandState(app, 1);
		Boss.start(SplashActivity.class, new Intent());
		Boss.waitFor(() -> !"-1".equals(app.getUserEntity().getCrazymodelduration()));
		start();
		assertEquals("关闭疯狂运动", text(main, R.id.leftmenu_openEnthusiast));
		// 61 seconds still reads one minute, as the text shows only hours and minutes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("已开始疯狂运动0小时1分钟", text(main, R.id.leftmenu_exercisetime));
	}

	@Test
	public void anEmptyOrNullCrazyModeDurationShowsItOff() throws Exception {
		Boss.logIn();
		app.getUserEntity().setCrazymodelduration("");
		start();
		assertEquals("开始疯狂运动", text(main, R.id.leftmenu_openEnthusiast));
		// A null in the login reply, read as the reply's parser reads it
		app.getUserEntity().setCrazymodelduration(new JSONObject("{\"crazymodelduration\":null}").getString("crazymodelduration"));
		start();
		assertEquals("开始疯狂运动", text(main, R.id.leftmenu_openEnthusiast));
	}

	/** Logged out (no user stored), the main screen comes back with the app's name and city. */
	@Test
	public void noStoredUserShowsTheAppNameAndCity() throws Exception {
		Boss.logIn();
		// With no stored user, start must fall back to the app's name and city.
		app.setUser(null);
		start();
		assertEquals("疯兔APP", text(main, R.id.tv_leftmenu_username));
		assertEquals(app.getCity(), text(main, R.id.tv_chengshi));
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_xian2).getVisibility());
	}

	@Test
	public void onlineModeMovesTheMarker() throws Exception {
		member();
		// Choosing online mode moves the mark from img_xian2 to img_xian4 and sets the profile's
		// hide to 2.
		Boss.click(main, R.id.view_xian4);
		Boss.waitFor(() -> main.findViewById(R.id.img_xian4).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.img_xian2).getVisibility());
		assertEquals(2, profile().getInt("hide"));
	}

	@Test
	public void showMeOnTheMapSwapsTheIconAndALaterLoginKeepsIt() throws Exception {
		String name = member();
		ImageView icon = (ImageView) main.findViewById(R.id.img_xian1);
		// Before the change the icon is yixuanzhong; the click makes it zaixianweizhong and
		// visibleonmap 1.
		assertEquals(R.drawable.yixuanzhong, shadowOf(icon.getDrawable()).getCreatedFromResId());
		Boss.click(main, R.id.ra_view1);
		Boss.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.zaixianweizhong);
		assertEquals(1, profile().getInt("visibleonmap"));
		// Logging in again as the same account must keep the choice; nextStarted drops the screen
		// the login started.
		Boss.logIn(name, "secret1");
		Boss.nextStarted();
		start();
		ImageView again = (ImageView) main.findViewById(R.id.img_xian1);
		assertEquals(R.drawable.zaixianweizhong, shadowOf(again.getDrawable()).getCreatedFromResId());
	}

	private String member() throws Exception {
		String name = Boss.logIn();
		start();
		return name;
	}

	/** The main screen with its side menu opened. */
	private void start() {
		main = Boss.start(MainActivity.class, new Intent());
		// This click opens the side menu, so every test sees the menu's views.
		Boss.click(main, R.id.header_menu_or_return);
	}

	/** Clicks a menu view; returns the screen it opened, after checking the extra "key=value". */
	private Class<?> open(int id, String extra) throws Exception {
		Boss.click(main, id);
		Intent next = Boss.nextStarted();
		if (extra != null) {
			// The extra is split on "=", so a key or value must not contain "=".
			String[] kv = extra.split("=");
			assertEquals(kv[1], next.getStringExtra(kv[0]));
		}
		// Loading the started component's class lets tests compare classes directly.
		return Class.forName(next.getComponent().getClassName());
	}
}
