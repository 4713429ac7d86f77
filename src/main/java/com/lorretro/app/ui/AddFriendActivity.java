/*
 * Lets a signed-in user find people to add as friends in three ways: a keyword search fills the
 * list on screen, the contacts button sends the phone's contact numbers and opens an address-book
 * screen, and the scan button opens the QR scanner. Both server requests go through
 * SearchUserCallBack, whose index (0 search, 1 contacts) picks how the reply is parsed. The
 * reply's resultCode is read from the ResultObject singleton, so each reply must be parsed before
 * that code is checked. Analytics page timing starts in onResume and ends in onPause under the
 * class's simple name.
 */
package com.lorretro.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.adapter.AbsBaseAdapter;
import com.lorretro.app.adapter.AddFriendAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.ContactInfo;
import com.lorretro.app.bean.PersonList;
import com.lorretro.app.bean.PhoneEntity;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.bean.UserPrivacy;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.utils.ContactService;
import com.lorretro.app.view.SearchView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加好友
 * 
 */
public class AddFriendActivity extends BaseTitleActivity implements View.OnClickListener {

	/**
	 * Created in initView and shared by the search listener and the contacts button.
	 */
	private NetworkService mService; // 网络请求服务对象。
	private AbsBaseAdapter adapter;
	private ListView add_listview;
	private ContactService cs;
	/**
	 * Replaced with a new list on each search reply, filled from the odd-indexed entries of the
	 * friends array.
	 */
	private List<UserPrivacy> privacyList;
	/**
	 * Kept for the activity's life; each search reply swaps in a new entity list rather than
	 * creating a new PersonList.
	 */
	private PersonList personList = new PersonList();

	private SearchView searchView;

