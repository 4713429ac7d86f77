/*
 * Checks the main screen with a user logged in and a fresh MainActivity for each test. Tabs set
 * the header title and the fragment in the main container. The list/map switch swaps the fragment
 * and keeps the tab. The add button opens the tab's own publish screen with id 0, meaning a new
 * record. The message count opens system messages, the menu button toggles the side menu, and a
 * chat login from elsewhere sends the user back to the login screen.
 */
package com.lorretro.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.enumeration.MainAction;
import com.lorretro.app.ui.user.LoginActivity;
import com.lorretro.app.widget.ActivityListFragment;
import com.lorretro.app.widget.DGMapFragment;
import com.lorretro.app.widget.FriendListFragment;
import com.lorretro.app.widget.NearByListFragment;
import com.lorretro.app.widget.PlaceListFragment;
import com.lorretro.app.widget.SellerListFragment;
import com.easemob.chat.EMChatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity main;
	private String name;

	@Before
	public void member() throws Exception {
		name = Boss.logIn();
		main = Boss.start(MainActivity.class, new Intent());
	}

	@Test
	public void tabsAndListOrMapSwitchTheContent() {
		tab(R.id.main_footbar_place, "场所", PlaceListFragment.class);
		tab(R.id.main_footbar_activity, "活动", ActivityListFragment.class);
		tab(R.id.main_footbar_seller, "商家", SellerListFragment.class);
		tab(R.id.main_footbar_friend, "好友", FriendListFragment.class);
		tab(R.id.main_footbar_nearby, "周边的人", NearByListFragment.class);
		// On the nearby tab the add button is invisible, because there is nothing to publish.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.header_add).getVisibility());
		// The map switch keeps the current tab's title. Changing tab while in map mode keeps the
		// map fragment and passes the tab's MainAction ordinal as its "action" argument.
		tab(R.id.main_secheader_map, "周边的人", DGMapFragment.class);
		tab(R.id.main_footbar_seller, "商家", DGMapFragment.class);
		assertEquals(MainAction.SELLER.ordinal(), content().getArguments().getInt("action"));
		tab(R.id.main_secheader_list, "商家", SellerListFragment.class);
	}

	@Test
	public void headerAddOpensThePublishScreenOfTheTab() {
		add(R.id.main_footbar_place, AddPlaceActivity.class, "pid");
		add(R.id.main_footbar_activity, AddActivityActivity.class, "acid");
		add(R.id.main_footbar_seller, AddSellerActivity.class, "bid");
		add(R.id.main_footbar_friend, AddFriendActivity.class, null);
	}

	@Test
	public void messageCountOpensTheSystemMessages() {
		assertEquals("0", ((TextView) main.findViewById(R.id.header_message_count)).getText().toString());
		// beside the add button's place on the start tab, where that button is hidden
		assertEquals(main.findViewById(R.id.header_add).getLeft(), main.findViewById(R.id.header_message_count).getRight());
		Boss.click(main, R.id.header_message_count);
		assertEquals(SystemMsgActivity.class.getName(), Boss.nextStarted().getComponent().getClassName());
	}

	@Test
	public void menuButtonOpensAndClosesTheSideMenu() {
		View menu = main.findViewById(R.id.menu_left_fragment);
		Boss.click(main, R.id.header_menu_or_return);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertTrue(menu.findViewById(R.id.tv_leftmenu_username).isShown());
		Boss.click(main, R.id.header_menu_or_return);
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void signingInOnAnotherDeviceLogsOutOfChatAndOpensTheNotice() {
		// The chat library's login-elsewhere event is simulated for the logged-in nick.
		EMChatManager.getInstance().loginOnOtherDevice(name);
		Intent next = Boss.nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("sso", next.getStringExtra("sso"));
		// The chat user is cleared before the login screen opens with the "sso" extra.
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertTrue(main.isFinishing());
	}

	private void tab(int radio, String title, Class<? extends Fragment> shown) {
		main.findViewById(radio).performClick();
		// Idling lets the fragment transaction commit before content() reads the container.
		Boss.idle(0);
		assertEquals(title, ((TextView) main.findViewById(R.id.header_title)).getText().toString());
		assertEquals(shown, content().getClass());
	}

	private Fragment content() {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	private void add(int radio, Class<?> screen, String idKey) {
		main.findViewById(radio).performClick();
		Boss.click(main, R.id.header_add);
		Intent next = Boss.nextStarted();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		if (idKey != null) {
			// The default -1 tells a missing key apart from 0; the value 0 marks a new record. The
			// friend screen takes no id, so its check is skipped.
			assertEquals(0, next.getExtras().getInt(idKey, -1));
		}
	}
}
