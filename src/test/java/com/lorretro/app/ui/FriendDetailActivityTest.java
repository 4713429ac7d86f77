/*
 * Exercises a user's page against real backend state. Another member is created at fixed
 * coordinates, the page is opened by nick, and each action is checked both on screen and through
 * the profile call. The profile's relation field changes with follow, unfollow and blacklist.
 * Following also sends a chat command message, which is read back from the chat manager. The more
 * menu is a popup whose note, unfollow, report and blacklist entries are checked in turn. A
 * visitor sees the action bar hidden, and the screen still refuses the actions.
 */
package com.lorretro.app.ui;

import static com.lorretro.app.Boss.call;
import static com.lorretro.app.Boss.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.chatuidemo.activity.ChatActivity;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A user's page: the profile, follow, chat, the map and the route, the "更多" menu (note name,
 * unfollow, blacklist, report), and what a visitor may not do.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendDetailActivityTest {

	/** Another member, located near the app's default position; returns the session. */
	private static String other(String name) throws Exception {
		// These coordinates are the ones the route destination in the first test must contain.
		return Boss.player(name, 39.984672, 116.344217);
	}

	private static FriendDetailActivity open(String name) {
		FriendDetailActivity page = Boss.start(FriendDetailActivity.class, new Intent().putExtra("name", name));
		// The page loads later; waiting on the id field makes sure the profile has arrived before
		// anything is checked.
		Boss.waitFor(() -> name.equals(text(page, R.id.single_friend_id)));
		return page;
	}

	/** "更多", then an entry of its menu. */
	private static void more(FriendDetailActivity page, int entry) {
		Boss.click(page, R.id.button_share);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(entry).performClick());
	}

	private static JSONObject profile(String name) throws Exception {
		// The profile is read with the logged-in session, so relation and relationInfo are as the
		// current user sees them.
		return call("user/getprofile", "sessionid", Boss.session(), "name", name);
	}

	@Test
	public void showsFollowsChatsAndLeadsThere() throws Exception {
		// The other nick is a letter plus newPhone from index 5, so each run gets a new user.
		String me = Boss.logIn(), him = "d" + Boss.newPhone().substring(5);
		other(him);
		FriendDetailActivity page = open(him);
		assertEquals(him, page.titleTv.getText().toString());
		assertEquals("还没有备注噢", text(page, R.id.tv_beizhu));
		assertEquals(View.VISIBLE, page.findViewById(R.id.single_friend).getVisibility());

		Boss.click(page, R.id.tv_duihua);
		Boss.toast("关注成功");
		// Following sets relation to 3 as seen by the logged-in user.
		assertEquals(3, profile(him).getInt("relation"));
		Boss.waitFor(() -> EMChatManager.getInstance().getMessages(him).size() == 1);
		EMMessage sent = EMChatManager.getInstance().getMessages(him).get(0);
		// The follow notice is a command message with action addFriend, whose toname attribute is
		// the follower's nick.
		assertEquals("addFriend", ((CmdMessageBody) sent.getBody()).action);
		assertEquals(me, sent.getStringAttribute("toname", ""));
		// The follow button disappears once following succeeds.
		Boss.waitFor(() -> page.findViewById(R.id.tv_duihua).getVisibility() == View.GONE);

		Boss.click(page, R.id.tv_addhaoyou);
		Intent chat = Boss.nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(him, chat.getStringExtra("userId"));

		Boss.click(page, R.id.single_friend_location_map);
		Intent map = Boss.nextStarted();
		assertEquals(MapLocationActivity.class.getName(), map.getComponent().getClassName());
		// The map screen is started with tag 5; MapLocationActivityTest opens the user case from
		// this same button.
		assertEquals(5, map.getIntExtra("tag", 0));

		ComponentName baidu = new ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Route");
		IntentFilter route = new IntentFilter(Intent.ACTION_VIEW);
		route.addCategory(Intent.CATEGORY_DEFAULT);
		route.addDataScheme("baidumap");
		// The route button needs an installed app that handles the intent. A component with a VIEW
		// filter for the baidumap scheme is registered so that the intent resolves and starts.
		shadowOf(page.getPackageManager()).addActivityIfNotPresent(baidu);
		shadowOf(page.getPackageManager()).addIntentFilterForActivity(baidu, route);
		Boss.click(page, R.id.single_friend_findhim);
		String to = Boss.nextStarted().getDataString();
		assertTrue(to, to.contains("destination=latlng:39.984672,116.344217"));
	}

	@Test
	public void moreMenuNotesUnfollowsReportsAndBlocks() throws Exception {
		String me = Boss.logIn(), him = "e" + Boss.newPhone().substring(5);
		String session = other(him);
		// Both users follow each other before the page opens, so the menu acts on a mutual
		// relation.
		call("user/addattention", "sessionid", session, "name", me);
		call("user/addattention", "sessionid", Boss.session(), "name", him);
		FriendDetailActivity page = open(him);

		more(page, R.id.update_info_notes);
		Dialog note = ShadowDialog.getLatestDialog();
		assertTrue(note.findViewById(R.id.beizhu_ok).performClick());
		// An empty note is refused with a toast and the dialog stays, so the same dialog takes the
		// second tap.
		assertEquals("备注不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) note.findViewById(R.id.text_beizhu)).setText("老王");
		assertTrue(note.findViewById(R.id.beizhu_ok).performClick());
		Boss.waitFor(() -> "老王".equals(text(page, R.id.tv_beizhu)));
		assertEquals("老王", profile(him).getJSONObject("relationInfo").getString("notename"));
		// A freshly opened page also shows the note, so it was stored and not only set on the
		// first page.
		assertEquals("老王", text(open(him), R.id.tv_beizhu));

		more(page, R.id.update_info_cancel_attention);
		Boss.toast("取消关注成功");
		// After unfollowing, relation is 4 as seen by the logged-in user.
		assertEquals(4, profile(him).getInt("relation"));

		more(page, R.id.update_info_report);
		Intent report = Boss.nextStarted();
		assertEquals(ReportUserActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(him, report.getStringExtra("name"));

		more(page, R.id.update_info_blacklist);
		// Confirms the blacklist dialog, then waits for relation 2. The checked exception from
		// profile is wrapped because the lambda cannot throw it.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_email_register).performClick());
		Boss.waitFor(() -> {
			try {
				return profile(him).getInt("relation") == 2;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void aVisitorMayOnlyLook() throws Exception {
		String him = "v" + Boss.newPhone().substring(5);
		other(him);
		Boss.visit();
		FriendDetailActivity page = open(him);
		// The bar is only invisible, so clicks still reach its buttons and exercise the screen's
		// own visitor check.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.single_friend).getVisibility());
		// the hidden bar's own check
		Boss.click(page, R.id.tv_duihua);
		assertEquals("游客无法进行此操作", ShadowToast.getTextOfLatestToast());
		Boss.click(page, R.id.tv_addhaoyou);
		assertEquals("游客无法进行此操作", ShadowToast.getTextOfLatestToast());
		// Relation 0 shows that the refused follow sent nothing to the backend.
		assertEquals(0, profile(him).getInt("relation"));
	}
}