	/**
	 * Analytics page name; set in onCreate, which runs before onResume first uses it.
	 */
	private String TGANAME = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend);

		DGApplication.getInstance().addActivity(this);
		TGANAME = AddFriendActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		cs = new ContactService(this);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds the service before any listener can send a request, then wires the header, the list,
	 * the search box and the two buttons.
	 */
	private void initView() {
		mService = new NetworkService(this);
		titleTv = (TextView) this.findViewById(R.id.header_title);
		titleTv.setText("添加好友");
		findViewById(R.id.header_menu_or_return).setOnClickListener(this);
		findViewById(R.id.text_addhaoyou).setOnClickListener(this);
		add_listview = (ListView) this.findViewById(R.id.add_listview);
		add_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes the entity list last passed to the adapter, so only
				// search results can be opened.
				UserEntity myuser = (UserEntity) adapter.getItem(position);
				String name = myuser.getName();
				Intent intent = new Intent(AddFriendActivity.this, FriendDetailActivity.class);
				intent.putExtra("position", "near");
				intent.putExtra("name", name);
				startActivity(intent);
			}

		});
		adapter = new AddFriendAdapter(this);
		add_listview.setAdapter(adapter);
		findViewById(R.id.add_firend_orcode).setOnClickListener(this);// 扫描二维码
		searchView = (SearchView) findViewById(R.id.searchview);
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {

			@Override
			public void onSearch(String string) {
				// A blank or whitespace-only keyword sends nothing and only shows a toast; a
				// non-blank keyword is sent as typed, untrimmed.
				if (!"".equals(string.trim())) {
					AjaxParams ajaxParams = new AjaxParams();
					ajaxParams.put("sessionid", DGApplication.getInstance().getUserEntity().getSessionId());
					ajaxParams.put("name", string);
					SearchUserCallBack ajaxcallBack = new SearchUserCallBack(0);

					// The loading popup is dismissed in both onFailure and onSuccess, so every
					// reply closes it.
					LoadDialog.getInstance().showPopupWindow(searchView, AddFriendActivity.this);
					mService.postNetwor(mService.getUrl("searchuserbylike"), ajaxParams, ajaxcallBack);

				} else {
					Toast.makeText(AddFriendActivity.this, "请输入关键字!", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * Handles both requests; index 0 parses a search reply into the list, index 1 parses contact
	 * statuses and opens the address-book screen.
	 */
	public class SearchUserCallBack extends AjaxCallBack<String> {
		int index;

		public SearchUserCallBack(int index) {
			this.index = index;
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);

		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// On failure the list keeps its current contents.
			LoadDialog.getInstance().dismiss();
			Toast.makeText(getApplicationContext(), "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			LoadDialog.getInstance().dismiss();
			try {
				System.out.println(t);
				// 先解析本次回复再读 resultCode: 搜索的 data 是对象, 通讯录的 data 是数组
				org.json.JSONObject json = this.index == 0 ? ResultObject.getInstance().parseJson(t) : null;
				if (this.index == 1) {
					ResultObject.getInstance().parseJsonArray(t);
				}
				// A nonzero code does nothing further; the popup is already closed.
				if (ResultObject.getInstance().resultCode == 0) {
					if (this.index == 0) {// 返回resultCode等于0搜索朋友请求
						List<UserEntity> entityList = new ArrayList<UserEntity>();
						if (json != null) {
							privacyList = new ArrayList<UserPrivacy>();
							JSONArray friend = json.getJSONArray("friends");
							for (int i = 0; i < friend.length(); i++) {
								JSONObject object = friend.getJSONObject(i);
								// Entries alternate user and privacy: with four entries, indices 0
								// and 2 become users and 1 and 3 become privacy settings, giving
								// two of each.
								if (i % 2 == 0) {
									UserEntity entity = new UserEntity();
									JSONObject user = object.getJSONObject("userInfo");
									entity.setNick(user.getString("nick"));
									entity.setName(user.getString("name"));
									entity.setBirthday(user.getLong("birthday"));
									// Several numbers arrive as strings; a non-numeric value
									// throws, the catch below swallows it, and the list is left
									// unchanged.
									entity.setSex(Integer.parseInt(user.getString("sex")));
									entity.setSignature(user.getString("signature"));
									entity.setUrl(user.getString("picsrc"));
									entity.setPicsrc(user.getString("picsrc"));
									entity.setGride(Integer.parseInt(user.getString("grade")));
									entity.setUpsid(Long.valueOf(user.getString("upsid")));
									entity.setPoint(user.getInt("point"));
									entityList.add(entity);// 返回的朋友列表
								} else {
									UserPrivacy privacy = new UserPrivacy();
									JSONObject pri = object.getJSONObject("userPrivacySettingInfo");
									privacy.setUpsid(pri.getLong("upsid"));
									privacy.setEmailavailabe(Integer.valueOf(pri.getString("emailavailabe")));
									privacy.setMsgfromstr(Integer.valueOf(pri.getString("msgfromstr")));
									privacy.setNeedverify(Integer.valueOf(pri.getString("needverify")));
									privacy.setPhoneavailable(Integer.valueOf(pri.getString("phoneavailable")));
									privacy.setRecofriend(Integer.valueOf(pri.getString("recofriend")));
									privacy.setSelfreclusive(Integer.valueOf(pri.getString("selfreclusive")));
									privacyList.add(privacy);

								}
							}
						} else {
							// When no object came back, the server message is shown and the empty
							// list below clears the screen.
							Toast.makeText(AddFriendActivity.this, ResultObject.getInstance().getResultMsg(), Toast.LENGTH_SHORT).show();
						}
						// An empty friends array also clears the list.
						personList.setEntityList(entityList);
						adapter.setData(personList);
						adapter.notifyDataSetChanged();

					} else if (this.index == 1) {// 返回resultCode等于0通讯录添加请求
						// The raw reply is parsed again here to read the data array directly.
						org.json.JSONObject result = new org.json.JSONObject(t);
						JSONArray arr = result.getJSONArray("data");
						List<PhoneEntity> list = new ArrayList<PhoneEntity>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject user = arr.getJSONObject(i);
							PhoneEntity phone = new PhoneEntity();
							phone.setNickname(user.getString("nickname"));
							phone.setPhone(user.getString("phone"));
							phone.setPicsrc(user.getString("picsrc"));
							phone.setStatus(user.getString("status"));
							phone.setUsername(user.getString("username"));
							list.add(phone);
						}
						// The contacts are passed on as one JSON string extra, since the list is
						// not put into the intent as objects.
						Gson gson = new Gson();
						Intent add = new Intent(AddFriendActivity.this, AddressBookActvity.class);
						add.putExtra("list", gson.toJson(list));
						startActivity(add);
					}
				}
			} catch (Exception e) {
				// Any parsing error is only printed; no toast is shown.
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_menu_or_return:
			finish();
			break;
		case R.id.text_addhaoyou:
			// The popup appears before the contacts are read, so it also covers that read.
			LoadDialog.getInstance().showPopupWindow(searchView, AddFriendActivity.this);
			List<ContactInfo> list = cs.getContactInfos();
			AjaxParams ajaxParams = new AjaxParams();
			String phones = "";
			// The last index gets no trailing comma: contacts with numbers 111, 222 and 333 give
			// "111,222,333". No contacts give an empty string.
			for (int i = 0; i < list.size(); i++) {
				ContactInfo info = list.get(i);
				if (i != list.size() - 1) {
					phones = phones + info.getPhone() + ",";
				} else {
					phones = phones + info.getPhone();
				}

				// Each number is also sent as its own parameter, keyed by the number, with the
				// contact's name as the value.
				ajaxParams.put(info.getPhone(), info.getName());
			}
			ajaxParams.put("sessionid", DGApplication.getInstance().getUserEntity().getSessionId());
			ajaxParams.put("phones", phones);
			SearchUserCallBack ajaxcallBack = new SearchUserCallBack(1);
			mService.postNetwor("https://api.service.example/boss-api/user/getphonestatus", ajaxParams, ajaxcallBack);
			break;
		case R.id.add_firend_orcode:
			Intent intent = new Intent();
			intent.setClass(this, MipcaActivityCapture.class);
			// If a scanner is already in the task, the activities above it are closed instead of
			// stacking another copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

}
