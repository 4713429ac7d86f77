/*
 * Drives ActivityDetailActivity through the Boss helpers. Each test creates users and an activity,
 * sets up enrolments or comments, logs in, and opens the page by its activityId extra. It then
 * checks the shown fields, the enrolment form, the intents each link starts, the comment board and
 * cleanup when the page is left. Several checks read the server afterwards with Boss.call or
 * Boss.data, to confirm what the page sent rather than only what it shows.
 */
package com.lorretro.app.ui;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import static org.junit.Assert.assertFalse;
import static com.lorretro.app.Boss.NEXT_YEAR;
import static com.lorretro.app.Boss.session;
import static com.lorretro.app.Boss.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * An activity's page: view, enrol, its links, and its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailActivityTest {
	/**
	 * The name field is empty until the detail reply has been applied. Waiting for it to fill
	 * keeps later assertions from racing the load.
	 */
	static ActivityDetailActivity open(int acid) {
		ActivityDetailActivity detail = Boss.start(ActivityDetailActivity.class, new Intent().putExtra("activityId", acid));
		Boss.waitFor(() -> text(detail, R.id.single_activity_name).length() > 0);
		return detail;
	}

	@Test
	public void viewAndEnrolWithTheAskedFields() throws Exception {
		// Taking nanoTime modulo 100000000 gives a name unlikely to clash with users from earlier
		// runs. Fields not passed are those Boss.publish supplies, which the next assertions read
		// back formatted.
		int acid = Boss.publish("activity", Boss.register(Boss.newPhone(), "p" + System.nanoTime() % 100000000, "secret1"),
				"周末篮球赛", 39.99, 116.35);
		Boss.logIn();
		ActivityDetailActivity detail = open(acid);
		assertEquals("周末篮球赛", text(detail, R.id.single_activity_name));
		assertEquals("人均花销：20元", text(detail, R.id.single_activity_per_spending));
		assertEquals("0人已经报名，需要人数：10", text(detail, R.id.single_activity_person_info));
		// The page shows the deadline zero-padded with seconds, whatever form it was published in.
		assertEquals(NEXT_YEAR + "-04-30 12:00:00", text(detail, R.id.single_activity_deadline));
		assertEquals("集合地点: 海淀公园", text(detail, R.id.single_activity_location));
		ViewPager pictures = detail.findViewById(R.id.viewpager);
		assertEquals(2, pictures.getAdapter().getCount());
		// The carousel has two pictures. Idling the main looper three seconds moves it from page 0
		// to page 1, so it advances on its own within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pictures.getCurrentItem());
		assertEquals("我要报名", text(detail, R.id.single_activity_join));

		// The first tap only opens the form and relabels the button; nothing is sent. The rows
		// that appear are the ones this activity's fields ask for.
		Boss.click(detail, R.id.single_activity_join);
		assertEquals("确认报名", text(detail, R.id.single_activity_join));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.single_activity_ll1).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.single_activity_ll4).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.single_activity_ll2).getVisibility());
		// The form is checked before any request: an empty name stops at a toast.
		Boss.click(detail, R.id.single_activity_join);
		assertEquals("请输入姓名!", ShadowToast.getTextOfLatestToast());

		Boss.type(detail, R.id.single_activity_username_edit, "张三");
		Boss.type(detail, R.id.single_activity_phone_edit, "13900001111");
		Boss.click(detail, R.id.single_activity_join);
		// On success the status text takes the button's place, and the button is hidden so it
		// cannot be tapped twice.
		Boss.waitFor(() -> text(detail, R.id.single_activity_enroll_result).equals("已报名(审核中)"));
		assertEquals(View.GONE, detail.findViewById(R.id.single_activity_join).getVisibility());
		// The server still reports ifIEnter 0 for this session while the enrolment shows as under
		// review.
		assertEquals(0, Boss.call("activity/getActivity", "acid", "" + acid, "sessionId", session()).getInt("ifIEnter"));
	}

	@Test
	public void aClosedOrFullActivityRefusesEnrolment() throws Exception {
		String other = Boss.register(Boss.newPhone(), "o" + System.nanoTime() % 100000000, "secret1");
		// The deadline year is NEXT_YEAR - 2, which is already past. The unpadded time shows the
		// server accepts it.
		int closed = Boss.publish("activity", other, "已截止的活动", 39.99, 116.35, "deadline", (NEXT_YEAR - 2) + "-1-1 9:0:00");
		// One place, verification on, and an all-zero signinfo, so the form asks for no fields.
		int full = Boss.publish("activity", other, "满员的活动", 39.99, 116.35, "limitnum", "1", "isverify", "1",
				"signinfo", "0,0,0,0,0,0,0,0");
		// The publisher takes the only place before the test user opens the page.
		Boss.call("activity/joinActivity", "sessionId", other, "acid", "" + full);
		Boss.logIn();
		ActivityDetailActivity detail = open(closed);
		// A past deadline replaces the join button with the closed status.
		assertEquals("报名已截止", text(detail, R.id.single_activity_enroll_result));
		assertEquals(View.GONE, detail.findViewById(R.id.single_activity_join).getVisibility());
		ActivityDetailActivity crowded = open(full);
		assertEquals("1人已经报名，需要人数：1", text(crowded, R.id.single_activity_person_info));
		Boss.click(crowded, R.id.single_activity_join);
		// With no fields asked, the first tap opens the form and the second sends. The server
		// refuses because the place is taken.
		Boss.click(crowded, R.id.single_activity_join);
		Boss.toast("报名人数已满");
		// The label stays on confirm after the refusal, so the user can try again.
		assertEquals("确认报名", text(crowded, R.id.single_activity_join));
	}

	@Test
	public void linksOpenTheEnrolledThePublisherTheMapAndShare() throws Exception {
		String publisher = "p" + System.nanoTime() % 100000000;
		int acid = Boss.publish("activity", Boss.register(Boss.newPhone(), publisher, "secret1"), "羽毛球夜场", 39.99, 116.35);
		Boss.logIn();
		ActivityDetailActivity detail = open(acid);

		// ifICreate is 0 because the viewer is not the publisher.
		Boss.click(detail, R.id.single_activity_person_info);
		Intent approval = Boss.nextStarted();
		assertEquals(ApprovalActivity.class.getName(), approval.getComponent().getClassName());
		assertEquals(acid, approval.getIntExtra("acid", 0));
		assertEquals("羽毛球夜场", approval.getStringExtra("name"));
		assertEquals(0, approval.getIntExtra("ifICreate", -1));

		Boss.click(detail, R.id.single_activity_pub_username);
		assertEquals(publisher, Boss.nextStarted().getStringExtra("name"));

		// The map screen gets tag -1. This extra is the only value asserted here.
		Boss.click(detail, R.id.single_activity_location_map);
		Intent map = Boss.nextStarted();
		assertEquals(MapLocationActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(-1, map.getIntExtra("tag", 0));

		// The navigation app this link looks for is not installed under Robolectric, so the page
		// shows its not-found toast.
		Boss.click(detail, R.id.single_activity_findhere);
		assertEquals("未找到百度地图客户端", ShadowToast.getTextOfLatestToast());

		Boss.click(detail, R.id.button_share);
		// Share starts a chooser. The text sits in the wrapped intent under EXTRA_INTENT, not on
		// the chooser itself.
		String shared = ((Intent) Boss.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("[疯兔活动][羽毛球夜场]") && shared.endsWith(acid + ".html"));

		Boss.click(detail, R.id.single_info_orcode);
		// The QR code appears in a popup, so the popup is read from the application shadow rather
		// than the activity.
		PopupWindow qr = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(qr.isShowing());
	}

	@Test
	public void commentWithEmojiLoadMoreAndReport() throws Exception {
		String other = Boss.register(Boss.newPhone(), "c" + System.nanoTime() % 100000000, "secret1");
		int acid = Boss.publish("activity", other, "乒乓球友谊赛", 39.99, 116.35);
		// Ten comments from another user fill exactly one page before the page is opened.
		for (int i = 1; i <= 10; i++) {
			Boss.call("activity/messageActivity", "sessionId", other, "acid", "" + acid, "message", "留言" + i);
		}
		String me = Boss.logIn();
		ActivityDetailActivity detail = open(acid);
		ListView comments = detail.findViewById(R.id.message_board_listview);
		// 11 rows: the first ten comments plus a last row holding the load-more button, which
		// getView(10) returns below.
		Boss.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 11);

		Boss.click(detail, R.id.message_board_send);
		assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
		// With mark 1 the app refuses to send and shows the guest toast. It is reset to 0 so the
		// later sends go through.
		DGApplication.getInstance().setMark(1);
		Boss.type(detail, R.id.message_board_content, "你好");
		Boss.click(detail, R.id.message_board_send);
		assertEquals("游客无法留言请先登录!", ShadowToast.getTextOfLatestToast());
		DGApplication.getInstance().setMark(0);
		// The limit is 300 characters: "你好" is two, leaving 298.
		assertEquals("还可以输入298字", text(detail, R.id.remain_text_count_textview));

		Boss.click(detail, R.id.message_board_expression);
		ViewPager pages = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.qqExpression_viewPager);
		// The pager is not laid out in a test, so page 0 is built with instantiateItem before its
		// grid can be clicked.
		View firstPage = (View) pages.getAdapter().instantiateItem(pages, 0);
		((GridView) firstPage.findViewById(R.id.qqExpression_gridView)).performItemClick(null, 0, 0);
		assertEquals("你好f000", text(detail, R.id.message_board_content));
		Boss.click(detail, R.id.message_board_send);
		// After a send the list reloads the newest page. It stays at 11 rows, and the box is
		// cleared.
		Boss.waitFor(() -> comments.getAdapter().getCount() == 11 && text(detail, R.id.message_board_content).isEmpty());
		JSONArray stored = (JSONArray) Boss.data("activity/getActivityComment", "acid", "" + acid, "pageNo", "1");
		// The server stores the typed code f000 as a bracketed name, and the newest comment comes
		// first.
		assertEquals("你好[焦虑]", stored.getJSONObject(0).getString("comment"));

		View more = comments.getAdapter().getView(10, null, comments);
		more.findViewById(R.id.loadMore_button).performClick();
		// 12 rows: all eleven comments plus the load-more row.
		Boss.waitFor(() -> comments.getAdapter().getCount() == 12);

		// Row 0 is now the test user's own comment, so its icon opens that user's profile.
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_icon_imageview).performClick();
		assertEquals(me, Boss.nextStarted().getStringExtra("name"));
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_report_textview).performClick();
		Intent report = Boss.nextStarted();
		assertEquals(stored.getJSONObject(0).getInt("acid") + "", report.getStringExtra("actionid"));
		// The report intent only names the screen. It is started by hand so its form can be used.
		TheMessageReport reportScreen = Boss.start(TheMessageReport.class, report);
		Boss.type(reportScreen, R.id.jubao_text, "广告");
		Boss.click(reportScreen, R.id.start_jubao);
		// The report screen closes itself once the server accepts the report.
		Boss.waitFor(reportScreen::isFinishing);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
	}

	/** Leaving the page stops its picture carousel. */
	@Test
	public void leavingStopsThePictureCarousel() throws Exception {
		Boss.logIn();
		int acid = Boss.publish("activity", session(), "轮播活动", 39.99, 116.35);
		// Built with a controller rather than Boss.start so the test can drive pause, stop and
		// destroy itself.
		ActivityController<ActivityDetailActivity> page = Robolectric.buildActivity(ActivityDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class).putExtra("activityId", acid)).setup();
		Boss.waitFor(() -> text(page.get(), R.id.single_activity_name).length() > 0);
		page.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The same three-second idle that advances a live carousel leaves this one on page 0 after
		// destroy, so its timer was stopped.
		assertEquals(0, ((ViewPager) page.get().findViewById(R.id.viewpager)).getCurrentItem());
	}

	/** The page of an activity that is gone drops its loading dialog, and its links do nothing. */
	@Test
	public void aMissingActivityDropsTheDialogAndItsLinksDoNothing() throws Exception {
		Boss.logIn();
		// 999999 is taken to be an id no activity has.
		ActivityDetailActivity detail = Boss.start(ActivityDetailActivity.class, new Intent().putExtra("activityId", 999999));
		Boss.toast("活动不存在");
		// The loading dialog is dismissed on the error path too, not only after a successful load.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Boss.click(detail, R.id.single_activity_findhere);
		Boss.click(detail, R.id.single_activity_location_map);
		Boss.click(detail, R.id.single_activity_person_info);
		Boss.click(detail, R.id.single_activity_join);
		// With no activity loaded, the map, person-count and join taps start nothing.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Emoji in comments show once each, as their pictures, also one character before the end. */
	@Test
	public void commentEmojiShowOnceAsPictures() throws Exception {
		String other = Boss.register(Boss.newPhone(), "e" + System.nanoTime() % 100000000, "secret1");
		int acid = Boss.publish("activity", other, "羽毛球赛", 39.99, 116.35);
		// The emoji is followed by one more character, which covers one not at the very end.
		Boss.call("activity/messageActivity", "sessionId", other, "acid", "" + acid, "message", "好[哭]!");
		Boss.logIn();
		ActivityDetailActivity detail = open(acid);
		ListView comments = detail.findViewById(R.id.message_board_listview);
		Boss.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
		// The own comment uses a typed code, which the server turns into a bracketed name.
		Boss.type(detail, R.id.message_board_content, "好f077");
		Boss.click(detail, R.id.message_board_send);
		// Three rows: the two comments plus the load-more row.
		Boss.waitFor(() -> comments.getAdapter().getCount() == 3);
		for (int i = 0; i < 2; i++) {
			TextView shown = comments.getAdapter().getView(i, null, comments).findViewById(R.id.comment_msg_content_textview);
			assertEquals(i == 0 ? "好[气愤]" : "好[哭]!", shown.getText().toString());
			// Exactly one ImageSpan per comment, so each emoji is drawn once.
			assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
		}
	}
}
