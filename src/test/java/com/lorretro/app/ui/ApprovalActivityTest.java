/*
 * Checks the enrolled-users screen of an activity. Two freshly registered users join an activity
 * owned by the logged-in publisher. The publisher approves one and rejects the other through row
 * buttons and a confirmation popup. Each user then logs in and sees their outcome on the
 * activity's detail screen. Rows are found by nick, skipping header and footer views, so the tests
 * never depend on row order. A second test opens the screen for an activity the backend refuses
 * and checks that refresh and load-more both reset their labels.
 */
package com.lorretro.app.ui;

import android.view.ViewGroup;
import android.content.Intent;
import static com.lorretro.app.Boss.session;
import static com.lorretro.app.Boss.text;
import static com.lorretro.app.ui.ActivityDetailActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The enrolled users of an activity, as list or map, and the publisher's approval or rejection.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalActivityTest {

	/** Row n of the list, found by the enrolled user's nick. */
	private static View row(ListView list, String nick) {
		// Walks only the data positions, from the header count to the total minus footers, and
		// builds each row fresh from the adapter. If no nick matches, the test fails with that
		// nick.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (nick.equals(((TextView) row.findViewById(R.id.nearby_name)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError(nick);
	}

	private static void answer(ListView list, String nick, int button, int confirm) {
		assertTrue(row(list, nick).findViewById(button).performClick());
		// The row button opens a popup window, and its confirm button is taken from the latest
		// popup the application shadow recorded.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(popup.findViewById(confirm).performClick());
		// The answer is applied later, so the test waits until the row's status leaves the
		// unreviewed text. Rows are rebuilt on each check, so the current data is read.
		Boss.waitFor(() -> !((TextView) row(list, nick).findViewById(R.id.approval_status)).getText().toString().equals("未审核"));
	}

	@Test
	public void thePublisherApprovesOneAndRejectsAnotherAndTheyNoticeIt() throws Exception {
		// Nicks are a letter plus nanoTime modulo 100000000, at most eight digits, so each run
		// creates new users.
		String yes = "y" + System.nanoTime() % 100000000, no = "n" + System.nanoTime() % 100000000;
		String yesSession = Boss.register(Boss.newPhone(), yes, "secret1");
		String noSession = Boss.register(Boss.newPhone(), no, "secret1");
		Boss.logIn();
		int acid = Boss.publish("activity", session(), "审核测试", 39.99, 116.35);
		// Joining goes straight to the backend with each user's session, so the publisher finds
		// two pending enrolments.
		Boss.call("activity/joinActivity", "sessionId", yesSession, "acid", "" + acid, "name", "赵六", "phone", "13300000000");
		Boss.call("activity/joinActivity", "sessionId", noSession, "acid", "" + acid, "name", "钱七", "phone", "13200000000");

		ActivityDetailActivity detail = open(acid);
		Boss.click(detail, R.id.single_activity_person_info);
		ApprovalActivity approval = Boss.start(ApprovalActivity.class, Boss.nextStarted());
		assertEquals("报名用户", text(approval, R.id.header_title));
		ListView list = approval.findViewById(R.id.main_listview);
		// Data rows are counted without the header and footer, and there must be exactly 2.
		Boss.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		View first = row(list, yes);
		assertEquals("姓名:赵六 电话:13300000000", ((TextView) first.findViewById(R.id.join_user_info)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.approval_item_consent).getVisibility());

		answer(list, yes, R.id.approval_item_consent, R.id.bt_approval_consent);
		answer(list, no, R.id.approval_item_reject, R.id.bt_approval_reject);
		assertEquals("通过", ((TextView) row(list, yes).findViewById(R.id.approval_status)).getText().toString());
		assertEquals("拒绝", ((TextView) row(list, no).findViewById(R.id.approval_status)).getText().toString());
		// Once a row is answered, its consent button is hidden.
		assertEquals(View.GONE, row(list, yes).findViewById(R.id.approval_item_consent).getVisibility());

		// Tapping the row opens a screen with the enrolled user's nick as the "name" extra.
		list.performItemClick(row(list, yes), list.getHeaderViewsCount(), 0);
		assertEquals(yes, Boss.nextStarted().getStringExtra("name"));

		approval.findViewById(R.id.main_secheader_map).performClick();
		Boss.idle(0);
		// Switching to the map stores the activity id on the application singleton.
		assertEquals(acid, DGApplication.getInstance().getActivityId());
		assertEquals(View.VISIBLE, approval.findViewById(R.id.around_container).getVisibility());
		BaiduMap map = ((MapView) approval.findViewById(R.id.around_container).findViewById(R.id.main_baidu_map)).getMap();
		// The map is ready once at least two overlays appear.
		Boss.waitFor(() -> map.getOverlays().size() >= 2);

		Boss.logIn(yes, "secret1");
		// The screen started by the login is taken off the queue, so the next check of started
		// screens does not see it.
		Boss.nextStarted();
		assertEquals("已报名(通过审核)", text(open(acid), R.id.single_activity_enroll_result));
		Boss.logIn(no, "secret1");
		Boss.nextStarted();
		ActivityDetailActivity again = open(acid);
		assertEquals("拒绝", text(again, R.id.single_activity_enroll_result));
		assertEquals("重新报名", text(again, R.id.single_activity_join));
	}

	/** A refresh or load-more that the backend refuses (the activity is gone) still ends its loading; a load-more says why. */
	@Test
	public void aRefusedRefreshOrLoadMoreEndsItsLoading() throws Exception {
		Boss.logIn();
		// Id 999999 is one the backend refuses, so every load attempt fails.
		ApprovalActivity approval = Boss.start(ApprovalActivity.class, new Intent().putExtra("acid", 999999).putExtra("name", "无"));
		ListView list = approval.findViewById(R.id.main_listview);
		// The header is the adapter's view at position 0, and its first child holds the pull
		// label.
		TextView header = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		Boss.pull(list);
		assertEquals("正在刷新...", header.getText().toString());
		// After the refusal, the label returns to the idle pull text instead of staying on the
		// refreshing text.
		Boss.waitFor(() -> "下拉刷新".equals(header.getText().toString()));

		// The adapter's last position is the load-more footer, and its first child holds the
		// label.
		TextView more = (TextView) ((ViewGroup) Boss.row(list, list.getAdapter().getCount() - 1)).getChildAt(0);
		more.performClick();
		assertEquals("正在加载...", more.getText().toString());
		// The refusal's reason appears as a toast, and afterwards the footer label is back to its
		// idle text.
		Boss.toast("活动不存在");
		assertEquals("加载更多", more.getText().toString());
	}
}
