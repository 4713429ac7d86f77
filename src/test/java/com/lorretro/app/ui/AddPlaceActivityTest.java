/*
 * Drives the place publish screen end to end and reads the stored record back through the backend.
 * Static helpers open the add screen from a main-screen tab, assert one validation toast per
 * publish press, pick a position on the map screen, add a gallery picture through the crop screen,
 * and confirm the closing dialog. Each helper takes the screen just started from Boss.nextStarted,
 * so helpers must run in the order their screens open. The helpers are package-visible because the
 * seller test reuses them. The second test opens records from the list for editing, including one
 * saved with an empty picture path.
 */
package com.lorretro.app.ui;

import static com.lorretro.app.Boss.session;
import static com.lorretro.app.Boss.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.lorretro.app.Boss;
import com.lorretro.app.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Publishing a place from the main screen's add button, with its checks, a position picked on the
 * map and an uploaded picture; editing one from the publish records, also one without pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class AddPlaceActivityTest {

	/** The add screen the main screen's add button opens on the given tab. */
	static <T extends Activity> T fromMain(Class<T> screen, int footbar) {
		MainActivity main = Boss.start(MainActivity.class, new Intent());
		// The tab must be chosen first, because the header add button opens the publish screen of
		// the current tab (MainActivityTest checks this mapping).
		main.findViewById(footbar).performClick();
		Boss.idle(0);
		Boss.click(main, R.id.header_add);
		// The intent the add button started is run as a real instance of the requested screen, so
		// the screen gets the extras the main screen put on it.
		return Boss.start(screen, Boss.nextStarted());
	}

	static void publishSays(Activity add, int publish, String toast) {
		Boss.click(add, publish);
		// Only the latest toast is compared, so each call checks the one message that this press
		// of the publish button produced.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Picks lat, lng on the map screen the coordinate button opens: a tap on the map, then on its mark. */
	static void pick(Activity add, int coordinate, double lat, double lng) {
		Boss.click(add, coordinate);
		// The request is kept so that the map screen's result can be delivered back against the
		// same request.
		Intent request = Boss.nextStarted();
		MapLocationActivity map = Boss.start(MapLocationActivity.class, request);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.loaction_baidu_map)).getMap();
		baidu.clickMap(new LatLng(lat, lng));
		// The last overlay is the marker the tap just placed. Tapping that marker is what ends the
		// map screen with a result.
		baidu.clickMarker((Marker) baidu.getOverlays().get(baidu.getOverlays().size() - 1));
		// Robolectric does not pass results between activities on its own, so the map screen's
		// result code and intent are handed to the add screen here.
		shadowOf(add).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
	}

	/** Adds a picture: a small image file from the gallery, cropped, then uploaded. */
	static void picture(Activity add) throws Exception {
		GridView grid = (GridView) add.findViewById(R.id.add_list_image_GridView);
		// The grid's last tile is the add-picture tile, so a click at tiles - 1 opens the gallery.
		// A grid with no pictures has one tile, so the click is at position 0.
		int tiles = grid.getCount();
		grid.performItemClick(null, tiles - 1, tiles - 1);
		Intent gallery = Boss.nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		// A real 40x30 RGB PNG is written to the cache directory, so the screen has an actual
		// image file to decode and crop.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent cropping = Boss.nextStarted();
		CropImageActivity crop = Boss.start(CropImageActivity.class, cropping);
		Boss.click(crop, R.id.gl_modify_avatar_save);
		// The crop screen's result is handed back by hand after its save button, as with the map
		// pick.
		shadowOf(add).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// The upload finishes later, so the test waits until the grid grows by one tile, for
		// example from 1 to 2 after the first picture.
		Boss.waitFor(() -> grid.getCount() == tiles + 1);
	}

	/** Checks the text of the dialog that tells of the publishing and taps it; returns the detail screen it opens. */
	static Intent done(Activity add, String told, Class<?> detail) {
		// The dialog appears only after the publish call returns. The wait requires it to exist,
		// be showing and have its text view before the text is read.
		Boss.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(told, ((TextView) dialog.findViewById(R.id.tv)).getText().toString());
		// Tapping the dialog's button must finish the add screen and start the detail screen. The
		// returned intent carries the id of the new or edited record.
		assertTrue(dialog.findViewById(R.id.sso_dialog).performClick());
		assertTrue(add.isFinishing());
		Intent next = Boss.nextStarted();
		assertEquals(detail.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void publishesAPlaceAfterItsChecksWithAPositionAndAPicture() throws Exception {
		Boss.logIn();
		AddPlaceActivity add = fromMain(AddPlaceActivity.class, R.id.main_footbar_place);
		// Each press with the next field still empty must give that field's toast. The order of
		// these checks follows the order in which the screen validates its fields.
		publishSays(add, R.id.add_place_publish, "请输入场所名称!");
		Boss.type(add, R.id.add_place_title_edit, "新球场");
		publishSays(add, R.id.add_place_publish, "请输入场所地址!");
		Boss.type(add, R.id.add_place_location_edit, "海淀路1号");
		publishSays(add, R.id.add_place_publish, "请定位场所坐标!");
		pick(add, R.id.add_place_coordinate, 39.9, 116.3);
		// After a pick, the coordinate button shows its relabel text followed by lat,lng as Java
		// prints doubles.
		assertEquals("重新定位   39.9,116.3", text(add, R.id.add_place_coordinate));
		publishSays(add, R.id.add_place_publish, "请输入手机号码!");
		Boss.type(add, R.id.add_place_phone, "13900000000");
		publishSays(add, R.id.add_place_publish, "请输入场所介绍!");
		Boss.type(add, R.id.add_place_introduction, "灯光球场");
		publishSays(add, R.id.add_place_publish, "请添加场所图片!");
		picture(add);
		// Choosing the 30 capacity radio is stored as the range "21-30", as asserted below.
		add.findViewById(R.id.add_place_contain_persion_30).performClick();
		Boss.click(add, R.id.add_place_publish);

		int pid = done(add, "您的场所发布成功，请等待系统审核。", PlaceDetailActivity.class).getIntExtra("placeId", 0);
		JSONObject place = Boss.call("place/getPlace", "pid", "" + pid);
		assertEquals("新球场", place.getString("name"));
		assertEquals("21-30", place.getString("capacity"));
		assertEquals(39.9, place.getDouble("latitude"), 0);
		// The message argument prints the actual path on failure. The pattern expects one
		// word-character file name with an extension under /upload/place/.
		assertTrue(place.getString("picsrc"), place.getString("picsrc").matches("/upload/place/\\w+\\.\\w+"));
	}

	@Test
	public void editsMyPlacesFromMyRecordsAlsoOneWithoutPictures() throws Exception {
		Boss.logIn();
		// The first record has an empty picsrc and the second uses Boss.publish's defaults. In the
		// list, row 0 is the later record (id pid) and row 1 is the one without pictures.
		Boss.publish("place", session(), "空场", 39.9, 116.3, "picsrc", "");
		int pid = Boss.publish("place", session(), "旧名", 39.9, 116.3);
		MyrRecord records = Boss.start(MyrRecord.class, new Intent());
		ListView list = (ListView) records.findViewById(R.id.jilu_list);
		Boss.waitFor(() -> list.getCount() == 2);
		assertEquals("场所电话: 010-1234", text(Boss.row(list, 0), R.id.myrecor_2));
		assertEquals("审核状态: 未审核", text(Boss.row(list, 0), R.id.myrecor_9));

		Boss.row(list, 0).findViewById(R.id.fufe_action).performClick();
		// The intent from the row's action button opens the add screen in edit mode. It loads the
		// record and relabels the publish button.
		AddPlaceActivity edit = Boss.start(AddPlaceActivity.class, Boss.nextStarted());
		Boss.waitFor(() -> "旧名".equals(text(edit, R.id.add_place_title_edit)));
		assertEquals("修改", text(edit, R.id.add_place_publish));
		assertTrue(((RadioButton) edit.findViewById(R.id.add_place_contain_persion_20)).isChecked());
		// Two tiles mean one loaded picture plus the add tile.
		Boss.waitFor(() -> ((GridView) edit.findViewById(R.id.add_list_image_GridView)).getCount() == 2);
		Boss.type(edit, R.id.add_place_title_edit, "新名");
		Boss.click(edit, R.id.add_place_publish);
		// Editing keeps the id: the detail intent's placeId equals the id published earlier.
		assertEquals(pid, done(edit, "您的场所修改成功，请等待系统审核。", PlaceDetailActivity.class).getIntExtra("placeId", 0));
		assertEquals("新名", Boss.call("place/getPlace", "pid", "" + pid).getString("name"));

		Boss.row(list, 1).findViewById(R.id.fufe_action).performClick();
		AddPlaceActivity bareEdit = Boss.start(AddPlaceActivity.class, Boss.nextStarted());
		Boss.waitFor(() -> "空场".equals(text(bareEdit, R.id.add_place_title_edit)));
		// With no pictures to load, the loading dialog must already be closed once the title
		// shows. Only the add tile remains, so publishing is refused with the missing-picture
		// toast.
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, ((GridView) bareEdit.findViewById(R.id.add_list_image_GridView)).getCount());
		publishSays(bareEdit, R.id.add_place_publish, "请添加场所图片!");
	}
}
