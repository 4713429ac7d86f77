/*
 * Tests the photo wall: the avatar change, and adding, replacing and deleting photos, each
 * followed by the backend and profile state they should leave. It also opens the large-photo
 * pager. Tiles are tapped through tap(), which builds a fresh tile view from the adapter and
 * clicks its image, because the click listener is on the ItemImage child and not on grid item
 * clicks. page() measures the profile's pager so that it creates its first page before the test
 * reads it. The picture choice and crop reuse pickAndCrop and popupClick from
 * PersonalDataActivityTest.
 */
package com.lorretro.app.ui.user;

import static com.lorretro.app.Boss.profile;
import static com.lorretro.app.Boss.session;
import static com.lorretro.app.ui.user.PersonalDataActivityTest.pickAndCrop;
import static com.lorretro.app.ui.user.PersonalDataActivityTest.popupClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.UserPhotoInfo;
import com.lorretro.app.photoview.PhotoView;
import com.lorretro.app.ui.ViewPagerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 照片墙: avatar, add, replace and delete photos; the profile shows them after; the photos large in the pager. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoPhotoWallActivityTest {

	/** Taps the tile at this place of a photo grid. */
	static void tap(AdapterView<?> grid, int position) {
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.ItemImage).performClick();
	}

	static UserPhotoInfo photo(AdapterView<?> grid, int position) {
		return (UserPhotoInfo) grid.getAdapter().getItem(position);
	}

	/** The first page of the profile's photo pager. */
	static GridView page(UserInfoActivity info) {
		ViewPager pager = (ViewPager) info.findViewById(R.id.user_info_viewpager);
		// A ViewPager makes its page views when measured, so without this measure of 480 by 480
		// pixels getChildAt(0) would find no page.
		int exactly = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
		pager.measure(exactly, exactly);
		return (GridView) pager.getChildAt(0);
	}

	@Test
	public void avatarAndPhotosChangeThenShowOnTheProfile() throws Exception {
		Boss.logIn();
		UserInfoActivity info = UserInfoActivityTest.reopen();
		// For a new member, the first tile of the profile's photo page opens the wall.
		tap(page(info), 0);
		UserInfoPhotoWallActivity wall = Boss.start(UserInfoPhotoWallActivity.class, Boss.nextStarted());
		GridView grid = (GridView) wall.findViewById(R.id.user_info_photo_wall_grid);

		Boss.click(wall, R.id.user_info_photo_wall_head);
		popupClick(R.id.bt_paizhao);
		pickAndCrop(wall);
		// The avatar upload finishes in the background, so the test waits for the app's user to
		// get a picture path. That path must match the backend profile's picsrc.
		Boss.waitFor(() -> !DGApplication.getInstance().getUserEntity().getPicsrc().isEmpty());
		assertEquals(DGApplication.getInstance().getUserEntity().getPicsrc(), profile().getString("picsrc"));

		// Each round taps the tile at place n-1, which is the add tile after n-1 photos. The grid
		// then holds n photos plus the add tile, so n + 1 tiles: for example 4 after the third
		// round.
		for (int n = 1; n <= 3; n++) {
			tap(grid, n - 1);
			popupClick(R.id.bt_bendi);
			pickAndCrop(wall);
			int count = n + 1;
			Boss.waitFor(() -> grid.getCount() == count);
		}
		// Upids are saved now so that order and identity can be checked after the replace and
		// delete.
		long first = photo(grid, 0).getUpid(), third = photo(grid, 2).getUpid();
		String old = photo(grid, 0).getUrl();
		tap(grid, 0);
		popupClick(R.id.update_photo);
		pickAndCrop(wall);
		// Replacing keeps the tile in place but must change its URL; the backend later keeps the
		// first upid with the new URL.
		Boss.waitFor(() -> !old.equals(photo(grid, 0).getUrl()));
		tap(grid, 1);
		popupClick(R.id.delete_photo);
		// Deleting the second photo leaves two photos and the add tile. The add tile now sits at
		// place 2 and has upid 0.
		Boss.waitFor(() -> grid.getCount() == 3);
		assertEquals(0, photo(grid, 2).getUpid());

		JSONArray photos = Boss.call("user/getprofile", "sessionid", session()).getJSONArray("userphotos");
		assertEquals(2, photos.length());
		assertEquals(first, photos.getJSONObject(0).getLong("upid"));
		assertEquals(photo(grid, 0).getUrl(), photos.getJSONObject(0).getString("url"));
		assertNotEquals(old, photos.getJSONObject(0).getString("url"));
		assertEquals(third, photos.getJSONObject(1).getLong("upid"));
		// The reopened profile shows three tiles, with the third photo at place 1 and served under
		// /upload/photo/. Tapping a photo there pops it up large.
		GridView shown = page(UserInfoActivityTest.reopen());
		assertEquals(3, shown.getCount());
		assertEquals(third, photo(shown, 1).getUpid());
		assertTrue(photo(shown, 0).getUrl().startsWith("/upload/photo/"));
		tap(shown, 0);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void photosSwipeLargeInThePager() throws Exception {
		Boss.logIn();
		tap(page(UserInfoActivityTest.reopen()), 0);
		UserInfoPhotoWallActivity wall = Boss.start(UserInfoPhotoWallActivity.class, Boss.nextStarted());
		GridView grid = (GridView) wall.findViewById(R.id.user_info_photo_wall_grid);
		for (int n = 1; n <= 2; n++) {
			tap(grid, n - 1);
			popupClick(R.id.bt_bendi);
			pickAndCrop(wall);
			int count = n + 1;
			Boss.waitFor(() -> grid.getCount() == count);
		}
		GridView shown = page(UserInfoActivityTest.reopen());
		ArrayList<UserPhotoInfo> list = new ArrayList<UserPhotoInfo>();
		list.add(photo(shown, 0));
		list.add(photo(shown, 1));
		// The pager is started directly with two photos and position 1, in the extras the screen
		// reads. Its view is the first child of the content frame.
		ViewPagerActivity photos = Boss.start(ViewPagerActivity.class,
				new Intent().putParcelableArrayListExtra("list", list).putExtra("position", 1));
		ViewPager pager = (ViewPager) ((ViewGroup) photos.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// A loading dialog shows while pictures load. The test waits until it is hidden and both
		// pages have drawables, so that going back to page 0 needs no new load and must not show
		// the dialog again.
		Boss.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Boss.waitFor(() -> ((PhotoView) pager.getChildAt(0)).getDrawable() != null
				&& ((PhotoView) pager.getChildAt(1)).getDrawable() != null);
		pager.setCurrentItem(0);
		assertEquals(0, pager.getCurrentItem());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
