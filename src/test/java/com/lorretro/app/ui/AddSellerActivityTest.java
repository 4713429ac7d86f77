/*
 * Runs the seller publish screen through the helpers shared with the place test. It checks the
 * validation toasts in field order, then a map pick, a cropped picture and the closing dialog. It
 * then reads the stored seller back from the backend. The second test edits a seller from the
 * records list and checks its other fields are kept. It also checks that a seller saved with an
 * empty picture path opens with only the add tile and is refused on publish.
 */
package com.lorretro.app.ui;

import static com.lorretro.app.Boss.session;
import static com.lorretro.app.Boss.text;
import static com.lorretro.app.ui.AddPlaceActivityTest.done;
import static com.lorretro.app.ui.AddPlaceActivityTest.fromMain;
import static com.lorretro.app.ui.AddPlaceActivityTest.pick;
import static com.lorretro.app.ui.AddPlaceActivityTest.picture;
import static com.lorretro.app.ui.AddPlaceActivityTest.publishSays;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Publishing a seller from the main screen's add button, with its checks, position and picture;
 * editing one from the publish records, also one without pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSellerActivityTest {

	@Test
	public void publishesASellerAfterItsChecksWithAPositionAndAPicture() throws Exception {
		Boss.logIn();
		AddSellerActivity add = fromMain(AddSellerActivity.class, R.id.main_footbar_seller);
		publishSays(add, R.id.add_seller_publish, "请输入商家名称!");
		Boss.type(add, R.id.add_seller_title_edit, "新店");
		publishSays(add, R.id.add_seller_publish, "请输入商家地址!");
		Boss.type(add, R.id.add_seller_location_edit, "海淀路2号");
		// The area code and the number are both typed before the next check. They are stored
		// joined by a hyphen, so "010" and "62345678" become "010-62345678".
		publishSays(add, R.id.add_seller_publish, "请输入电话号码!");
		Boss.type(add, R.id.add_seller_phone_area_edit, "010");
		Boss.type(add, R.id.add_seller_phone_edit, "62345678");
		publishSays(add, R.id.add_seller_publish, "请定位商家坐标!");
		pick(add, R.id.add_seller_coordinate, 39.91, 116.31);
		publishSays(add, R.id.add_seller_publish, "请输入商家介绍!");
		Boss.type(add, R.id.add_seller_description_edit, "球鞋球拍");
		publishSays(add, R.id.add_seller_publish, "请添加商家图片!");
		picture(add);
		// Only the bare scheme is typed here. The assertion below expects the stored website to be
		// a full address, not this prefix.
		Boss.type(add, R.id.add_seller_website_edit, "http://");
		Boss.click(add, R.id.add_seller_publish);

		// The detail intent's sellerId extra is the new record's id, which the backend query takes
		// as bid.
		int bid = done(add, "您的商家发布成功，请等待系统审核。", SellerDetailActivity.class).getIntExtra("sellerId", 0);
		JSONObject seller = Boss.call("biz/getBiz", "bid", "" + bid);
		assertEquals("新店", seller.getString("name"));
		assertEquals("010-62345678", seller.getString("phone"));
		assertEquals("http://www.shop.example", seller.getString("website"));
		assertEquals(39.91, seller.getDouble("latitude"), 0);
		assertEquals(true, seller.getString("picsrc").matches("/upload/biz/\\w+\\.\\w+"));
	}

	@Test
	public void editsMySellersFromMyRecordsAlsoOneWithoutPictures() throws Exception {
		Boss.logIn();
		Boss.publish("biz", session(), "空店", 39.9, 116.3, "picsrc", "");
		// As in the place test, row 0 is this later record and row 1 is the one with an empty
		// picture path.
		int bid = Boss.publish("biz", session(), "旧店", 39.9, 116.3);
		MyrRecord records = Boss.start(MyrRecord.class, new Intent());
		ListView list = (ListView) records.findViewById(R.id.jilu_list);
		Boss.waitFor(() -> list.getCount() == 2);
		assertEquals("网址: http://www.shop.example", text(Boss.row(list, 0), R.id.myrecor_4));

		Boss.row(list, 0).findViewById(R.id.fufe_action).performClick();
		AddSellerActivity edit = Boss.start(AddSellerActivity.class, Boss.nextStarted());
		Boss.waitFor(() -> "旧店".equals(text(edit, R.id.add_seller_title_edit)));
		Boss.waitFor(() -> ((GridView) edit.findViewById(R.id.add_list_image_GridView)).getCount() == 2);
		Boss.type(edit, R.id.add_seller_title_edit, "新店名");
		Boss.click(edit, R.id.add_seller_publish);
		assertEquals(bid, done(edit, "您的商家修改成功，请等待系统审核。", SellerDetailActivity.class).getIntExtra("sellerId", 0));
		assertEquals("新店名", Boss.call("biz/getBiz", "bid", "" + bid).getString("name"));
		// Renaming must leave the other fields alone, which is checked here on the website.
		assertEquals("http://www.shop.example", Boss.call("biz/getBiz", "bid", "" + bid).getString("website"));

		Boss.row(list, 1).findViewById(R.id.fufe_action).performClick();
		AddSellerActivity bare = Boss.start(AddSellerActivity.class, Boss.nextStarted());
		Boss.waitFor(() -> "空店".equals(text(bare, R.id.add_seller_title_edit)));
		// A seller without pictures leaves no loading dialog showing and only the add tile in the
		// grid.
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, ((GridView) bare.findViewById(R.id.add_list_image_GridView)).getCount());
		publishSays(bare, R.id.add_seller_publish, "请添加商家图片!");
	}
}
