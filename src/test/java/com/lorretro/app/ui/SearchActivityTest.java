package com.lorretro.app.ui;

import static com.lorretro.app.ui.ActivityDetailActivityTest.publish;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.bean.ActivityEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Searching activities by name and opening a result; opening a friend from the friends' search.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private static void open(SearchActivity search, int row) {
		ListView list = search.findViewById(R.id.activity_search_listview);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
	}

	@Test
	public void searchActivitiesByNameAndOpenOne() throws Exception {
		String tag = "寻" + System.nanoTime() % 100000000;
		String publisher = Boss.register(Boss.newPhone(), "p" + System.nanoTime() % 100000000, "secret1");
		publish(publisher, "别的活动");
		int found = publish(publisher, "夜跑" + tag);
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
		String friends = "[{\"name\":\"frank\",\"nick\":\"小明\",\"crazyModel\":\"1\",\"birthday\":631152000000,\"sex\":1}]";
		SearchActivity search = Boss.start(SearchActivity.class, new Intent().putExtra("MainAction", "好友").putExtra("data", friends));
		open(search, 0);
		Intent friend = Boss.nextStarted();
		assertEquals(FriendDetailActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals("frank", friend.getStringExtra("name"));
	}
}
