/*
 * Shows a searchable city list with a letter sidebar. When a row is tapped, it writes that city
 * and its coordinates into the shared DGApplication state and closes. onCreate builds the views
 * first. initData then reads and sorts the raw city file into mycityList and a name-to-coordinates
 * map. Every display, full or filtered, goes through showCities, which rebuilds the section
 * indexer and adapter and makes cityList the list that taps index into. The "my location" entry
 * instead clears the manual choice and sends message 1 to the application's handler.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.adapter.CityListAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.City;
import com.lorretro.app.view.SearchView;
import com.lorretro.app.widget.BladeView;
import com.lorretro.app.widget.MySectionIndexer;
import com.lorretro.app.widget.PinnedHeaderListView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择城市: 城市列表来自 res/raw/cities.txt (每行: 名称,拼音,纬度,经度)
 */
public class SelectCityActivity extends Activity {
	/**
	 * Holds the same letters in the same order as sections, so indexOf of a letter gives its
	 * section index; for example "B" gives 2.
	 */
	private static final String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private String[] sections = new String[] { "#", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };
	private MySectionIndexer mIndexer;
	private CityListAdapter mAdapter;
	private PinnedHeaderListView mListView;
	private SearchView searchview;
	/**
	 * The list currently shown, full or filtered; row positions from clicks index into it.
	 */
	private List<City> cityList = new ArrayList<City>();
	/**
	 * All cities from the file in pinyin order; searches build new lists from it, and an empty
	 * search shows it again.
	 */
	private List<City> mycityList = new ArrayList<City>();
	// 城市名称 -> {纬度, 经度}
	private Map<String, double[]> positions = new HashMap<String, double[]>();
	/**
	 * Passed to every new adapter as xuanding.
	 */
	private String chengshi;
	private String TGANAME = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selelct_city);
		DGApplication.getInstance().addActivity(this);
		TGANAME = SelectCityActivity.class.getSimpleName();
		chengshi = getIntent().getStringExtra("chengshi");
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		// initView must run first, because showCities, reached from initData, sets an adapter on
		// mListView, which initView assigns.
		initView();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME); // 统计页面
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
	}

	private void initView() {
		final DGApplication app = DGApplication.getInstance();
		((TextView) findViewById(R.id.header_title)).setText("选择城市");
		findViewById(R.id.header_menu_or_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.location_textview)).setText(app.getCity());
		// 我的位置: 取消手选城市, 重新开始定位
		findViewById(R.id.my_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.setSelectCity(false);
				app.isLocation = true;
				if (app.getTvlocation() != null) {
					app.getTvlocation().setText("定位中");
				}
				app.mHandler.sendEmptyMessage(1);
				finish();
			}
		});
		mListView = (PinnedHeaderListView) findViewById(R.id.select_city_listView);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.view_xian)));
		mListView.setDividerHeight(2);
		mListView.setPinnedHeaderView(LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.list_group_item, mListView, false));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// cityList is whatever showCities last displayed, so in a filtered list the
				// position still maps to the city on screen.
				City city = cityList.get(position);
				double[] latlng = positions.get(city.getName());
				// 搜索无结果时的空白行
				if (latlng == null) {
					return;
				}
				app.setCity(city.getName());
				app.latitude = latlng[0];
				app.longitude = latlng[1];
				app.setSelectCity(true);
				app.setShowAppCity(true);
				// 停止定位, 以免下次定位覆盖所选城市
				app.isLocation = false;
				if (app.mLocClient.isStarted()) {
					app.mLocClient.stop();
				}
				if (app.getTvlocation() != null) {
					app.getTvlocation().setText(city.getName());
				}
				finish();
			}
		});
		searchview = (SearchView) findViewById(R.id.select_city_searchview);
		searchview.setTextChangeListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				refreshListViewByKeyWord(searchview.getEditTextContent());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		BladeView mLetterListView = (BladeView) findViewById(R.id.mLetterListView);
		mLetterListView.setOnItemClickListener(new BladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				if (s != null) {
					// A letter with no cities yields -1, and the list is then not moved.
					int position = mIndexer.getPositionForSection(ALL_CHARACTER.indexOf(s));
					if (position != -1) {
						mListView.setSelection(position);
					}
				}
			}
		});
	}

	private void initData() {
		final List<String[]> lines = new ArrayList<String[]>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.cities), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines without exactly four comma-separated fields are dropped; if reading fails
				// midway, the lines read so far are still sorted and shown.
				String[] fields = line.trim().split(",");
				if (fields.length == 4) {
					lines.add(fields);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 按拼音排序, 同一字母的城市排在一起, 与各字母的计数一致
		Collections.sort(lines, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return a[1].compareToIgnoreCase(b[1]);
			}
		});
		for (int i = 0; i < lines.size(); i++) {
			String[] fields = lines.get(i);
			City city = new City();
			// The id is the city's index after sorting, as a string.
			city.setId(i + "");
			city.setName(fields[0]);
			// The full pinyin is kept in lowercase; the initials are only the uppercase letters of
			// the file's pinyin, so the file's capitalisation decides what a letter search can
			// match.
			city.setPyf(fields[1].toLowerCase());
			// 拼音首字母, 如 BeiJing -> BJ
			city.setPys(fields[1].replaceAll("[^A-Z]", ""));
			mycityList.add(city);
			// Keyed by name, so a later line with the same name replaces the earlier coordinates.
			positions.put(fields[0], new double[] { Double.parseDouble(fields[2]),
					Double.parseDouble(fields[3]) });
		}
		showCities(mycityList);
	}

	private void refreshListViewByKeyWord(String key) {
		// Clearing the search box restores the full list.
		if (key.length() == 0) {
			showCities(mycityList);
			return;
		}
		List<City> data = new ArrayList<City>();
		// 以字母开头按首字母查, 否则按名称查
		char firstChar = key.charAt(0);
		boolean byLetter = firstChar >= 'a' && firstChar <= 'z' || firstChar >= 'A'
				&& firstChar <= 'Z';
		for (City city : mycityList) {
			// A letter search matches the initials in any case: "bj" becomes "BJ" and matches any
			// city whose initials contain BJ. Any other input matches any part of the name.
			if (byLetter ? city.getPys().contains(key.toUpperCase()) : city.getName()
					.contains(key)) {
				data.add(city);
			}
		}
		if (data.size() == 0) {
			// When nothing is found, one placeholder row is shown; its name " " has no
			// coordinates, so tapping it does nothing.
			data.add(new City("0", " ", " ", "#"));
		}
		showCities(data);
	}

	private void showCities(List<City> list) {
		cityList = list;
		// One count per section letter, indexed as in ALL_CHARACTER; for example, three A cities
		// and two B cities give counts 0, 3, 2 for #, A, B.
		int[] counts = new int[sections.length];
		for (City city : list) {
			counts[ALL_CHARACTER.indexOf(city.getSortKey())]++;
		}
		// A new indexer and adapter are made on every call, so the sidebar's positions follow the
		// list just shown.
		mIndexer = new MySectionIndexer(sections, counts);
		mAdapter = new CityListAdapter(cityList, mIndexer, getApplicationContext(), 0);
		mAdapter.xuanding = chengshi;
		mListView.setAdapter(mAdapter);
		// The adapter also receives the list's scroll events.
		mListView.setOnScrollListener(mAdapter);
	}
}
