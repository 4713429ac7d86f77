/*
 * Drives the offline-map screen, reached from the settings screen. It has a city list and a
 * download manager list, and the main looper's clock is advanced by hand so downloads move forward
 * in fixed steps. The helpers find a row by city name or header id across two item types, tap it,
 * read its status with the numbers stripped out, and press buttons in the popup that a manager row
 * opens. open() must run first because it sets offline, cities and local. The
 * "boss.offline.updates" property is cleared after each test.
 */
package com.lorretro.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.lorretro.app.Boss;
import com.lorretro.app.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Offline maps from the settings screen: the city list, downloads and the download manager. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapActivityTest {
	/**
	 * Set by open(); it stays null until then.
	 */
	private OfflineMapActivity offline;
	/**
	 * cities is the city list; local is the download manager. Both are found in the same activity.
	 */
	private ListView cities, local;

	@After
	public void noUpdates() {
		// System properties are JVM-wide, so clearing this one keeps later tests in the same run
		// from seeing it.
		System.clearProperty("boss.offline.updates");
	}

	private void open() {
		YoukeSettingActivity settings = Boss.start(YoukeSettingActivity.class, new Intent());
		Boss.click(settings, R.id.rl_offline_map);
		// The settings click only records the intent; starting the activity from that intent
		// follows the real navigation.
		offline = Boss.start(OfflineMapActivity.class, Boss.nextStarted());
		cities = (ListView) offline.findViewById(R.id.select_city_listView);
		local = (ListView) offline.findViewById(R.id.all_update_info);
	}

	/** The download runs on: 10% each 100 ms. */
	private static void pass(long ms) {
		// Moves the main looper's clock forward. At 10% each 100 ms, a single download needs 1000
		// ms to go from 0 to 100%.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The first row of the list naming this city (or with this header id), as shown. */
	private static int position(ListView list, String city, int header) {
		// City-list items are MKOLSearchRecord and manager items are MKOLUpdateElement. A header
		// is matched by cityType in the first case and by cityID in the second, using the negative
		// ids -1 and -2.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			String name = item instanceof MKOLSearchRecord ? ((MKOLSearchRecord) item).cityName : ((MKOLUpdateElement) item).cityName;
			int id = item instanceof MKOLSearchRecord ? ((MKOLSearchRecord) item).cityType : ((MKOLUpdateElement) item).cityID;
			// With a city name, only names are compared; with null, only ids. If nothing matches,
			// the result is -1, which header() checks for.
			if (city != null ? city.equals(name) : id == header) {
				return i;
			}
		}
		return -1;
	}

	private static View tap(ListView list, String city) {
		int at = position(list, city, 0);
		// Builds a new row view from the adapter, so the position does not have to be on screen.
		View row = list.getAdapter().getView(at, null, list);
		// The position is passed as the row id as well.
		list.performItemClick(row, at, at);
		return row;
	}

	/** The status text of the city's row in the download manager, without the stand-in's sizes and ratios. */
	private String status(String city) {
		View row = local.getAdapter().getView(position(local, city, 0), null, local);
		// Removes every number, with an optional % or M after it, so that progress and sizes drop
		// out and only the words are compared.
		return Boss.text(row, R.id.onffline_map_item_load_tv).replaceAll("[0-9.]+[%M]?", "");
	}

	private String header(ListView list, int id) {
		int at = position(list, null, id);
		// Returns null when no header has that id, for example once nothing is left downloading.
		return at < 0 ? null : ((TextView) list.getAdapter().getView(at, null, list).findViewById(R.id.group_title)).getText().toString();
	}

	/** Taps the city in the download manager, then this button of the window that opens. */
	private TextView choose(String city, int button) {
		tap(local, city);
		// Tapping a manager row opens a popup; the latest popup window of the application is that
		// one.
		View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TextView label = (TextView) window.findViewById(R.id.offline_map_load_status_tv);
		// performClick returns true only when a click listener handled the click, so this also
		// checks that the button is wired.
		assertTrue(window.findViewById(button).performClick());
		return label;
	}

	@Test
	public void hotAndAllCitiesAreListedAProvinceExpandsAndATapDownloads() {
		open();
		assertEquals(View.VISIBLE, cities.getVisibility());
		assertEquals("热门城市", header(cities, -1));
		assertEquals("城市列表", header(cities, -2));
		// Two header rows plus the hot and listed entries make 13.
		assertEquals(13, cities.getAdapter().getCount());

		tap(cities, "北京市");
		assertTrue(((RadioButton) offline.findViewById(R.id.fooline_map_load)).isChecked());
		assertEquals(View.VISIBLE, local.getVisibility());
		assertEquals("正在下载", header(local, -1));

		((RadioButton) offline.findViewById(R.id.fooline_map_list)).setChecked(true);
		ListView province = (ListView) tap(cities, "广东省").findViewById(R.id.onffline_map_item_listview);
		assertEquals(4, province.getAdapter().getCount());
		int shenzhen = position(province, "深圳市", 0);
		province.performItemClick(province.getAdapter().getView(shenzhen, null, province), shenzhen, shenzhen);
		// Shenzhen is queued behind Beijing, so it waits instead of downloading.
		assertEquals("等待下载", status("深圳市"));

		// A city already in the manager is not queued again; the tap only shows a toast.
		tap(cities, "北京市");
		assertEquals("下载列表已存在北京市", ShadowToast.getTextOfLatestToast());
		// Downloads run one after the other: Beijing for 1000 ms, then Shenzhen for 1000 ms. That
		// is within 2100 ms, so both end.
		pass(2100);
		assertEquals("已经下载", header(local, -2));
		assertEquals(null, header(local, -1));
		assertEquals("完成", status("深圳市"));
		tap(cities, "北京市");
		assertEquals("北京市地图已下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theManagerPausesContinuesShowsAndDeletesADownload() {
		open();
		tap(cities, "上海市");
		// After 300 ms the download is at 30% and still running.
		pass(300);
		assertEquals("已下载", status("上海市"));
		assertEquals("暂停下载", choose("上海市", R.id.offline_map_load_status).getText().toString());
		pass(300);
		assertEquals("已暂停", status("上海市"));
		assertEquals("开始下载", choose("上海市", R.id.offline_map_load_status).getText().toString());
		// A paused download does not advance, so it stays at 30%. The remaining 70% takes 700 ms,
		// which brings it exactly to 100%.
		pass(700);
		assertEquals("完成", status("上海市"));

		choose("上海市", R.id.offline_map_load_look);
		Intent look = Boss.nextStarted();
		assertEquals(BaseMapDemo.class.getName(), look.getComponent().getClassName());
		BaseMapDemo demo = Boss.start(BaseMapDemo.class, look);
		MapStatus shown = ((MapView) demo.findViewById(R.id.bmapView)).getMap().getMapStatus();
		// Shanghai's centre is compared exactly, with a delta of 0.
		assertEquals(31.230, shown.target.latitude, 0);
		assertEquals(121.474, shown.target.longitude, 0);

		choose("上海市", R.id.offline_map_load_delete);
		// Deleting the only download empties the manager, and the screen falls back to the city
		// list.
		assertEquals(0, local.getAdapter().getCount());
		assertEquals(View.VISIBLE, cities.getVisibility());
	}

	@Test
	public void allPauseAllStartAndUpdates() {
		// The property must be set before open() so that the activity sees it.
		System.setProperty("boss.offline.updates", "1,2");
		open();
		tap(cities, "北京市");
		tap(cities, "上海市");
		// Pausing all stops both Beijing, which was downloading, and Shanghai, which was queued.
		Boss.click(offline, R.id.activity_off_pause);
		assertEquals("已暂停", status("北京市"));
		assertEquals("已暂停", status("上海市"));
		Boss.click(offline, R.id.activity_off_load);
		// After the restart, 2100 ms covers both downloads at 1000 ms each.
		pass(2100);
		assertEquals("有更新包", status("上海市"));

		assertEquals("开始下载", choose("上海市", R.id.offline_map_load_status).getText().toString());
		// Starting the update puts Shanghai back into the downloading state.
		assertEquals("已下载", status("上海市"));
		Boss.click(offline, R.id.activity_off_update);
		// Updating all queues Beijing behind the Shanghai update that is already running.
		assertEquals("等待下载", status("北京市"));
	}

	/** Package files placed in the device's offline-maps folder (one a city, named by its id) are imported. */
	@Test
	public void importTakesThePackageFilesPlacedOnTheDevice() throws Exception {
		open();
		// The import button has no id, so it is found as the fourth child of its layout.
		View importButton = ((ViewGroup) offline.findViewById(R.id.localmap_layout)).getChildAt(3);
		importButton.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有导入离线包"));

		File folder = new File(Environment.getExternalStorageDirectory(), "offline-maps");
		// mkdirs returns true only if the folder did not exist yet, so the test starts with no
		// package files.
		assertTrue(folder.mkdirs());
		// Each file is named by a city id and holds 4096 zero bytes.
		Files.write(new File(folder, "11.dat").toPath(), new byte[4096]);
		Files.write(new File(folder, "21.dat").toPath(), new byte[4096]);
		// One city is queued before the import. The assertions below expect three finished rows
		// and no downloading header.
		tap(cities, "广州市");
		importButton.performClick();
		assertEquals("成功导入 2 个离线包，可以在下载管理查看", ShadowToast.getTextOfLatestToast());
		assertEquals(null, header(local, -1));
		assertEquals("已经下载", header(local, -2));
		assertEquals(3, local.getAdapter().getCount());
		assertEquals("完成", status("广州市"));
		assertEquals("完成", status("杭州市"));

		// The same files do not count as a new import a second time.
		importButton.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有导入离线包"));
	}

	@Test
	public void aProvinceExpandedAgainListsItsCitiesOnce() {
		open();
		tap(cities, "广东省");
		// Expanding the province a second time must not append its cities again, so the count
		// stays 4.
		ListView province = (ListView) tap(cities, "广东省").findViewById(R.id.onffline_map_item_listview);
		assertEquals(4, province.getAdapter().getCount());
	}

	/** Under a locale that writes a decimal comma the sizes read as elsewhere. */
	@Test
	public void sizesShowUnderADecimalCommaLocale() {
		Locale before = Locale.getDefault();
		// The German locale writes a decimal comma, yet sizes must still read like "47.1M". The
		// finally block restores the old default so later tests are not affected.
		Locale.setDefault(Locale.GERMANY);
		try {
			open();
			assertEquals("47.1M", Boss.text(cities.getAdapter().getView(position(cities, "北京市", 0), null, cities),
					R.id.onffline_map_item_load_tv));
			ListView province = (ListView) tap(cities, "广东省").findViewById(R.id.onffline_map_item_listview);
			assertEquals("37.4M", Boss.text(province.getAdapter().getView(position(province, "广州市", 0), null, province),
					R.id.onffline_map_item_load_tv));
			tap(cities, "上海市");
			assertEquals("上海市(43.5M)", Boss.text(local.getAdapter().getView(position(local, "上海市", 0), null, local),
					R.id.onffline_map_item_name_tv));
		} finally {
			Locale.setDefault(before);
		}
	}
}
