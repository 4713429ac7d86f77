/*
 * Tests SelectTypeActivity, where a member picks a sport category from a PinnedHeaderListView: the
 * member's hobby comes first under 我的爱好, and all categories follow grouped by letter. open starts
 * the screen with the extra "xq", waits for the adapter to arrive and forces a layout. layout and
 * header let positions and the pinned title be read, since both only make sense after the list has
 * been measured. The tests cover the letter blade, filtering, the blank no-match row, a choice
 * saved to the preferences, the app and the server, the back key, and a switch the server refuses.
 */
package com.lorretro.app.ui;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.City;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.widget.PinnedHeaderListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SelectTypeActivityTest {
	/**
	 * Login name returned by Boss.logIn, set before every test.
	 */
	private String name;
	private SelectTypeActivity screen;
	private PinnedHeaderListView list;

	@Before
	public void member() throws Exception {
		// Every test runs as a freshly logged-in member, so a choice can be sent to the server
		// with a valid session.
		name = Boss.logIn();
	}

	@Test
	public void listsMyHobbiesThenAllCategoriesByLetter() throws Exception {
		open("篮球");
		// 21 rows: the hobby row at 0, then every category, from 棒球 at 1 to 足球 at 20.
		assertEquals(21, list.getAdapter().getCount());
		assertEquals("篮球", name(0));
		assertEquals("棒球", name(1));
		assertEquals("足球", name(20));
		assertEquals("我的爱好", header());
		View row = list.getAdapter().getView(0, null, list);
		// The hobby row shows the selected icon.
		assertEquals(View.VISIBLE, row.findViewById(R.id.select_icon_imageview).getVisibility());
	}

	@Test
	public void letterJumpsToItsCategories() throws Exception {
		open("篮球");
		View blade = screen.findViewById(R.id.mLetterListView);
		// Middle of the ninth of 27 bands, counted the same way as the blade in the city test: #,
		// then A to H, so the touch lands on H and the list jumps to 滑板.
		float y = blade.getHeight() * 8.5f / 27;
		blade.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		// The new first visible position only exists after the list is laid out again.
		layout();
		assertEquals("滑板", name(list.getFirstVisiblePosition()));
	}

	@Test
	public void typingFiltersByLetterOrName() throws Exception {
		open("篮球");
		// A single letter matches by initial: "z" keeps only 足球, under the Z header.
		Boss.type(screen, R.id.search_editer, "z");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("足球", name(0));
		assertEquals("Z", header());
		// "球" matches 9 names, and the header is 我的爱好 because the hobby 篮球 is one of them and
		// still comes first.
		Boss.type(screen, R.id.search_editer, "球");
		assertEquals(9, list.getAdapter().getCount());
		assertEquals("我的爱好", header());
		// With no match the list holds one row named " ".
		Boss.type(screen, R.id.search_editer, "xyz");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(" ", name(0));
	}

	@Test
	public void choosingSwitchesTheCategoryAndOpensTheMainScreen() throws Exception {
		open("篮球");
		// Row 20 is 足球, whose category id is 2; the choice must reach the preferences, the app's
		// user entity and the server profile.
		Boss.clickRow(list, 20);
		assertEquals(2, new SharedPreferenceUtils().getspcid(screen));
		assertEquals(MainActivity.class.getName(), Boss.nextStarted().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertEquals(2, DGApplication.getInstance().getUserEntity().getSpcid());
		JSONObject me = Boss.profile();
		assertEquals(2, me.getInt("spcid"));
		assertEquals("足球", me.getString("sportcatery"));
	}

	@Test
	public void afterLoginChoosingLogsIntoChatFirst() throws Exception {
		// With "xq" set to "logo", a choice still opens MainActivity but leaves this screen
		// unfinished, and it updates the user entity's category name.
		open("logo");
		Boss.clickRow(list, 1);
		assertEquals(MainActivity.class.getName(), Boss.nextStarted().getComponent().getClassName());
		assertFalse(screen.isFinishing());
		assertEquals("棒球", DGApplication.getInstance().getUserEntity().getSportcatery());
	}

	@Test
	public void backOpensTheMainScreen() throws Exception {
		// Opened with a null "xq", the back key both starts MainActivity and finishes the screen.
		open(null);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), Boss.nextStarted().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	private void open(String xq) throws Exception {
		// "xq" tells the screen who opened it, and the tests assert that the outcome of a choice
		// depends on it.
		screen = Boss.start(SelectTypeActivity.class, new Intent().putExtra("xq", xq));
		list = (PinnedHeaderListView) screen.findViewById(R.id.select_city_listView);
		// The adapter is set once the categories load, so reading rows before that would fail.
		Boss.waitFor(() -> list.getAdapter() != null);
		layout();
	}

	private void layout() {
		// Measures and lays out the whole window at a fixed 480 by 800, so first-visible positions
		// and the pinned header reflect a real layout.
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private String name(int position) {
		ListAdapter adapter = list.getAdapter();
		return ((City) adapter.getItem(position)).getName();
	}

	/** The pinned section title the list draws over its first row. */
	private String header() throws Exception {
		// The header view is only updated during layout, so the screen is laid out again before it
		// is read.
		layout();
		// mHeaderView is private to PinnedHeaderListView, so it is read through reflection.
		java.lang.reflect.Field f = PinnedHeaderListView.class.getDeclaredField("mHeaderView");
		f.setAccessible(true);
		return ((TextView) ((View) f.get(list)).findViewById(R.id.group_title)).getText().toString();
	}

	@Test
	public void typingBeforeTheListArrivesShowsTheBlankRowThenFiltersTheList() throws Exception {
		// Only create is run, so the categories have not loaded when the text is typed.
		ActivityController<SelectTypeActivity> controller = Robolectric.buildActivity(SelectTypeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectTypeActivity.class).putExtra("xq", "篮球")).create();
		screen = controller.get();
		list = (PinnedHeaderListView) screen.findViewById(R.id.select_city_listView);
		Boss.type(screen, R.id.search_editer, "z");
		// Before the data arrives, the filter shows the blank row.
		assertEquals(" ", name(0));
		// Resuming lets the load finish; the wait ends once the list holds more than the blank row
		// or a real name.
		controller.start().resume().visible();
		Boss.waitFor(() -> list.getAdapter().getCount() > 1 || !" ".equals(name(0)));
		// The typed "z" is applied to the data that arrives, leaving 足球 alone under Z.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("足球", name(0));
		assertEquals("Z", header());
	}

	@Test
	public void theBlankRowOfNoMatchIsNoChoice() throws Exception {
		open("篮球");
		// Category name saved before the click, compared afterwards to prove the blank row changed
		// nothing.
		String mine = new SharedPreferenceUtils().getsportcatery(screen);
		Boss.type(screen, R.id.search_editer, "xyz");
		Boss.clickRow(list, 0);
		assertEquals(mine, new SharedPreferenceUtils().getsportcatery(screen));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aRefusedSwitchDropsTheWaitAndSaysWhy() throws Exception {
		open("篮球");
		// An unknown session id makes the server refuse the switch.
		DGApplication.getInstance().getUserEntity().setSessionId("gone");
		Boss.clickRow(list, 20);
		Boss.toast("请先登录");
		// After the refusal the waiting popup must be gone as well as the toast shown.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
