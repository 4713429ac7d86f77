/*
 * Robolectric tests of the nearby players list in MainActivity against the backend. Each test gets
 * a spot of its own, creates players that report positions a given number of metres north of it,
 * logs in and opens the main screen, whose list loads pages of ten. Rows are read by position,
 * with position 0 the header and the last the footer. The second test also checks that a refused
 * page is asked for again and that a late failure to a removed fragment does not throw.
 */
package com.lorretro.app.widget;

import static com.lorretro.app.Boss.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.ui.FriendDetailActivity;
import com.lorretro.app.ui.MainActivity;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Nearby players: the first page, pull to refresh, load more, a visitor's row, a row that opens the
 * player's page.
 */
@RunWith(RobolectricTestRunner.class)
public class NearByListFragmentTest {
	/** A spot of its own, so players other tests placed are farther away. */
	private final double[] at = Boss.somewhere();

	@After
	public void leave() {
		// Clears the spot so later tests are not placed there.
		Boss.away();
	}

	/** A member (or a visitor, name null) who reported a position metres north of the spot. */
	private void player(String name, int metres) throws Exception {
		String session = name == null ? call("user/visitorlogin", "spcid", "1").getString("sessionid")
				: Boss.register(Boss.newPhone(), name, "secret1");
		// Dividing metres by 111195.0 gives degrees of latitude, so 100 metres adds about 0.0009.
		call("user/reportpoi", "sessionid", session, "latitude", String.valueOf(at[0] + metres / 111195.0),
				"longitude", String.valueOf(at[1]));
	}

	private static String name(ListView list, int position) {
		return ((TextView) Boss.row(list, position).findViewById(R.id.nearby_name)).getText().toString();
	}

	@Test
	public void pagesRefreshesAndOpensPlayers() throws Exception {
		String p = "n" + Boss.newPhone().substring(5) + "_";
		// Eleven players at 100 to 1100 metres and a visitor at 1200 need two pages.
		for (int i = 1; i <= 11; i++) {
			player(p + i, 100 * i);
		}
		player(null, 1200);
		Boss.logIn();
		MainActivity main = Boss.start(MainActivity.class, new Intent());
		ListView list = (ListView) main.findViewById(R.id.main_listview);
		// header, 10 rows, footer
		Boss.waitFor(() -> list.getCount() == 12);
		assertEquals(p + 1, name(list, 1));
		assertEquals("100米", ((TextView) Boss.row(list, 1).findViewById(R.id.place_distance_textview)).getText());

		// A player at 10 metres becomes the nearest; after the refresh the first page is p0 to p9,
		// still 12 rows.
		player(p + 0, 10);
		Boss.pull(list);
		Boss.waitFor(() -> name(list, 1).equals(p + 0));
		assertEquals(12, list.getCount());

		// Position 11 is the footer, whose first child is the load-more text.
		TextView more = (TextView) ((ViewGroup) Boss.row(list, 11)).getChildAt(0);
		assertEquals("加载更多", more.getText());
		more.performClick();
		// The second page adds p10, p11 and the visitor, giving 15; p11 is at position 12.
		Boss.waitFor(() -> list.getCount() >= 15);
		assertEquals(p + 11, name(list, 12));
		assertTrue(name(list, 13).startsWith("游客"));
		// The visitor's row shows a toast instead of opening a page.
		Boss.clickRow(list, 13);
		assertEquals("亲，这位同学的资料不可以查看哦^v^", ShadowToast.getTextOfLatestToast());

		// Position 2 is p1 since p0 took position 1.
		Boss.clickRow(list, 2);
		Intent detail = Boss.nextStarted();
		assertEquals(FriendDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(p + 1, detail.getStringExtra("name"));
	}

	/** A load-more the backend refuses stops its indicator, and the next one asks for that page again. */
	@Test
	public void aRefusedLoadMoreStopsAndTheNextGetsThatPage() throws Exception {
		String p = "r" + Boss.newPhone().substring(5) + "_";
		for (int i = 1; i <= 11; i++) {
			player(p + i, 100 * i);
		}
		Boss.logIn();
		MainActivity main = Boss.start(MainActivity.class, new Intent());
		ListView list = (ListView) main.findViewById(R.id.main_listview);
		Boss.waitFor(() -> list.getCount() == 12);
		TextView more = (TextView) ((ViewGroup) Boss.row(list, 11)).getChildAt(0);
		double lat = DGApplication.getInstance().latitude;
		// A NaN latitude makes the request one the backend refuses; the real value is put back
		// before the retry.
		DGApplication.getInstance().latitude = Double.NaN;
		more.performClick();
		// The indicator changes before the reply, then returns to its idle text on refusal.
		assertEquals("正在加载...", more.getText());
		Boss.waitFor(() -> "加载更多".equals(more.getText().toString()));
		DGApplication.getInstance().latitude = lat;
		more.performClick();
		Boss.waitFor(() -> list.getCount() > 12);
		// p11 at position 11 shows the retry asked for page two again rather than skipping it.
		assertEquals(p + 11, name(list, 11));

		NearByListFragment left = (NearByListFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
		main.findViewById(R.id.main_footbar_place).performClick();
		Boss.idle(0);
		// A failure arriving after the fragment left the screen must not throw; the test passes if
		// this call returns.
		left.new Mycallback().onFailure(new IOException("unreachable"), "unreachable");
	}
}
