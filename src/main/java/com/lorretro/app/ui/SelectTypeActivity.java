/*
 * Shows sport categories in an alphabet-sectioned, searchable list and switches the signed-in
 * user's category to the tapped one. onCreate wires the views, then posts one request whose reply
 * fills the full list: the user's selected sports come first under "#", then all categories sorted
 * by sort key, and section counts are built from them. Typing rebuilds the shown rows, counts and
 * adapter from that full list, and the letter bar scrolls to a section. A tap saves the choice in
 * preferences and posts a switch request. Its reply updates the shared user entity and, by the
 * "xq" extra, logs into chat, returns a result or opens MainActivity.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.adapter.CityListAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.City;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.user.LoginActivity;
import com.lorretro.app.utils.Md5Util;
import com.lorretro.app.view.SearchView;
import com.lorretro.app.widget.BladeView;
import com.lorretro.app.widget.MySectionIndexer;
import com.lorretro.app.widget.PinnedHeaderListView;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectTypeActivity extends Activity {
	/**
	 * Each character's index here is its section number and matches the sections array, which also
	 * has 27 entries: "#" is 0, "A" is 1, "Z" is 26.
	 */
	private static final String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private String[] sections = new String[] { "#", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };
	private TextView header_title;
	private NetworkService mService;
	private MySectionIndexer mIndexer;
	private CityListAdapter mAdapter;
	private PinnedHeaderListView mListView;
	private TextView location_textview;
	private SearchView searchview;
	/**
	 * Null until the first list reply arrives; counts[0] then holds how many user-selected rows
	 * lead mycityList.
	 */
	private int counts[];
	/**
	 * Rows the list shows now: either the full list or the latest filter result.
	 */
	private List<City> cityList = new ArrayList<City>();
	/**
	 * The full list from the reply; filtering always starts from it.
	 */
	private List<City> mycityList = new ArrayList<City>();
	private List<City> data = new ArrayList<City>();
	/**
	 * Set from the "xq" intent extra; it picks where the switch reply navigates and is passed to
	 * each adapter as xuanding.
	 */
	private String xq = " ";
	/**
	 * The last tapped row, which the switch reply reads to update the user entity.
	 */
	private City city;
	private String TGANAME = "";
	private SharedPreferenceUtils sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_selelct_city);
		DGApplication.getInstance().addActivity(this);
		TGANAME = SelectTypeActivity.class.getSimpleName();
		mService = NetworkService.getNetworkService(this);
		xq = this.getIntent().getStringExtra("xq");
		// Turning off automatic activity duration tracking leaves the onPageStart/onPageEnd pairs
		// in onResume and onPause to record this screen under TGANAME.
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		// initView must come first because the reply to initData reads sp, mListView and
		// searchview, which initView sets.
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

	private void initData() {
		UserEntity user = DGApplication.getInstance().getUserEntity();
		// With no user entity, no request is sent and the list stays empty.
		if (null != user) {
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("sessionid", DGApplication.getInstance().getUserEntity()
					.getSessionId());
			// Index 0 tells MyCallBack to treat the reply as the category list.
			MyCallBack callBack = new MyCallBack(0);
			mService.postNetwor(mService.getUrl("getselectedandtotalsportcates"),
					ajaxParams, callBack);
		}
	}

	private void initView() {
		sp = new SharedPreferenceUtils();
		findViewById(R.id.my_location).setVisibility(View.GONE);
		header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText("分类");
		mListView = (PinnedHeaderListView) findViewById(R.id.select_city_listView);
		location_textview = (TextView) findViewById(R.id.location_textview);
		location_textview.setVisibility(View.GONE);

		searchview = (SearchView) findViewById(R.id.select_city_searchview);
		searchview.setTextChangeListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String key = searchview.getEditTextContent();
				refreshListViewByKeyWord(key);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The blank "#" row that stands in for no category is no choice.
				if (cityList.get(position).getSpcid() == 0) {
					return;
				}
				LoadDialog.getInstance().showPopupWindow(view,
						SelectTypeActivity.this);
				city = cityList.get(position);
				final int spcid = city.getSpcid();
				String name = city.getName();
				// The choice is saved to preferences before the request, so it is stored even if
				// the switch later fails.
				int isUser = sp.getisUser(getApplicationContext());
				sp.setspcid(getApplicationContext(), spcid);
				sp.setsportcatery(getApplicationContext(), name);
				// Both branches send the session, the new id and name, and oldspcid with the
				// user's current category id; the isUser == 1 branch can send "0" as oldspcid
				// instead.
				if (isUser == 1) {
					AjaxParams ajaxParams = new AjaxParams();
					ajaxParams.put("sessionid", DGApplication.getInstance()
							.getUserEntity().getSessionId());
					ajaxParams.put("newspcid", spcid + "");
					ajaxParams.put("newsportcategoryname", city.getName());
					if (!"".equals(DGApplication.getInstance().getUserEntity()
							.getSpcid())) {
						ajaxParams.put("oldspcid", DGApplication.getInstance()
								.getUserEntity().getSpcid() + "");
					} else {
						ajaxParams.put("oldspcid", "0");
					}
					MyCallBack callBack = new MyCallBack(1);
					mService.postNetwor(
							mService.getUrl("switchuserspcid"),
							ajaxParams, callBack);
				} else {
					AjaxParams ajaxParams = new AjaxParams();
					ajaxParams.put("sessionid", DGApplication.getInstance()
							.getUserEntity().getSessionId());
					ajaxParams.put("newspcid", spcid + "");
					ajaxParams.put("oldspcid", DGApplication.getInstance()
							.getUserEntity().getSpcid() + "");
					ajaxParams.put("newsportcategoryname", name);
					MyCallBack callBack = new MyCallBack(1);
					mService.postNetwor(
							mService.getUrl("switchuserspcid"),
							ajaxParams, callBack);
				}

			}
		});
		final BladeView mLetterListView = (BladeView) findViewById(R.id.mLetterListView);
		mLetterListView
				.setOnItemClickListener(new BladeView.OnItemClickListener() {
					@Override
					public void onItemClick(String s) {
						if (s != null) {
							// For example, "C" gives section 3. The indexer maps it to the first
							// row of that section, and the scroll is skipped when it answers -1.
							int section = ALL_CHARACTER.indexOf(s);
							int position = mIndexer.getPositionForSection(section);
							if (position != -1) {
								mListView.setSelection(position);
							}
						}
					}
				});
	}

	private Handler mhandler = new Handler() {
		// What 88 only closes this screen; what 99 closes it and opens the login screen.
		public void handleMessage(Message msg) {
			if (msg.what == 88) {
				finish();
			} else if (msg.what == 99) {
				finish();
				Intent intent = new Intent(SelectTypeActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Rebuilds cityList, the section counts, the indexer and the adapter from mycityList for the
	 * given text; empty text restores the full list.
	 */
	private void refreshListViewByKeyWord(String key) {
		if (key.equals("") || key.length() == 0) {
			cityList = mycityList;
		} else {
			data = new ArrayList<City>();
			// Text that starts with an ASCII letter is upper-cased and matched against each row's
			// first-alphabet string (getPys); any other text is matched against the name. For
			// example, "b" keeps rows whose getPys contains "B".
			boolean byLetter = check(key);
			for (int i = 0; i < mycityList.size(); i++) {
				City city = mycityList.get(i);
				if (byLetter) {
					key = key.toUpperCase();
					if (city.getPys().contains(key)) {
						data.add(city);
					}
				} else {
					if (city.getName().contains(key)) {
						data.add(city);
					}
				}
			}
			if (data.size()==0) {
				// With no match, one blank "#" row is shown, and the click listener ignores it.
				data.add(new City("0", " ", " ", "#"));
				cityList=data;
			}else {
				cityList=data;
			}
		}
		// 按筛选后的行重新计数: 我的爱好(及空行)在 "#", 其余按首字母
		int[] counts = new int[sections.length];
		for (City c : cityList) {
			// The local counts shadows the field, which this.counts reads. A row goes to "#" if
			// the field is still null or if its index in mycityList is below counts[0]; the blank
			// row has index -1, so it lands there too. With counts[0] = 1, the row at index 0
			// counts under "#" and a row at index 3 with sort key "B" counts under section 2.
			counts[this.counts == null || mycityList.indexOf(c) < this.counts[0] ? 0 : ALL_CHARACTER.indexOf(c.getSortKey())]++;
		}
		mIndexer = new MySectionIndexer(sections, counts);
		mAdapter = new CityListAdapter(cityList, mIndexer,
				getApplicationContext(), 1);
		mAdapter.xuanding = this.xq;
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mAdapter);
	}

	/**
	 * True only when the first character is A–Z or a–z. The text must be non-empty, because
	 * charAt(0) throws on "".
	 */
	public boolean check(String text) {
		char firstChar = text.charAt(0);
		if (firstChar >= 'a' && firstChar <= 'z' || firstChar >= 'A'
				&& firstChar <= 'Z') {
			return true;
		}
		return false;
	}

	/**
	 * The index chooses which response to handle, and onFailure hides the loading popup for either
	 * request; a switch refused by the server hides it and shows the server's message.
	 */
	public class MyCallBack extends AjaxCallBack<String> {
		/**
		 * 0 means the category-list reply and 1 means the switch reply.
		 */
		private int index;

		public MyCallBack(int i) {
			this.index = i;
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			LoadDialog.getInstance().dismiss();
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(final String t) {
			super.onSuccess(t);
			// resultCode is read from the shared ResultObject after parseJson, so it belongs to
			// this reply.
			final JSONObject jsonObject = ResultObject.getInstance().parseJson(
					t);
			final int resultCode = ResultObject.getInstance().resultCode;
			try {
				if (resultCode == 0) {
					if (index == 0) {
						List<City> leibie = new ArrayList<City>();
						int isUser = sp.getisUser(SelectTypeActivity.this);
						// The user's selected sports are parsed only when isUser is 0.
						// Otherwise the "#" section count is 0.
						if (isUser == 0) {
							JSONArray userselectsports = jsonObject
									.getJSONArray("userselectsports");
							for (int i = 0; i < userselectsports.length(); i++) {
								JSONObject userselectsports1 = userselectsports
										.getJSONObject(i);
								City mUserSelectSports1 = new City();
								mUserSelectSports1.setId(i + "");
								mUserSelectSports1
										.setName(userselectsports1
												.getString("name"));
								mUserSelectSports1.setPyf(userselectsports1
										.getString("namepy"));
								mUserSelectSports1
										.setPys(userselectsports1
												.getString("firstalphabet"));
								mUserSelectSports1.setSortid(userselectsports1
										.getInt("sortid"));
								mUserSelectSports1.setSpcid(userselectsports1
										.getInt("spcid"));
								mUserSelectSports1.setStatus(userselectsports1
										.getInt("status"));
								mUserSelectSports1
										.setParentid(userselectsports1
												.getInt("parentid"));
								leibie.add(mUserSelectSports1);
							}
						}
						JSONArray totalSportCats = jsonObject
								.getJSONArray("totalSportCats");
						List<City> lei = new ArrayList<City>();
						for (int i = 0; i < totalSportCats.length(); i++) {
							JSONObject totalSportCats1 = totalSportCats
									.getJSONObject(i);
							City mTotalSportCats1 = new City();
							mTotalSportCats1.setId(i + "");
							mTotalSportCats1.setName(totalSportCats1
									.getString("name"));
							mTotalSportCats1.setPyf(totalSportCats1
									.getString("namepy"));
							mTotalSportCats1.setPys(totalSportCats1
									.getString("firstalphabet"));
							mTotalSportCats1.setSortid(totalSportCats1
									.getInt("sortid"));
							mTotalSportCats1.setSpcid(totalSportCats1
									.getInt("spcid"));
							mTotalSportCats1.setStatus(totalSportCats1
									.getInt("status"));
							mTotalSportCats1.setParentid(totalSportCats1
									.getInt("parentid"));
							lei.add(mTotalSportCats1);
						}

						// Only the full category list is sorted; the selected rows keep their
						// server order ahead of it.
						Collections.sort(lei, new MyComparator());
						// Text typed before this reply left cityList on the filter's rows; the reply
						// fills the full list.
						cityList = mycityList;
						cityList.addAll(leibie);
						cityList.addAll(lei);
						// cityList and mycityList are now one list, selected rows first.
						// refreshListViewByKeyWord relies on this order when it compares indexes
						// with counts[0].
						mycityList = cityList;
						counts = new int[sections.length];
						counts[0] = leibie.size();
						// Every sort key must be one of the characters in ALL_CHARACTER; indexOf
						// returns -1 otherwise, and counts[-1] throws.
						for (City city : lei) {
							String firstCharacter = city.getSortKey();
							int section = ALL_CHARACTER.indexOf(firstCharacter);
							counts[section]++;
						}
						if (cityList.size() == 0) {							
							cityList.add(new City("0", " ", " ", "#"));
						}
						// The adapter, divider and pinned header are set up only on the first
						// load, the only one this screen makes. An adapter that typing made before
						// it holds the filter's rows and counts, so it goes.
						mAdapter = null;
						if (mAdapter == null) {
							mIndexer = new MySectionIndexer(sections, counts);

							mAdapter = new CityListAdapter(cityList, mIndexer,
									getApplicationContext(), 1);

							mAdapter.xuanding = xq;
							mListView.setAdapter(mAdapter);
							mListView.setOnScrollListener(mAdapter);
							mListView.setDivider(new ColorDrawable(
									getResources().getColor(R.color.view_xian)));
							mListView.setDividerHeight(2);
							mListView
									.setPinnedHeaderView(LayoutInflater
											.from(getApplicationContext())
											.inflate(R.layout.list_group_item,
													mListView, false));
							// Text typed before this reply filters its rows.
							if (!"".equals(searchview.getEditTextContent())) {
								refreshListViewByKeyWord(searchview.getEditTextContent());
							}
						} else if (null != mAdapter) {
							mAdapter.notifyDataSetChanged();
						}
					} else if (index == 1) {
						LoadDialog.getInstance().dismiss();
						// city is the row tapped last, so the name and id stored are those sent in
						// the request.
						String name = city.getName();
						int spcid = city.getSpcid();
						DGApplication.getInstance().getUserEntity().setSpcid(spcid);
						DGApplication.getInstance().getUserEntity()
								.setSportcatery(name);
						// "zhuce" and "logo" both go on to chat login, and "SplashActivity"
						// finishes with RESULT_OK. Any other value opens MainActivity and closes
						// this screen.
						if ("zhuce".equals(xq)) {
							logoLiaoTian();
						} else if ("logo".equals(xq)) {
							logoLiaoTian();
						} else if ("SplashActivity".equals(xq)) {
							Intent mIntent = new Intent(
									SelectTypeActivity.this,
									SplashActivity.class);
							SelectTypeActivity.this.setResult(RESULT_OK, mIntent);
							SelectTypeActivity.this.finish();
						} else {
							Intent intent = new Intent(SelectTypeActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}
					}
				} else if (index == 1) {
					LoadDialog.getInstance().dismiss();
					Toast.makeText(SelectTypeActivity.this, ResultObject.getInstance().resultMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens MainActivity and closes this screen, whatever xq holds; returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(SelectTypeActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 按名称（拼音）排序类 （拼音时，暂且默认的都是字母，没有中文）
	 * 
	 */
	public class MyComparator implements Comparator<City> {

		public int compare(City c1, City c2) {
			// String.compareTo orders keys by character code, so "#" sorts before "A" and "A"
			// before "B".
			return c1.getSortKey().compareTo(c2.getSortKey());
		}

	}

	private void logoLiaoTian() {
		final SharedPreferenceUtils sp = new SharedPreferenceUtils();
		String name = DGApplication.getInstance().getUserEntity().getName();
		String passwordStr = sp.getMyPassword(SelectTypeActivity.this);
		// The chat password is the lowercase MD5 hex of the stored password. On success this
		// activity stays open while MainActivity starts. An error says 登录失败.
		String passwordMd5 = Md5Util.md5(passwordStr, "utf-8");
		EMChatManager.getInstance().login(
				name,
				passwordMd5.toLowerCase(),
				new EMCallBack() {
					public void onSuccess() {
						// Groups and conversations are loaded and the mark is reset to 0 before
						// MainActivity starts.
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						DGApplication.getInstance().setMark(0);
						Intent to = new Intent(getApplicationContext(),
								MainActivity.class);
						startActivity(to);
					}

					public void onProgress(int progress, String status) {

					}

					public void onError(int code, String message) {
						// The toast is posted through runOnUiThread so it shows on the main
						// thread, whichever thread calls onError.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(SelectTypeActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});

	}

}
