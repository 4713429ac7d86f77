/*
 * Opens the ranking screen with an "index" extra that selects the ranking: "0" is beans, "1" is
 * this week's online time and "2" is all-time online time. open() waits until the list adapter is
 * set, since rows come from the backend. cell() builds a row view straight from the adapter and
 * reads one text field, so no row has to be on screen.
 */
package com.lorretro.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The three rankings, as the profile's points and online-time views open them. */
@RunWith(RobolectricTestRunner.class)
public class PointsRankingTest {

	static PointsRanking open(String index) {
		PointsRanking ranking = Boss.start(PointsRanking.class, new Intent().putExtra("index", index));
		ListView list = (ListView) ranking.findViewById(R.id.paixing_listview);
		Boss.waitFor(() -> list.getAdapter() != null);
		return ranking;
	}

	static String cell(PointsRanking ranking, int row, int id) {
		ListView list = (ListView) ranking.findViewById(R.id.paixing_listview);
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void pointsRankingListsTheTopPlayersWithTheirBeans() throws Exception {
		String name = Boss.logIn();
		// Publishing six places raises the user's beans to the 30 checked below.
		for (int i = 0; i < 6; i++) {
			Boss.publish("place", Boss.session(), "球场" + i, 39.9, 116.4);
		}
		PointsRanking ranking = open("0");
		assertEquals("疯兔豆排行榜", ((TextView) ranking.findViewById(R.id.header_title)).getText().toString());
		ListAdapter rows = ((ListView) ranking.findViewById(R.id.paixing_listview)).getAdapter();
		// last starts at MAX_VALUE so the first row always passes the order check. mine stays -1
		// if the user's nick is never listed, and then the final cell call fails.
		int mine = -1, last = Integer.MAX_VALUE;
		for (int i = 0; i < rows.getCount(); i++) {
			// The "分" suffix is stripped before parsing, so "30分" gives 30.
			int points = Integer.parseInt(cell(ranking, i, R.id.text_jifen).replace("分", ""));
			assertTrue(points <= last);
			last = points;
			// A later row with the same nick would replace an earlier match.
			mine = name.equals(cell(ranking, i, R.id.nick)) ? i : mine;
		}
		assertEquals("30分", cell(ranking, mine, R.id.text_jifen));
	}

	@Test
	public void onlineTimeRankingsOfTheWeekAndOfAllTime() throws Exception {
		Boss.logIn();
		String[][] titles = { { "1", "周在线时间排行榜" }, { "2", "总在线时间排行榜" } };
		for (String[] t : titles) {
			PointsRanking ranking = open(t[0]);
			assertEquals(t[1], ((TextView) ranking.findViewById(R.id.header_title)).getText().toString());
			assertTrue(((ListView) ranking.findViewById(R.id.paixing_listview)).getAdapter().getCount() > 0);
			// Online-time values are shown in hours.
			assertTrue(cell(ranking, 0, R.id.text_jifen).endsWith("小时"));
		}
	}
}
