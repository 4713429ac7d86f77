/*
 * Exercises a place's detail page against the backend through Boss. Before each test, arrange()
 * registers an owner and publishes the place 0.001 degrees north of a point from Boss.somewhere().
 * Each test then logs a viewer in and opens the page by placeId, except the last, which opens the
 * people-around screen directly. The tests check the shown fields and follow state, which is
 * confirmed by querying the viewer's followed places. They also cover the intents started for
 * dialling, sharing and the map, the people-around screen, paged comments and reports, the
 * carousel after destroy, and a place that does not exist. away() runs after each test.
 */
package com.lorretro.app.ui;

import java.time.Duration;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import static com.lorretro.app.Boss.session;
import static com.lorretro.app.Boss.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.BaseEntity;
import com.lorretro.app.widget.DGMapFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A place's page: what it shows, follow and unfollow, call, share, its code, the map, the way
 * there, the people around it, and its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailActivityTest {
	/**
	 * lat and lng come from arrange(), as index 0 and index 1 of Boss.somewhere().
	 */
	double lat, lng;
	/**
	 * The owner is what register returns. It is passed where a session is expected, as publish and
	 * messagePlace show.
	 */
	String owner;
	int pid;

	@Before
	public void arrange() throws Exception {
		double[] at = Boss.somewhere();
		lat = at[0];
		lng = at[1];
		// The nanoTime value modulo 100000000 gives a suffix of up to eight digits, so each run
		// registers a fresh name.
		owner = Boss.register(Boss.newPhone(), "o" + System.nanoTime() % 100000000, "secret1");
		// 0.001 degrees of latitude is about 111 m, which is the distance the page shows.
		pid = Boss.publish("place", owner, "球场", lat + 0.001, lng);
	}

	@After
	public void away() {
		Boss.away();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	PlaceDetailActivity open() {
		PlaceDetailActivity detail = Boss.start(PlaceDetailActivity.class, new Intent().putExtra("placeId", pid));
		// The page loads asynchronously, so wait until the name is shown before reading any field.
		Boss.waitFor(() -> "球场".equals(text(detail, R.id.single_place_name)));
		return detail;
	}

	/**
	 * Lists the viewer's followed places near lat and lng, first page. It shows whether a follow
	 * reached the backend.
	 */
	JSONArray followed() throws Exception {
		return (JSONArray) Boss.data("place/searchMyFocusPlace", "sessionId", session(), "name", "", "spcid", "1",
				"pageNo", "1", "latitude", "" + lat, "longitude", "" + lng);
	}

	@Test
	public void showsThePlaceFollowsCallsSharesShowsItsCodeTheMapAndTheWay() throws Exception {
		Boss.logIn();
		PlaceDetailActivity detail = open();
		assertEquals("111米", text(detail, R.id.single_place_distance));
		assertEquals("可容纳11-20人", text(detail, R.id.single_place_contain_persion));
		assertEquals("周围0人", text(detail, R.id.single_place_around_persion));
		assertEquals("地址：地址球场", text(detail, R.id.single_place_location));
		assertEquals("010-1234", text(detail, R.id.single_place_phone));
		assertEquals("介绍球场", text(detail, R.id.single_place_introduce));

		Boss.click(detail, R.id.single_place_care_textview);
		// The label flips only after the backend replies, so wait for it before querying.
		Boss.waitFor(() -> "取消关注".equals(text(detail, R.id.single_place_care_textview)));
		assertEquals(pid, followed().getJSONObject(0).getInt("pid"));
		Boss.click(detail, R.id.single_place_care_textview);
		Boss.waitFor(() -> "关注".equals(text(detail, R.id.single_place_care_textview)));
		assertEquals(0, followed().length());

		Boss.click(detail, R.id.single_place_phone);
		Intent dial = Boss.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-1234", dial.getDataString());
		Boss.click(detail, R.id.button_share);
		// Sharing starts a chooser; the shared text sits in the intent wrapped in its
		// EXTRA_INTENT.
		String shared = Boss.nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("[疯兔场所][球场]") && shared.endsWith(pid + ".html"));
		Boss.click(detail, R.id.single_info_orcode);
		assertTrue(popup().isShowing());
		assertTrue(((ImageView) popup().getContentView().findViewById(R.id.orcode_dialog)).getDrawable() != null);
		Boss.click(detail, R.id.single_place_location_map);
		Intent map = Boss.nextStarted();
		assertEquals(-2, map.getIntExtra("tag", 0));
		assertEquals(pid, ((BaseEntity) map.getSerializableExtra("detailEntity")).getId());
		Boss.click(detail, R.id.single_place_findhere);
		// No Baidu Maps client is installed under Robolectric, so the way-there button can only
		// show a toast.
		assertEquals("未找到百度地图客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listsAndMapsThePeopleAroundAndOpensOne() throws Exception {
		String other = "p" + System.nanoTime() % 100000000;
		// One registered player stands 0.001 degrees north, and a visitor session reports a spot
		// 0.0015 degrees north. That makes two people around.
		Boss.player(other, lat + 0.001, lng);
		String guest = Boss.call("user/visitorlogin", "deviceType", "0", "sessionid", "", "spcid", "0").getString("sessionid");
		Boss.call("user/reportpoi", "sessionid", guest, "latitude", "" + (lat + 0.0015), "longitude", "" + lng);
		Boss.logIn();
		PlaceDetailActivity detail = open();
		assertEquals("周围2人", text(detail, R.id.single_place_around_persion));
		Boss.click(detail, R.id.single_place_around_persion);
		Intent intent = Boss.nextStarted();
		assertEquals("球场", intent.getStringExtra("placeName"));
		assertEquals(2, intent.getIntExtra("userNum", 0));

		AroundActivity around = Boss.start(AroundActivity.class, intent);
		ListView list = (ListView) around.findViewById(R.id.main_listview);
		// The adapter has four rows for these two people; rows 1 and 2 are the player and the
		// visitor.
		Boss.waitFor(() -> list.getAdapter().getCount() == 4);
		Boss.clickRow(list, 1);
		Intent page = Boss.nextStarted();
		assertEquals(FriendDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(other, page.getStringExtra("name"));
		Boss.clickRow(list, 2);
		// A visitor has no page to open, so tapping that row only shows a toast.
		assertEquals("当前选择对象无法查看", ShadowToast.getTextOfLatestToast());

		around.findViewById(R.id.main_secheader_map).performClick();
		// Lets the fragment switch to the map complete before it is inspected.
		Boss.idle(0);
		// Map mode stores the place id in the application singleton, and going back to the list
		// resets it to 0.
		assertEquals(pid, DGApplication.getInstance().getPlaceId());
		assertTrue(around.getSupportFragmentManager().findFragmentById(R.id.around_container) instanceof DGMapFragment);
		around.findViewById(R.id.main_secheader_list).performClick();
		assertEquals(0, DGApplication.getInstance().getPlaceId());
	}

	@Test
	public void loadsMoreWritesAndReportsComments() throws Exception {
		// Eleven comments make one full first page plus one more. The first page is 10 comments
		// plus a load-more row, 11 rows in all. Loading more adds the oldest comment, "留言0", at
		// row 10, for 12 rows.
		for (int i = 0; i < 11; i++) {
			Boss.call("place/messagePlace", "sessionId", owner, "message", "留言" + i, "pid", "" + pid, "status", "0");
		}
		Boss.logIn();
		PlaceDetailActivity detail = open();
		ListView comments = (ListView) detail.findViewById(R.id.message_board_listview);
		Boss.waitFor(() -> comments.getCount() == 11);
		Boss.row(comments, 10).findViewById(R.id.loadMore_button).performClick();
		Boss.waitFor(() -> comments.getCount() == 12);
		assertEquals("留言0", text(Boss.row(comments, 10), R.id.comment_msg_content_textview));

		Boss.click(detail, R.id.message_board_send);
		assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
		Boss.type(detail, R.id.message_board_content, "好地方");
		Boss.click(detail, R.id.message_board_send);
		// After sending, the list reloads its first page: 10 comments and the load-more row, with
		// the new comment at row 0.
		Boss.waitFor(() -> comments.getCount() == 11 && "好地方".equals(text(Boss.row(comments, 0), R.id.comment_msg_content_textview)));
		assertEquals("", text(detail, R.id.message_board_content));

		Boss.row(comments, 1).findViewById(R.id.comment_report_textview).performClick();
		TheMessageReport report = Boss.start(TheMessageReport.class, Boss.nextStarted());
		Boss.type(report, R.id.jubao_text, "广告");
		Boss.click(report, R.id.start_jubao);
		// The report screen finishes only when the backend accepts the report.
		Boss.waitFor(report::isFinishing);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
	}

	/** Leaving the page stops its picture carousel. */
	@Test
	public void leavingStopsThePictureCarousel() throws Exception {
		Boss.logIn();
		// Two pictures give the carousel something to advance to.
		int two = Boss.publish("place", owner, "两图球场", lat, lng, "picsrc", "/upload/place/a.jpg,/upload/place/b.jpg");
		ActivityController<PlaceDetailActivity> page = Robolectric.buildActivity(PlaceDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlaceDetailActivity.class).putExtra("placeId", two)).setup();
		Boss.waitFor(() -> "两图球场".equals(text(page.get(), R.id.single_place_name)));
		page.pause().stop().destroy();
		// Three seconds of looper time pass after destroy. If the carousel's timer were still
		// posting, the current item would move off 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, ((ViewPager) page.get().findViewById(R.id.viewpager)).getCurrentItem());
	}

	/** The page of a place that is gone: its links do nothing. */
	@Test
	public void aMissingPlaceLinksNowhere() throws Exception {
		Boss.logIn();
		// Id 999999 stands for a place the backend does not have.
		PlaceDetailActivity detail = Boss.start(PlaceDetailActivity.class, new Intent().putExtra("placeId", 999999));
		Boss.idle(500);
		// The loading dialog must be dismissed even though the load failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		for (int id : new int[] { R.id.single_place_findhere, R.id.single_place_around_persion, R.id.single_place_location_map,
				R.id.single_place_phone, R.id.single_place_care_textview }) {
			Boss.click(detail, id);
		}
		// None of the five clicks may start an activity.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A load-more of the people around that the backend refuses (the place is gone) ends and says why. */
	@Test
	public void aRefusedLoadMoreOfThePeopleAroundSaysWhy() throws Exception {
		// No one is logged in, and the pid names a missing place.
		AroundActivity around = Boss.start(AroundActivity.class, new Intent().putExtra("pid", 999999));
		ListView list = (ListView) around.findViewById(R.id.main_listview);
		// The last row is the load-more footer, and its first child is the text view that can be
		// clicked.
		TextView more = (TextView) ((ViewGroup) Boss.row(list, list.getAdapter().getCount() - 1)).getChildAt(0);
		more.performClick();
		Boss.toast("场所不存在");
		// After the refusal, the footer goes back to its idle text instead of staying in a loading
		// state.
		assertEquals("加载更多", more.getText().toString());
	}
}
