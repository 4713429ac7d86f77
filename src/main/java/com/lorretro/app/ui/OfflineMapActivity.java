/*
 * Screen that manages Baidu offline map packages with two lists: a city catalogue built from the
 * hot-city and offline-city lists, and a list of stored packages split into unfinished and
 * finished groups. Each group starts with a marker record that has a negative type or id. Picking
 * a city starts its download, switches to the stored list and reloads it. Picking a stored entry
 * saves it in selectedElement and status and opens the popup dialog, whose buttons come back to
 * onClick to view, start, pause or remove that entry. The bulk buttons and the SDK's state
 * callback rebuild the stored list through initUpdateElementData.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.lorretro.app.R;
import com.lorretro.app.adapter.LocalMapAdapter;
import com.lorretro.app.adapter.OfflineMapLoadAdapter;
import com.lorretro.app.adapter.OfflineMapLoadItemAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.dialog.OfflineMapUpdateLoadDialog;
import com.lorretro.app.utils.Tools;

import java.util.ArrayList;

public class OfflineMapActivity extends Activity implements
		MKOfflineMapListener, OnClickListener {
	private OfflineMapLoadAdapter mAdapter;
	private LocalMapAdapter localAdapter;
	private ListView mListView;
	private ListView localMapListView;
	private RadioButton button2;
	private View view1, view2;
	/**
	 * Created and initialised in onCreate and destroyed in onDestroy; every list rebuild reads
	 * from it.
	 */
	private MKOfflineMap mOffline = null;
	/**
	 * Catalogue rows; the records with cityType -1 and -2 are section markers, not cities.
	 */
	private ArrayList<MKOLSearchRecord> mList = new ArrayList<MKOLSearchRecord>();
	/**
	 * Stored-package rows; the records with cityID -1 and -2 are group markers.
	 */
	private ArrayList<MKOLUpdateElement> localMapList = new ArrayList<MKOLUpdateElement>();
	private OfflineMapUpdateLoadDialog dialog;
	private LinearLayout localMapLayout;
	/**
	 * Set by a click on the stored list together with status, and read by onClick when a popup
	 * button is pressed.
	 */
	private MKOLUpdateElement selectedElement;
	private int status = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		DGApplication.getInstance().addActivity(this);
		mOffline = new MKOfflineMap();
		// The activity is passed in as the MKOfflineMapListener, so SDK progress reaches
		// onGetOfflineMapState.
		mOffline.init(this);
		// Must run before the two data loads, because it creates mAdapter and localAdapter, which
		// those loads fill.
		initView();
		initSearchRecordData();
		initUpdateElementData();
	}

	/**
	 * Each section is added only if the SDK returns entries for it. For example, 3 hot cities and
	 * 20 offline cities give 25 rows, with the markers at positions 0 and 4.
	 */
	private void initSearchRecordData() {
		mList.clear();
		ArrayList<MKOLSearchRecord> records1 = mOffline.getHotCityList();
		if (records1.size() > 0) {
			MKOLSearchRecord record = new MKOLSearchRecord();
			record.cityType = -1;
			mList.add(record);
			mList.addAll(records1);
		}
		ArrayList<MKOLSearchRecord> records2 = mOffline.getOfflineCityList();
		if (records2.size() > 0) {
			MKOLSearchRecord record = new MKOLSearchRecord();
			record.cityType = -2;
			mList.add(record);
			mList.addAll(records2);
		}
		mAdapter.setList(mList);
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Entries with ratio 100 go to the finished group and all others to the unfinished group. For
	 * example, ratios 40, 100 and 70 give [-1, 40, 70, -2, 100].
	 */
	private void initUpdateElementData() {
		localMapList.clear();
		ArrayList<MKOLUpdateElement> list = mOffline.getAllUpdateInfo();
		if (list == null) {
			list = new ArrayList<MKOLUpdateElement>();
		}
		ArrayList<MKOLUpdateElement> listone = new ArrayList<MKOLUpdateElement>();
		ArrayList<MKOLUpdateElement> listtwo = new ArrayList<MKOLUpdateElement>();
		for (MKOLUpdateElement element : list) {
			if (element.ratio == 100) {
				listtwo.add(element);
			} else {
				listone.add(element);
			}
		}
		if (listone.size() > 0) {
			MKOLUpdateElement record = new MKOLUpdateElement();
			record.cityID = -1;
			localMapList.add(record);
			localMapList.addAll(listone);
		}
		if (listtwo.size() > 0) {
			MKOLUpdateElement record = new MKOLUpdateElement();
			record.cityID = -2;
			localMapList.add(record);
			localMapList.addAll(listtwo);
		}
		localAdapter.setList(localMapList);
		localAdapter.notifyDataSetChanged();
		// With nothing stored, the city catalogue is shown instead of an empty list.
		if (localMapList.size() == 0)
			clickLocalMapListButton();
	}

	private void initView() {
		localMapLayout = (LinearLayout) findViewById(R.id.localmap_layout);
		dialog = new OfflineMapUpdateLoadDialog(OfflineMapActivity.this);

		findViewById(R.id.header_menu_or_return).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		((TextView) findViewById(R.id.header_title)).setText("\u79bb\u7ebf\u5730\u56fe");
		view1 = findViewById(R.id.view_bu1);
		view2 = findViewById(R.id.view_bu2);
		RadioButton button = (RadioButton) findViewById(R.id.fooline_map_list);
		// The fooline_map_list button shows the city catalogue through clickLocalMapListButton,
		// and button2 shows the stored list through clickCityListButton.
		button.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					clickLocalMapListButton();
				}
			}
		});
		button2 = (RadioButton) findViewById(R.id.fooline_map_load);
		button2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					clickCityListButton();
				}
			}
		});

		findViewById(R.id.activity_off_update).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<MKOLUpdateElement> list = mOffline
								.getAllUpdateInfo();
						// A null list means no packages are stored, so the handler returns without
						// a rebuild.
						if (list == null) {
							return;
						}
						for (MKOLUpdateElement e : list) {
							// Starts every stored entry that the SDK flags as having an update.
							if (e.update == true) {
								mOffline.start(e.cityID);
							}
						}
						initUpdateElementData();
					}
				});

		findViewById(R.id.activity_off_load).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<MKOLUpdateElement> list = mOffline
								.getAllUpdateInfo();
						if (list == null) {
							return;
						}
						for (MKOLUpdateElement e : list) {
							// Restarts every suspended entry.
							if (e.status == MKOLUpdateElement.SUSPENDED) {
								mOffline.start(e.cityID);
							}
						}
						initUpdateElementData();
					}
				});

		findViewById(R.id.activity_off_pause).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<MKOLUpdateElement> list = mOffline
								.getAllUpdateInfo();
						if (list == null) {
							return;
						}
						for (MKOLUpdateElement e : list) {
							// Pauses every downloading or waiting entry.
							if (e.status == MKOLUpdateElement.DOWNLOADING || e.status == MKOLUpdateElement.WAITING) {
								mOffline.pause(e.cityID);
							}
						}
						initUpdateElementData();
					}
				});

		mListView = (ListView) findViewById(R.id.select_city_listView);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				final MKOLSearchRecord m = ((MKOLSearchRecord) arg0
						.getAdapter().getItem(arg2));
				final OfflineMapLoadAdapter.ViewHolder holder = (OfflineMapLoadAdapter.ViewHolder) view
						.getTag();
				final OfflineMapLoadItemAdapter adapter = new OfflineMapLoadItemAdapter(
						OfflineMapActivity.this);
				// Only rows whose holder has a nested list respond to a click.
				if (holder.onffline_map_item_listview != null) {
					// An empty nested list means the row is collapsed, so it is either started or
					// expanded. A non-empty one gets the fresh adapter, on which setList was never
					// called, and its height is computed again.
					if (holder.onffline_map_item_listview.getChildCount() == 0) {
						ArrayList<MKOLSearchRecord> childCities = mList
								.get(arg2).childCities;
						// A record without children is a single city. A record with no name does
						// nothing.
						if (childCities == null) {
							if (m.cityName != null) {
								ArrayList<MKOLUpdateElement> list = mOffline
										.getAllUpdateInfo();
								if (list != null) {
									for (MKOLUpdateElement e : list) {
										// Each stored entry with the same name and no pending
										// update brings up one of two toasts, chosen by whether
										// its ratio is below 100. The download is still started
										// afterwards.
										if (e.cityName.equals(m.cityName)
												&& e.update == false) {
											if (e.ratio != 100) {
												Toast.makeText(
														OfflineMapActivity.this,
														"\u4e0b\u8f7d\u5217\u8868\u5df2\u5b58\u5728"
																+ m.cityName,
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(
														OfflineMapActivity.this,
														m.cityName + "\u5730\u56fe\u5df2\u4e0b\u8f7d",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									}
								}
								mOffline.start(m.cityID);
								// Checking button2 fires its listener, which shows the stored list
								// before it is reloaded.
								button2.setChecked(true);
								initUpdateElementData();
							}
						} else {
							holder.onffline_map_item_load_iv
									.setBackgroundResource(R.drawable.mapshang);
							// Puts the parent record at the top of its own child list, so the
							// whole region can be picked from the sublist. This changes the record
							// held in mList, once: a later expansion finds it there.
							if (!m.childCities.contains(m))
								m.childCities.add(0, m);
							adapter.setList(m.childCities);
							holder.onffline_map_item_listview.setAdapter(adapter);
							holder.onffline_map_item_listview
									.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											MKOLSearchRecord record = ((MKOLSearchRecord) parent
													.getAdapter().getItem(
															position));
											// Repeats the parent row's steps for the chosen child:
											// toast any matching stored entry, then start it,
											// switch tabs and reload.
											if (record.cityName != null) {
												ArrayList<MKOLUpdateElement> list = mOffline
														.getAllUpdateInfo();
												if (list != null) {
													for (MKOLUpdateElement e : list) {
														if (e.cityName
																.equals(record.cityName)
																&& e.update == false) {
															if (e.ratio != 100) {
																Toast.makeText(
																		OfflineMapActivity.this,
																		"\u4e0b\u8f7d\u5217\u8868\u5df2\u5b58\u5728"
																				+ record.cityName,
																		Toast.LENGTH_SHORT)
																		.show();
															} else {
																Toast.makeText(
																		OfflineMapActivity.this,
																		record.cityName
																				+ "\u5730\u56fe\u5df2\u4e0b\u8f7d",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}
													}
												}
												mOffline.start(record.cityID);
												button2.setChecked(true);
												initUpdateElementData();
											}
										}
									});
							// Called after setAdapter, so it works with the rows the new adapter
							// supplies.
							Tools.setListViewHeightBasedOnChildren(holder.onffline_map_item_listview);
						}
					} else {
						holder.onffline_map_item_listview.setAdapter(adapter);
						Tools.setListViewHeightBasedOnChildren(holder.onffline_map_item_listview);
					}
				}
			}
		});
		mAdapter = new OfflineMapLoadAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setVisibility(View.VISIBLE);

		localMapListView = (ListView) findViewById(R.id.all_update_info);

		localMapListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedElement = ((MKOLUpdateElement) parent.getAdapter().getItem(position));
				// Marker rows have the negative ids -1 or -2, so they open no popup.
				if(selectedElement.cityID>=0){
					LocalMapAdapter.ViewHolder holder = (LocalMapAdapter.ViewHolder) view.getTag();
					// The row's text view must carry an Integer tag set by LocalMapAdapter, or
					// this cast fails.
					status = (Integer) holder.onffline_map_item_load_tv.getTag();
					dialog.showPopupWindow(view, status);
					// The order matters: showPopupWindow creates the buttons that
					// setOnClickListener wires.
					dialog.setOnClickListener(OfflineMapActivity.this);
				}
			}
		});
		localAdapter = new LocalMapAdapter(this);
		localMapListView.setAdapter(localAdapter);
		// The stored-packages list is the first view shown.
		clickCityListButton();
	}

	/**
	 * Shows the local list and its layout, hides the city list, and highlights view1.
	 */
	public void clickCityListButton() {
		localMapListView.setVisibility(View.VISIBLE);
		localMapLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		view1.setBackgroundResource(R.color.light_blue);
		view2.setBackgroundResource(R.color.white);
	}

	/**
	 * Shows the city catalogue and hides the stored list and its layout, the reverse of
	 * clickCityListButton.
	 */
	public void clickLocalMapListButton() {
		localMapListView.setVisibility(View.GONE);
		localMapLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		view1.setBackgroundResource(R.color.white);
		view2.setBackgroundResource(R.color.light_blue);
	}

	public void importFromSDCard(View view) {
		// The count of imported packages picks the message: zero gives a fixed text, and any other
		// count is formatted into the second text.
		int num = mOffline.importOfflineData();
		String msg = "";
		if (num == 0) {
			msg = "\u6ca1\u6709\u5bfc\u5165\u79bb\u7ebf\u5305\uff0c\u8fd9\u53ef\u80fd\u662f\u79bb\u7ebf\u5305\u653e\u7f6e\u4f4d\u7f6e\u4e0d\u6b63\u786e\uff0c\u6216\u79bb\u7ebf\u5305\u5df2\u7ecf\u5bfc\u5165\u8fc7";
		} else {
			msg = String.format("\u6210\u529f\u5bfc\u5165 %d \u4e2a\u79bb\u7ebf\u5305\uff0c\u53ef\u4ee5\u5728\u4e0b\u8f7d\u7ba1\u7406\u67e5\u770b", num);
		}
		Toast.makeText(OfflineMapActivity.this, msg, Toast.LENGTH_SHORT).show();
		initUpdateElementData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The SDK instance is released before the activity is torn down.
		mOffline.destroy();
		super.onDestroy();
	}

	/**
	 * Sizes below 1 MiB become whole kilobytes, rounded down, so 1536 gives "1K" and 500 gives
	 * "0K". Larger sizes become megabytes with one decimal in the default locale, so 1572864 gives
	 * "1.5M".
	 */
	public String formatDataSize(int size) {
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
			// For a download update, state is used as a city id. Refresh only if that city has a stored
			// record.
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			if (update != null) {
				initUpdateElementData();
			}
		}
			break;
		// For this type, state is a count of packages and is only logged.
		case MKOfflineMap.TYPE_NEW_OFFLINE:
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.offline_map_load_cancel:
			// Cancel only closes the popup.
			if (dialog != null) {
				dialog.close();
			}
			break;
		case R.id.offline_map_load_look:
			Intent intent = new Intent();
			// The selected entry's longitude goes in as "x" and its latitude as "y" for
			// BaseMapDemo.
			intent.putExtra("x", selectedElement.geoPt.longitude);
			intent.putExtra("y", selectedElement.geoPt.latitude);
			intent.setClass(OfflineMapActivity.this, BaseMapDemo.class);
			startActivity(intent);
			if (dialog != null) {
				dialog.close();
			}
			break;
		case R.id.offline_map_load_status:
			// Codes 1 and 3 start the download and 2 pauses it. The status button is hidden for 0
			// and 4, so the final branch is reached only by any other code.
			if (status == 1) {
				// 开始下载
				mOffline.start(selectedElement.cityID);
			} else if (status == 3) {
				// 继续下载
				mOffline.start(selectedElement.cityID);
			} else if (status == 2) {
				// 暂停下载
				mOffline.pause(selectedElement.cityID);
			} else {
				mOffline.start(selectedElement.cityID);
			}
			// The list is rebuilt before the popup closes, so the row's new state shows at once.
			initUpdateElementData();
			if (dialog != null) {
				dialog.close();
			}
			break;
		case R.id.offline_map_load_delete:
			// Removes the selected entry's package by city id, then rebuilds the stored list so
			// its row disappears.
			mOffline.remove(selectedElement.cityID);
			initUpdateElementData();
			if (dialog != null) {
				dialog.close();
			}
			break;
		default:
			break;
		}
	}

}
