package com.lorretro.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.widget.PlaceListFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Searching places and sellers by name from the search row of their lists, and opening what is
 * listed there before and after a search.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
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
	 * which opens the first listed, then after typing "乙" opens the one found; returns the ids.
	 */
	int[] search(String kind, int footbar, int searchRow, String extra) throws Exception {
		String owner = Boss.register(Boss.newPhone(), "o" + System.nanoTime() % 100000000, "secret1");
		int[] ids = { Boss.publish(kind, owner, "甲" + kind, lat, lng), Boss.publish(kind, owner, "乙" + kind, lat + 0.01, lng), 0, 0 };
		Boss.logIn();
		Boss.row(PlaceListFragmentTest.tab(footbar), 1).findViewById(searchRow).performClick();

		SearchActivity search = Boss.start(SearchActivity.class, Boss.nextStarted());
		ListView list = (ListView) search.findViewById(R.id.activity_search_listview);
		Boss.clickRow(list, 0);
		ids[2] = Boss.nextStarted().getIntExtra(extra, 0);
		Boss.type(search, R.id.search_editer, "乙" + kind);
		Boss.waitFor(() -> list.getCount() == 1);
		assertEquals("乙" + kind, PlaceDetailActivityTest.text(Boss.row(list, 0), "place".equals(kind) ? R.id.place_name : R.id.seller_name));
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
}
