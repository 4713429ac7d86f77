/*
 * Tests SellerDetailActivity against a seller published through Boss, opening the page by
 * "sellerId" and waiting until the name loads. The main test checks the shown fields, toggles
 * following twice and compares with the server's follow list from followed(), then checks each
 * link by the intent it starts or the toast it shows. It ends as a visitor, who is refused the
 * follow. Two smaller tests cover the picture carousel stopping when the page is destroyed and a
 * missing seller whose links start nothing.
 */
package com.lorretro.app.ui;

import java.time.Duration;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import static org.robolectric.Shadows.shadowOf;
import static com.lorretro.app.Boss.session;
import static com.lorretro.app.Boss.text;
import static com.lorretro.app.ui.PlaceDetailActivityTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.BaseEntity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A seller's page: what it shows, follow and unfollow (a visitor is told to log in), the website,
 * call, share, its code, the map and the way there.
 */
@RunWith(RobolectricTestRunner.class)
public class SellerDetailActivityTest {

	static SellerDetailActivity open(int bid, String name) {
		SellerDetailActivity detail = Boss.start(SellerDetailActivity.class, new Intent().putExtra("sellerId", bid));
		// The fields load asynchronously, so the name appearing marks the page as filled.
		Boss.waitFor(() -> name.equals(text(detail, R.id.single_seller_name)));
		return detail;
	}

	static JSONArray followed() throws Exception {
		// The member's followed sellers from the server, queried with the current session, an
		// empty name, category 1 and page 1.
		return (JSONArray) Boss.data("biz/searchMyFocusBiz", "sessionId", session(), "name", "", "spcid", "1", "pageNo", "1");
	}

	@Test
	public void showsTheSellerFollowsOpensTheSiteCallsSharesShowsItsCodeTheMapAndTheWay() throws Exception {
		// The owner name is "o" plus the last eight digits of System.nanoTime(), a fresh name on
		// each run.
		String owner = Boss.register(Boss.newPhone(), "o" + System.nanoTime() % 100000000, "secret1");
		DGApplication app = DGApplication.getInstance();
		// Placed 0.02 degrees of latitude north of the app's position, about 2.2 km, which the
		// page shows as "2千米".
		int bid = Boss.publish("biz", owner, "体育用品店", app.latitude + 0.02, app.longitude);
		Boss.logIn();
		SellerDetailActivity detail = open(bid, "体育用品店");
		assertEquals("2千米", text(detail, R.id.single_seller_distance));
		assertEquals("地址：地址体育用品店", text(detail, R.id.single_seller_location));
		assertEquals("010-1234", text(detail, R.id.single_seller_phone));
		assertEquals("介绍体育用品店", text(detail, R.id.single_seller_introduction));
		assertEquals("关注", text(detail, R.id.single_seller_care));

		Boss.click(detail, R.id.single_seller_care);
		Boss.waitFor(() -> "取消关注".equals(text(detail, R.id.single_seller_care)));
		// After following, the server lists this seller first; after unfollowing, the list is
		// empty again.
		assertEquals(bid, followed().getJSONObject(0).getInt("bid"));
		Boss.click(detail, R.id.single_seller_care);
		Boss.waitFor(() -> "关注".equals(text(detail, R.id.single_seller_care)));
		assertEquals(0, followed().length());

		Boss.click(detail, R.id.single_seller_website);
		assertEquals("http://www.shop.example", Boss.nextStarted().getDataString());
		Boss.click(detail, R.id.single_seller_phone);
		assertEquals("tel:010-1234", Boss.nextStarted().getDataString());
		Boss.click(detail, R.id.button_share);
		// Sharing starts a chooser, so the shared text sits in the intent carried under
		// EXTRA_INTENT.
		String shared = Boss.nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("[示例商家][体育用品店]") && shared.endsWith(bid + ".html"));
		Boss.click(detail, R.id.single_info_orcode);
		assertTrue(popup().isShowing());
		Boss.click(detail, R.id.single_seller_location_map);
		Intent map = Boss.nextStarted();
		// The map screen gets tag -3 and the seller as a serializable BaseEntity.
		assertEquals(-3, map.getIntExtra("tag", 0));
		assertEquals(bid, ((BaseEntity) map.getSerializableExtra("detailEntity")).getId());
		Boss.click(detail, R.id.single_seller_findhere);
		// The way-there action needs the Baidu Maps client, and without it the page shows this
		// toast.
		assertEquals("未找到百度地图客户端", ShadowToast.getTextOfLatestToast());

		// Switches to a visitor and opens the page again.
		Boss.visit();
		Boss.click(open(bid, "体育用品店"), R.id.single_seller_care);
		assertEquals("游客禁止次操作,请先登录!", ShadowToast.getTextOfLatestToast());
	}

	/** Leaving the page stops its picture carousel. */
	@Test
	public void leavingStopsThePictureCarousel() throws Exception {
		Boss.logIn();
		DGApplication app = DGApplication.getInstance();
		// Two pictures, so the carousel has somewhere to move.
		int bid = Boss.publish("biz", session(), "两图商店", app.latitude, app.longitude, "picsrc", "/upload/biz/a.jpg,/upload/biz/b.jpg");
		ActivityController<SellerDetailActivity> page = Robolectric.buildActivity(SellerDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SellerDetailActivity.class).putExtra("sellerId", bid)).setup();
		Boss.waitFor(() -> "两图商店".equals(text(page.get(), R.id.single_seller_name)));
		// Destroyed straight after loading, then the main looper runs 3 seconds; the pager must
		// still show picture 0.
		page.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, ((ViewPager) page.get().findViewById(R.id.viewpager)).getCurrentItem());
	}

	/** The page of a seller that is gone: its links do nothing. */
	@Test
	public void aMissingSellerLinksNowhere() throws Exception {
		Boss.logIn();
		// 999999 is taken as an id with no seller.
		SellerDetailActivity detail = Boss.start(SellerDetailActivity.class, new Intent().putExtra("sellerId", 999999));
		// Gives the failed load time to finish before the links are clicked.
		Boss.idle(500);
		for (int id : new int[] { R.id.single_seller_findhere, R.id.single_seller_location_map, R.id.single_seller_phone,
				R.id.single_seller_care }) {
			Boss.click(detail, id);
		}
		// None of the four clicks may start an activity.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
