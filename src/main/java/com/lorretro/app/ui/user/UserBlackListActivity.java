/*
 * Lists the user's blocked accounts and lets them remove one, or remove and follow, through two
 * levels of dialogs. onCreate posts "getuserblacklist", and MyCallBack with index 0 turns each
 * reply element's "user" object into a UserEntity row shown through NearByAdapter. Tapping a row
 * stores selectedUser and opens mMainDialog; each action there opens mItemDialog to confirm, which
 * posts the chosen endpoint with index 1, shows the LoadDialog popup and closes both dialogs. A
 * successful index-1 reply calls initData again, so the list is always fetched anew rather than
 * edited in place. Page time is tracked by hand with MobclickAgent.
 */
package com.lorretro.app.ui.user;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.adapter.AbsBaseAdapter;
import com.lorretro.app.adapter.NearByAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.PersonList;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.ui.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe 用户设置-黑名单
 */
public class UserBlackListActivity extends BaseTitleActivity {
	private LayoutInflater layoutInflater;
	private ListView mListView;
	private Dialog mMainDialog;
	private Dialog mItemDialog;
	private AbsBaseAdapter mAdapter;
	private NetworkService Mservice;
	
	private String data;
	/**
	 * Replaced by a new list on every reply with result code 0; the tapped row position is used
	 * directly as an index into it.
	 */
	private List<UserEntity> userEntity;
	/**
	 * Set on row tap and read when a confirm button is pressed, so the name sent is that of the
	 * last row tapped.
	 */
	private UserEntity selectedUser;
	private String stringExtra;
	private String TGANAME="";		//友盟需要的

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_blacklist);
		DGApplication.getInstance().addActivity(this);
		
		TGANAME=UserBlackListActivity.class.getSimpleName();
		//友盟相关
		MobclickAgent.setDebugMode(true);	//设置调试模式		
		MobclickAgent.openActivityDurationTrack(false);	//禁止默认的页面统计方式，这样将不会再自动统计Activity。
		MobclickAgent.updateOnlineConfig(this);
		
		// Obtained before initData, which uses it at once to post the first request.
		Mservice = NetworkService.getNetworkService(this);

		initView();
		initData();

	}
	
    //友盟相关
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		mListView = (ListView) findViewById(R.id.user_blacklist_listview);
		((TextView) findViewById(R.id.header_title)).setText("黑名单");
		// 返回按钮
		findViewById(R.id.header_menu_or_return).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						finish();
					}

				});
		// 列表点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row position, used as the index into userEntity.
				selectedUser = userEntity.get(arg2);
				final View v = layoutInflater.inflate(
						R.layout.dialog_black_list, null);
				// black_list_cancel opens the dialog_black_remove confirmation, whose confirm
				// button posts "removefromblacklist".
				v.findViewById(R.id.black_list_cancel).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View arg0) {
								final View v = layoutInflater.inflate(
										R.layout.dialog_black_remove, null);
								v.findViewById(R.id.dialog_confirm)
										.setOnClickListener(
												new View.OnClickListener() {
													public void onClick(View arg0) {
														AjaxParams ajaxParams = new AjaxParams();
														ajaxParams
																.put("sessionid",
																		DGApplication
																				.getInstance()
																				.getUserEntity()
																				.getSessionId());
														ajaxParams.put("name",
																selectedUser.getName());
														MyCallBack callback = new MyCallBack(
																1);
														LoadDialog
																.getInstance()
																.showPopupWindow(
																		arg0,
																		UserBlackListActivity.this);
														Mservice.postNetwor(
																Mservice.getUrl("removefromblacklist"),
																ajaxParams,
																callback);
														// Both dialogs close right after posting, before any
														// reply; the LoadDialog popup stays until MyCallBack
														// dismisses it.
														mItemDialog.dismiss();
														mMainDialog.dismiss();
													}
												});
								v.findViewById(R.id.dialog_return)
										.setOnClickListener(new View.OnClickListener() {
											public void onClick(View arg0) {
												mItemDialog.dismiss();
											}
										});
								mItemDialog = new Dialog(
										UserBlackListActivity.this);
								mItemDialog = new Dialog(
										UserBlackListActivity.this,
										R.style.MyDialog);
								mItemDialog.setContentView(v);
								mItemDialog.setCancelable(true);
								mItemDialog.show();
							}
						});
				// Same flow as the removal branch, but the confirm button posts
				// "removefromblacklistandfollow".
				v.findViewById(R.id.black_list_addfriend).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View arg0) {
								final View v = layoutInflater.inflate(
										R.layout.dialog_black_addfriend, null);
								v.findViewById(R.id.dialog_confirm)
										.setOnClickListener(
												new View.OnClickListener() {
													public void onClick(View arg0) {
														AjaxParams ajaxParams = new AjaxParams();
														ajaxParams
																.put("sessionid",
																		DGApplication
																				.getInstance()
																				.getUserEntity()
																				.getSessionId());
														ajaxParams.put("name",
																selectedUser.getName());
														MyCallBack callback = new MyCallBack(
																1);
														LoadDialog
																.getInstance()
																.showPopupWindow(
																		arg0,
																		UserBlackListActivity.this);
														Mservice.postNetwor(
																Mservice.getUrl("removefromblacklistandfollow"),
																ajaxParams,
																callback);
														mItemDialog.dismiss();
														mMainDialog.dismiss();
													}
												});
								v.findViewById(R.id.dialog_return)
										.setOnClickListener(new View.OnClickListener() {
											public void onClick(View arg0) {
												mItemDialog.dismiss();
											}
										});
								mItemDialog = new Dialog(
										UserBlackListActivity.this);
								mItemDialog = new Dialog(
										UserBlackListActivity.this,
										R.style.MyDialog);
								mItemDialog.setContentView(v);
								mItemDialog.setCancelable(true);
								mItemDialog.show();
							}
						});
				// In the outer dialog dialog_return closes only mMainDialog; in the inner dialogs
				// it closes only mItemDialog and leaves the outer one open.
				v.findViewById(R.id.dialog_return).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View arg0) {
								mMainDialog.dismiss();
							}
						});
				// A new dialog is built on every row tap, with a fresh layout whose listeners
				// capture the current selectedUser flow.
				mMainDialog = new Dialog(UserBlackListActivity.this,
						R.style.MyDialog);
				mMainDialog.setContentView(v);
				mMainDialog.setCancelable(true);
				mMainDialog.show();

			}
		});
	}

	/**
	 * 黑名单列表请求接口
	 */
	private void initData() {
		// Also called from MyCallBack after a successful index-1 reply, so each change ends in a
		// full reload handled with index 0.
		AjaxParams ajaxParams = new AjaxParams();
		// sessionid
		String sessionId = DGApplication.getInstance().getUserEntity()
				.getSessionId();
		ajaxParams.put("sessionid", sessionId);
		MyCallBack callback = new MyCallBack(0);
		Mservice.postNetwor(Mservice.getUrl("getuserblacklist"), ajaxParams,
				callback);

	}

	/**
	 * 异步网络请求
	 * 
	 * index 0：加载数据；1：操作后重新加载
	 */
	public class MyCallBack extends AjaxCallBack<String> {
		/**
		 * 0 means the reply carries the list to show; 1 means a remove action finished and the
		 * list must be fetched again.
		 */
		private int index;

		public MyCallBack(int index) {
			this.index = index;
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
		public void onSuccess(String t) {
			// Dismissed first on both paths; for the first load with index 0 this class has shown
			// no popup.
			LoadDialog.getInstance().dismiss();
			super.onSuccess(t);
			try {
				JSONArray jsonArray = ResultObject.getInstance()
						.parseJsonArray(t);
				// 信息提示
				Toast.makeText(UserBlackListActivity.this,
						ResultObject.getInstance().resultMsg, Toast.LENGTH_SHORT)
						.show();
				if (ResultObject.getInstance().resultCode == 0) {
					// A new list is assigned on every zero result; with index 0 it is filled from
					// the array, and with index 1 it stays empty until the reload's reply arrives.
					userEntity = new ArrayList<UserEntity>();

					if (index == 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each array element wraps the account in a "user" object; picsrc,
							// name, sex and nick are read with the strict getters, so a missing
							// key throws a JSONException, which is caught below, and no adapter is
							// set for that reply.
							JSONObject object = jsonArray.getJSONObject(i)
									.getJSONObject("user");
							UserEntity user = new UserEntity();
							user.setIsVisitor(1);
							user.setPicsrc(object.getString("picsrc"));
							user.setName(object.getString("name"));
							user.setSex(object.getInt("sex"));
							user.setNick(object.getString("nick"));
							userEntity.add(user);
						}
						PersonList p = new PersonList();
						p.setEntityList(userEntity);
						mAdapter = new NearByAdapter(UserBlackListActivity.this);
						mAdapter.setState(0);
						mAdapter.setData(p);
						mAdapter.disableHeaderRows();
						mListView.setAdapter(mAdapter);
					} else if (index == 1) {
						initData();
					}

				} else if (ResultObject.getInstance().resultCode == 10) {
					PersonList p = new PersonList();
					p.setEntityList(userEntity);
					mAdapter = new NearByAdapter(UserBlackListActivity.this);
					mAdapter.setState(0);
					mAdapter.setData(p);
					mAdapter.disableHeaderRows();
					mListView.setAdapter(mAdapter);
				}

			} catch (Exception e) {
				// Parse errors are only printed; the loading popup was already dismissed at the
				// top of onSuccess.
				e.printStackTrace();
			}
		}
	}
}
