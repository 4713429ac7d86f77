/*
 * Robolectric tests of the friends tab of MainActivity against the backend. Each test registers
 * accounts under a unique prefix, builds follow relations through user/addattention, opens the tab
 * and switches relation through the header's dialog with PlaceListFragmentTest.filter. The names
 * helper reads the list's rows between header and footer, so assertions compare names in order.
 * The second test also delivers a late failure to a fragment that is no longer shown and must not
 * throw.
 */
package com.lorretro.app.widget;

import static com.lorretro.app.Boss.call;
import static com.lorretro.app.widget.PlaceListFragmentTest.filter;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.ui.FriendDetailActivity;
import com.lorretro.app.ui.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The friends tab: my friends, my follows, my fans (chosen in the header's dialog), refresh, a row
 * that opens the user's page.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendListFragmentTest {

	/** The names the list shows, in order. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Row 0 is the header and the last row is the footer, so a count of 3 means one name.
		for (int i = 1; i < list.getCount() - 1; i++) {
			names.add(((TextView) Boss.row(list, i).findViewById(R.id.nearby_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void showsFriendsFollowsAndFansAndOpensOne() throws Exception {
		Boss.logIn();
		// The prefix keeps these accounts apart from those of other runs; the suffixes a to d tell
		// them apart from each other.
		String me = Boss.session(), p = "f" + Boss.newPhone().substring(5);
		String friend = Boss.register(Boss.newPhone(), p + "a", "secret1");
		Boss.register(Boss.newPhone(), p + "b", "secret1");
		String fan = Boss.register(Boss.newPhone(), p + "c", "secret1");
		call("user/addattention", "sessionid", me, "name", p + "a");
		call("user/addattention", "sessionid", friend, "name", DGApplication.getInstance().getUserEntity().getName());
		call("user/addattention", "sessionid", me, "name", p + "b");
		call("user/addattention", "sessionid", fan, "name", DGApplication.getInstance().getUserEntity().getName());

		MainActivity main = Boss.start(MainActivity.class, new Intent());
		main.findViewById(R.id.main_footbar_friend).performClick();
		Boss.idle(0);
		ListView list = (ListView) main.findViewById(R.id.main_listview);
		// Header, one friend, footer.
		Boss.waitFor(() -> list.getCount() == 3);
		assertEquals(List.of(p + "a"), names(list));
		assertEquals("我的好友▼", ((TextView) main.findViewById(R.id.activity_listview_headeritem_dialog)).getText());

		// Opens the header's dialog and picks the follows entry.
		filter(main.getWindow().getDecorView(), R.id.activity_listview_headeritem_dialog, R.id.my_guanzhu);
		Boss.waitFor(() -> list.getCount() == 4);
		assertEquals(List.of(p + "a", p + "b"), names(list));
		assertEquals("我的关注▼", ((TextView) main.findViewById(R.id.activity_listview_headeritem_dialog)).getText());

		filter(main.getWindow().getDecorView(), R.id.activity_listview_headeritem_dialog, R.id.my_fensi);
		// a is also a fan, since a follows me.
		Boss.waitFor(() -> names(list).equals(List.of(p + "a", p + "c")));

		String late = Boss.register(Boss.newPhone(), p + "d", "secret1");
		call("user/addattention", "sessionid", late, "name", DGApplication.getInstance().getUserEntity().getName());
		// Pull to refresh must fetch the fan d added after the list loaded.
		Boss.pull(list);
		Boss.waitFor(() -> names(list).equals(List.of(p + "a", p + "c", p + "d")));

		// Position 2 is the second name, c, since position 0 is the header.
		Boss.clickRow(list, 2);
		Intent detail = Boss.nextStarted();
		assertEquals(FriendDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(p + "c", detail.getStringExtra("name"));

		// Another tab and back: the fans still, under their header.
		main.findViewById(R.id.main_footbar_nearby).performClick();
		main.findViewById(R.id.main_footbar_friend).performClick();
		Boss.idle(0);
		assertEquals("我的粉丝▼", ((TextView) main.findViewById(R.id.activity_listview_headeritem_dialog)).getText());
		ListView again = (ListView) main.findViewById(R.id.main_listview);
		Boss.waitFor(() -> names(again).equals(List.of(p + "a", p + "c", p + "d")));
	}

	/** 我的关注 chosen twice, the second before the first reply: each follow is listed once. */
	@Test
	public void aRelationChosenAgainBeforeTheReplyListsEachOnce() throws Exception {
		Boss.logIn();
		String p = "g" + Boss.newPhone().substring(5);
		Boss.register(Boss.newPhone(), p + "b", "secret1");
		call("user/addattention", "sessionid", Boss.session(), "name", p + "b");
		MainActivity main = Boss.start(MainActivity.class, new Intent());
		main.findViewById(R.id.main_footbar_friend).performClick();
		Boss.idle(0);
		ListView list = (ListView) main.findViewById(R.id.main_listview);
		filter(main.getWindow().getDecorView(), R.id.activity_listview_headeritem_dialog, R.id.my_guanzhu);
		// The second choice comes before the first reply arrives; both replies must not end up
		// appended.
		filter(main.getWindow().getDecorView(), R.id.activity_listview_headeritem_dialog, R.id.my_guanzhu);
		Boss.waitFor(() -> list.getCount() >= 3);
		// The extra half second gives a second reply time to arrive before the list is checked for
		// duplicates.
		Boss.idle(500);
		assertEquals(List.of(p + "b"), names(list));

		// The fragment is kept before the tab changes, so its callback can be reached after it is
		// no longer shown.
		FriendListFragment left = (FriendListFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
		main.findViewById(R.id.main_footbar_nearby).performClick();
		Boss.idle(0);
		// A failure arriving after the fragment left the screen must not throw; the test passes if
		// this call returns.
		left.new GetUserFriendsCallBack().onFailure(new IOException("unreachable"), "unreachable");
	}
}
