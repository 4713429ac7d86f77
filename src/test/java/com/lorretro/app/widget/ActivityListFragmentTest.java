/*
 * Drives the main screen's activity tab: the can-signup, finished and already-applied filters,
 * distance and time order, pull refresh, load more, search and opening an activity. Data is made
 * on the backend through Boss.publish and Boss.call before the tab opens. Each reload is detected
 * through the loads counter, which showTab attaches to the list adapter, so pick and refresh wait
 * for a real change and not a fixed time. showTab must run again after every tab switch, because
 * the tab builds a new list each time. row() and names() read the adapter directly and skip the
 * header row and non-activity items.
 */
package com.lorretro.app.widget;

import static com.lorretro.app.Boss.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.ActivityEntity;
import com.lorretro.app.ui.ActivityDetailActivity;
import com.lorretro.app.ui.MainActivity;
import com.lorretro.app.ui.SearchActivity;
import com.lorretro.app.view.ListViewFrame;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The activity tab's list: by distance or time, the three filters, refresh, load more, search, open.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityListFragmentTest {
	/**
	 * Used to date one activity in the previous year, so that it counts as finished whatever the
	 * run date.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

	private MainActivity main;
	private ListViewFrame list;
	/**
	 * Counts the adapter's data-change events; callers compare it with an earlier value instead of
	 * resetting it.
	 */
	private int loads;

	/** The main screen's activity tab, showing the activities open for enrolment. */
	private void openTab() {
		main = Boss.start(MainActivity.class, new Intent());
		showTab();
		Boss.waitFor(() -> !names().isEmpty());
		// Ends on the can-signup filter, so each test starts from the same filter.
		pick(R.id.activity_listview_headeritem_dialog, R.id.activity_can_signup);
	}

	/** Taps the activity tab and counts the loads of its new list. */
	private void showTab() {
		main.findViewById(R.id.main_footbar_activity).performClick();
		// Runs pending main-thread work first, so that the tab's list exists before it is looked
		// up.
		Boss.idle(0);
		list = main.findViewById(R.id.main_listview);
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				loads++;
			}
		});
	}

	/** Taps a button of the tab, then a choice in the popup it opens, and waits for the new list. */
	private void pick(int button, int choice) {
		// The filter button is found through the activity's views, while the order and other
		// buttons are taken from a fresh build of header row 0.
		View at = button == R.id.activity_listview_headeritem_dialog ? main.findViewById(button) : row(0).findViewById(button);
		assertTrue(at.performClick());
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The count is read before the choice is tapped, so only a load caused by that choice ends
		// the wait.
		int before = loads;
		assertTrue(popup.findViewById(choice).performClick());
		Boss.waitFor(() -> loads > before);
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		// The adapter is null until the first load. Header and footer rows are not ActivityEntity
		// items and are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ActivityEntity) {
				names.add(((ActivityEntity) list.getAdapter().getItem(i)).getName());
			}
		}
		return names;
	}

	/** The view of data row n (the first is the header row with the filter, order and search buttons). */
	private View row(int n) {
		// The list's own header views come first, so data row n sits at n plus their count.
		return list.getAdapter().getView(n + list.getHeaderViewsCount(), null, list);
	}

	@Test
	public void listFilterSortRefreshSearchAndOpen() throws Exception {
		String publisher = Boss.register(Boss.newPhone(), "p" + System.nanoTime() % 100000000, "secret1");
		DGApplication app = DGApplication.getInstance();
		Boss.publish("activity", publisher, "去年的徒步", 39.99, 116.35, "starttime", (YEAR - 1) + "-3-1 9:0:00", "endtime",
				(YEAR - 1) + "-3-1 18:0:00", "deadline", (YEAR - 1) + "-2-28 9:0:00");
		// Published at the app's own location and then joined, so it sorts first by distance and
		// is the only one under the already-applied filter.
		int near = Boss.publish("activity", publisher, "楼下的篮球", app.latitude, app.longitude);
		Boss.logIn();
		String me = session();
		Boss.call("activity/joinActivity", "sessionId", me, "acid", "" + near, "name", "李四", "phone", "13600000000");
		openTab();
		assertEquals("楼下的篮球", names().get(0));
		assertTrue(!names().contains("去年的徒步"));

		int newest = Boss.publish("activity", publisher, "新的排球", 39.9, 116.3);
		// Time order puts the latest published activity first, and the order button's label
		// changes to match.
		pick(R.id.activity_listview_headeritem_dialog_time, R.id.activity_time_dialog_time);
		assertEquals("新的排球", names().get(0));
		assertEquals("时间排序▼", ((android.widget.Button) row(0).findViewById(R.id.activity_listview_headeritem_dialog_time)).getText().toString());

		pick(R.id.activity_listview_headeritem_dialog, R.id.activity_already_finish);
		assertTrue(names().contains("去年的徒步") && !names().contains("楼下的篮球"));
		assertEquals("已经结束的活动▼", ((android.widget.Button) main.findViewById(R.id.activity_listview_headeritem_dialog)).getText().toString());
		pick(R.id.activity_listview_headeritem_dialog, R.id.activity_already_apply);
		assertEquals("[楼下的篮球]", names().toString());
		assertEquals("未审核", ((android.widget.TextView) row(0).findViewById(R.id.activity_enroll)).getText().toString());
		// Another tab and back: the joined ones still, under their header.
		main.findViewById(R.id.main_footbar_place).performClick();
		showTab();
		assertEquals("已经报名的活动▼", ((android.widget.Button) main.findViewById(R.id.activity_listview_headeritem_dialog)).getText().toString());
		Boss.waitFor(() -> "[楼下的篮球]".equals(names().toString()));
		pick(R.id.activity_listview_headeritem_dialog_time, R.id.activity_time_dialog_time);

		// Back to can-signup under time order, so the newly published activity must come first
		// after the pull refresh.
		pick(R.id.activity_listview_headeritem_dialog, R.id.activity_can_signup);
		Boss.publish("activity", publisher, "刷新后的足球", 39.99, 116.35);
		int before = loads;
		Boss.pull(list);
		Boss.waitFor(() -> loads > before);
		assertEquals("刷新后的足球", names().get(0));

		assertTrue(row(0).findViewById(R.id.activity_listview_headeritem_search).performClick());
		Intent search = Boss.nextStarted();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("活动", search.getStringExtra("MainAction"));
		// The search screen gets the activity tab's name and the loaded activities as a JSON
		// array, one per listed activity.
		assertEquals(names().size(), new JSONArray(search.getStringExtra("data")).length());

		int at = names().indexOf("新的排球");
		// The click position counts the header views too; the detail screen gets the activity's
		// id.
		list.performItemClick(row(at), at + list.getHeaderViewsCount(), 0);
		Intent detail = Boss.nextStarted();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(newest, detail.getIntExtra("activityId", 0));
	}

	@Test
	public void aNewFilterOrOrderAfterLoadMoreStartsAgainAtPageOne() throws Exception {
		String publisher = Boss.register(Boss.newPhone(), "p" + System.nanoTime() % 100000000, "secret1");
		// Eleven published activities plus the joined one make twelve, more than one page of 10.
		for (int i = 0; i < 11; i++) {
			Boss.publish("activity", publisher, "分页活动" + i, 39.99, 116.35);
		}
		Boss.logIn();
		int joined = Boss.publish("activity", publisher, "报名的那个", 39.99, 116.35);
		openTab();
		assertEquals(10, names().size());
		// The load-more button is the first child of the adapter's last row.
		View footer = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
		assertTrue(footer.performClick());
		Boss.waitFor(() -> names().size() > 10);

		pick(R.id.activity_listview_headeritem_dialog, R.id.activity_already_apply);
		View retry = main.findViewById(R.id.main_listview_refresh);
		// With nothing joined yet the already-applied list is empty. The list collapses to height
		// 0 and the retry view fills the screen, then collapses again once retry loads the joined
		// activity.
		assertEquals(0, list.getLayoutParams().height);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, retry.getLayoutParams().height);
		Boss.call("activity/joinActivity", "sessionId", session(), "acid", "" + joined, "name", "王五", "phone", "13500000000");
		int before = loads;
		assertTrue(retry.performClick());
		Boss.waitFor(() -> loads > before);
		assertEquals("[报名的那个]", names().toString());
		assertEquals(0, retry.getLayoutParams().height);

		pick(R.id.activity_listview_headeritem_dialog, R.id.activity_can_signup);
		assertTrue(footer.performClick());
		Boss.waitFor(() -> names().size() > 10);
		// Changing the order after a load more must load page one again, so exactly 10 activities.
		// The joined activity was published last, so it comes first by time.
		pick(R.id.activity_listview_headeritem_dialog_time, R.id.activity_time_dialog_time);
		assertEquals(10, names().size());
		assertEquals("报名的那个", names().get(0));
	}

	/** The pull header's text: 正在刷新... while a refresh is out. */
	private String pulled() {
		// Position 0 of the adapter is the pull header; its first child holds the status text.
		return ((android.widget.TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0)).getText().toString();
	}

	@Test
	public void aRefusedRefreshStopsItsIndicatorAndAFailureAfterLeavingIsQuiet() throws Exception {
		String publisher = Boss.register(Boss.newPhone(), "p" + System.nanoTime() % 100000000, "secret1");
		int joined = Boss.publish("activity", publisher, "过期前报名的", 39.99, 116.35);
		Boss.logIn();
		Boss.call("activity/joinActivity", "sessionId", session(), "acid", "" + joined, "name", "赵六", "phone", "13700000000");
		openTab();
		pick(R.id.activity_listview_headeritem_dialog, R.id.activity_already_apply);
		// A session the backend refuses makes the refresh fail. The header must then go from
		// 正在刷新... back to 下拉刷新 and not stay refreshing.
		DGApplication.getInstance().getUserEntity().setSessionId("expired");
		Boss.pull(list);
		assertEquals("正在刷新...", pulled());
		Boss.waitFor(() -> "下拉刷新".equals(pulled()));
		pick(R.id.activity_listview_headeritem_dialog, R.id.activity_can_signup);

		// The fragment is held before its tab is left, so that its failure callback can be called
		// after the tab switch. The test passes only if that late failure does not throw.
		ActivityListFragment left = (ActivityListFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
		main.findViewById(R.id.main_footbar_place).performClick();
		Boss.idle(0);
		left.new SearchByPoiLLCallBack().onFailure(new java.io.IOException("unreachable"), "unreachable");
	}
}
