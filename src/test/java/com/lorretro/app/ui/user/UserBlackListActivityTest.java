/*
 * Tests the blacklist screen, opened from the user info screen. It checks the server list shown as
 * rows, the face link to the friend page, and the row dialog's two actions. After the actions, the
 * server's relation to each user is checked. act taps a row, a dialog button and the confirm
 * button, then waits for the list to be reloaded.
 */
package com.lorretro.app.ui.user;

import static com.lorretro.app.Boss.session;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.ui.FriendDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 黑名单: the list, remove, remove and follow. */
@RunWith(RobolectricTestRunner.class)
public class UserBlackListActivityTest {

	static UserBlackListActivity open() {
		UserInfoActivity info = UserInfoActivityTest.reopen();
		Boss.click(info, R.id.user_info_blacklist);
		UserBlackListActivity list = Boss.start(UserBlackListActivity.class, Boss.nextStarted());
		// Waits until the list has an adapter, which marks a loaded blacklist.
		Boss.waitFor(() -> rows(list) != null);
		return list;
	}

	static ListAdapter rows(UserBlackListActivity list) {
		return ((ListView) list.findViewById(R.id.user_blacklist_listview)).getAdapter();
	}

	/** Taps the row, then the given button of its dialog, then confirms. */
	static void act(UserBlackListActivity list, int row, int button) {
		ListView view = (ListView) list.findViewById(R.id.user_blacklist_listview);
		// Keeps the old adapter because the list is reloaded with a new adapter object; a change
		// of identity is how the end of the action is seen.
		ListAdapter before = view.getAdapter();
		view.performItemClick(null, row, 0);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_confirm).performClick();
		Boss.waitFor(() -> view.getAdapter() != before);
	}

	@Test
	public void removesOneAndRemovesAndFollowsTheOther() throws Exception {
		String me = Boss.logIn();
		// Names are built from the logged-in name, so each run blocks its own fresh accounts; the
		// rows come back in this order.
		String[] blocked = { "a" + me, "b" + me };
		for (String name : blocked) {
			Boss.register(Boss.newPhone(), name, "secret1");
			Boss.call("user/addtoblacklist", "sessionid", session(), "name", name);
		}
		UserBlackListActivity list = open();
		assertEquals("获取黑名单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(list).getCount());
		assertEquals(blocked[0], ((UserEntity) rows(list).getItem(0)).getNick());
		ListView view = (ListView) list.findViewById(R.id.user_blacklist_listview);
		// Builds row 1's view to tap its face, which opens FriendDetailActivity for that user's
		// name.
		rows(list).getView(1, null, view).findViewById(R.id.nearby_userface).performClick();
		Intent friend = Boss.nextStarted();
		assertEquals(FriendDetailActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals(blocked[1], friend.getStringExtra("name"));

		// Removing row 0 leaves blocked[1] alone at row 0. The second action then removes and
		// follows that user, emptying the list.
		act(list, 0, R.id.black_list_cancel);
		assertEquals(1, rows(list).getCount());
		assertEquals(blocked[1], ((UserEntity) rows(list).getItem(0)).getName());
		act(list, 0, R.id.black_list_addfriend);
		assertEquals(0, rows(list).getCount());
		assertEquals("黑名单为空", ShadowToast.getTextOfLatestToast());
		// The two actions leave different relations on the server: 0 for the removed user and 3
		// for the one also followed.
		assertEquals(0, Boss.call("user/getprofile", "sessionid", session(), "name", blocked[0]).getInt("relation"));
		assertEquals(3, Boss.call("user/getprofile", "sessionid", session(), "name", blocked[1]).getInt("relation"));
	}

	@Test
	public void anEmptyBlacklistShowsNoRows() throws Exception {
		Boss.logIn();
		assertEquals(0, rows(open()).getCount());
		assertEquals("黑名单为空", ShadowToast.getTextOfLatestToast());
	}
}
