/*
 * Tests the search screen for activities, places, sellers and friends. search() publishes two
 * entries of one kind, opens the search screen from the list tab's search row, and opens the first
 * listed entry. It then types the second entry's name and opens the single match, returning the
 * published and opened ids for the tests to compare. Activities are searched from a screen opened
 * directly with an empty data array. Friends come from JSON in the intent, with no backend call.
 */
package com.lorretro.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.bean.ActivityEntity;
import com.lorretro.app.widget.PlaceListFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Searching activities, places and sellers by name and opening a result (places and sellers from
 * the search row of their lists, before and after a search); opening a friend from the friends' search.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	/**
	 * Filled by standSomewhere() from Boss.somewhere() before each test.
	 */
	double lat, lng;

	@Before
	public void standSomewhere() {
		double[] at = Boss.somewhere();
		lat = at[0];
		lng = at[1];
	}

	@After
	public void away() {
		Boss.away();
	}

	/**
	 * Two entries of kind (nearer "甲", farther "乙"); the search screen the list's search row opens,
	 * which opens the first listed, then after typing "乙" shows the one found with its phone and opens it; returns the ids.
	 */
	int[] search(String kind, int footbar, int searchRow, String extra) throws Exception {
		String owner = Boss.register(Boss.newPhone(), "o" + System.nanoTime() % 100000000, "secret1");
		// ids[0] is the nearer entry and ids[1] sits 0.01 degrees farther north, about 1.1 km
		// away. Slots 2 and 3 receive the ids of what gets opened.
		int[] ids = { Boss.publish(kind, owner, "甲" + kind, lat, lng), Boss.publish(kind, owner, "乙" + kind, lat + 0.01, lng), 0, 0 };
		Boss.logIn();
		// Row 1 of the tab's list holds the search row for that kind.
		Boss.row(PlaceListFragmentTest.tab(footbar), 1).findViewById(searchRow).performClick();

		SearchActivity search = Boss.start(SearchActivity.class, Boss.nextStarted());
		ListView list = (ListView) search.findViewById(R.id.activity_search_listview);
		// Before any typing, row 0 must be the nearer entry; the tests check this through ids[2].
		Boss.clickRow(list, 0);
		ids[2] = Boss.nextStarted().getIntExtra(extra, 0);
		Boss.type(search, R.id.search_editer, "乙" + kind);
		// Typing filters the list asynchronously, so wait until exactly one entry remains.
		Boss.waitFor(() -> list.getCount() == 1);
		// Place rows and seller rows use different view ids for the same fields.
		assertEquals("乙" + kind, Boss.text(Boss.row(list, 0), "place".equals(kind) ? R.id.place_name : R.id.seller_name));
		assertEquals("电话：010-1234", Boss.text(Boss.row(list, 0), "place".equals(kind) ? R.id.place_phone : R.id.seller_phone));
		Boss.clickRow(list, 0);
		ids[3] = Boss.nextStarted().getIntExtra(extra, 0);
		return ids;
	}

	@Test
	public void findsAPlaceByNameAndOpensIt() throws Exception {
		int[] ids = search("place", R.id.main_footbar_place, R.id.place_listview_headeritem_search, "placeId");
		assertEquals(ids[0], ids[2]);
		assertEquals(ids[1], ids[3]);
	}

	@Test
	public void findsASellerByNameAndOpensIt() throws Exception {
		int[] ids = search("biz", R.id.main_footbar_seller, R.id.seller_listview_headeritem_search, "sellerId");
		assertEquals(ids[0], ids[2]);
		assertEquals(ids[1], ids[3]);
	}

	private static void open(SearchActivity search, int row) {
		ListView list = search.findViewById(R.id.activity_search_listview);
		// The row id passed is always 0.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
	}

	@Test
	public void searchActivitiesByNameAndOpenOne() throws Exception {
		// The tag is unique per run, so only the activity named with it can match. "别的活动" never
		// does.
		String tag = "寻" + System.nanoTime() % 100000000;
		String publisher = Boss.register(Boss.newPhone(), "p" + System.nanoTime() % 100000000, "secret1");
		Boss.publish("activity", publisher, "别的活动", lat, lng);
		int found = Boss.publish("activity", publisher, "夜跑" + tag, lat, lng);
		Boss.logIn();
		SearchActivity search = Boss.start(SearchActivity.class, new Intent().putExtra("MainAction", "活动").putExtra("data", "[]"));
		assertEquals("搜索活动", ((android.widget.TextView) search.findViewById(R.id.header_title)).getText().toString());
		ListView list = search.findViewById(R.id.activity_search_listview);
		Boss.type(search, R.id.search_editer, tag);
		Boss.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("夜跑" + tag, ((ActivityEntity) list.getAdapter().getItem(0)).getName());

		open(search, 0);
		Intent detail = Boss.nextStarted();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(found, detail.getIntExtra("activityId", 0));
	}

	@Test
	public void aFriendFoundOpensThatFriend() {
		// The friend list is passed as JSON in the "data" extra, so this test needs neither a
		// backend nor a login.
		String friends = "[{\"name\":\"frank\",\"nick\":\"小明\",\"crazyModel\":\"1\",\"birthday\":631152000000,\"sex\":1}]";
		SearchActivity search = Boss.start(SearchActivity.class, new Intent().putExtra("MainAction", "好友").putExtra("data", friends));
		// Row 0 is the only friend in the list.
		open(search, 0);
		Intent friend = Boss.nextStarted();
		assertEquals(FriendDetailActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals("frank", friend.getStringExtra("name"));
	}
}
