/*
 * Shows the signed-in user's friends, follows or fans in a pull-to-refresh list, and lets the user
 * filter the rows by sport or switch which relation is shown. loadData posts a request for the
 * relation stored in DGApplication, and GetUserFriendsCallBack parses the reply into entityList
 * and hands it to the adapter through personList. The filter and relation clicks from both popups
 * go to the one listener, myOnClickListener. That listener either narrows personList to a subset
 * or stores a new relation and reloads. shouNoDataView swaps the list for a tap-to-reload view
 * whenever entityList ends up empty.
 */
package com.lorretro.app.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.adapter.AbsBaseAdapter;
import com.lorretro.app.adapter.FriendAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.PersonList;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.dialog.FriendDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.ui.FriendDetailActivity;
import com.lorretro.app.view.ListViewFrame;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * desc：好友列表
 */
public class FriendListFragment extends Fragment implements
		ListViewFrame.IXListViewListener {

	/**
	 * Besides drawing rows, the adapter owns two popups, friendCategoryDialog and mDialog, which
	 * myOnClickListener reaches into and dismisses.
	 */
	AbsBaseAdapter mAdapter;
	private ListViewFrame mListView;
	private NetworkService mService;
	private RelativeLayout mRefresh;
	/**
	 * Chooses which message loadEnd posts; onRefresh sets it to WHAT_DID_REFRESH.
	 */
	private int index = 0;
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * The object the adapter reads from; the filters replace its entity list with a subset, while
	 * entityList keeps the full reply.
	 */
	private PersonList personList = new PersonList();
	/**
	 * Replaced with a new empty list on every request, so its identity marks the newest request
	 * and its contents are that request's rows.
	 */
	private List<UserEntity> entityList;
	private Button headerButton;
	private FriendDialog mDialog;
	private List<UserEntity> YMQList;
	private List<UserEntity> LHList;
	/**
	 * Picks the header label by the stored relation when the fragment is built, so the relation
	 * must be 0, 1 or 2, or the array index throws; relation 1 selects the second label.
	 */
	private String screen = new String[] { "我的好友▼", "我的关注▼", "我的粉丝▼" }[DGApplication.getInstance().getRelation()];

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views found here are used by onActivityCreated, which the framework calls after this
		// method.
		View v = inflater.inflate(R.layout.main_listview, container, false);
		mRefresh = (RelativeLayout) v.findViewById(R.id.main_listview_refresh);
		headerButton = (Button) v
				.findViewById(R.id.activity_listview_headeritem_dialog);
		// The dialog is built once; its click listener is set again each time it is shown.
		mDialog = new FriendDialog(getActivity());
		headerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDialog.setOnClick(myOnClickListener);
				mDialog.showPopupWindow(headerButton);
			}
		});
		headerButton.setText(screen);
		mListView = (ListViewFrame) v.findViewById(R.id.main_listview);
		// Pull-to-load-more is enabled, but onLoadMore only stops the indicators and fetches
		// nothing.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mService must exist before loadData runs, so the first load is started at the end of
		// this method.
		mService = new NetworkService(getActivity());
		mAdapter = new FriendAdapter(getActivity());
		mAdapter.setOnClickListener(myOnClickListener);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's tag holds its FriendItem, and that item's name view carries the name
				// string sent to the detail screen as the "name" extra.
				FriendAdapter.FriendItem item = (FriendAdapter.FriendItem) view.getTag();
				String name = (String) item.name.getTag();
				Intent intent = new Intent(getActivity(),
						FriendDetailActivity.class);
				intent.putExtra("name", name);
				startActivity(intent);
			}
		});
		loadData();
	}

	private void loadData() {
		// Without a signed-in user no request is sent, and entityList keeps whatever it held
		// before.
		if (DGApplication.getInstance().getUserEntity() != null) {
			// The new list is created before the callback, so the callback captures this list as
			// its own.
			entityList = new ArrayList<UserEntity>();
			AjaxParams ajxParams = new AjaxParams();
			ajxParams.put("sessionid", DGApplication.getInstance().getUserEntity()
					.getSessionId());
			ajxParams.put("spcid", "");
			// The numeric relation is sent as text; relation 2 becomes "2".
			ajxParams.put("relation", DGApplication.getInstance().getRelation()
					+ "");
			ajxParams.put("name", "");
			GetUserFriendsCallBack getUserFriendsCallBack = new GetUserFriendsCallBack();
			mService.postNetwor(
					mService.getUrl("getuserfriends"), ajxParams,
					getUserFriendsCallBack);
		}
	}

	// Swaps between the list and the tap-to-reload view depending on whether there is data
	@SuppressWarnings({ "unused", "deprecation" })
	private void shouNoDataView() {

		// Hides the list by shrinking it to 0x0 and expands the reload view to fill the parent;
		// the else branch does the reverse.
		if (entityList.size() == 0) {

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mListView
					.getLayoutParams();
			layoutParams.height = 0;
			layoutParams.width = 0;
			mListView.setLayoutParams(layoutParams);
			LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mRefresh
					.getLayoutParams();
			mParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			mParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mRefresh.setLayoutParams(mParams);
			mRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The reload is started, and the list is shown again at once without waiting
					// for the reply; an empty reply shrinks it again through the callback.
					loadData();
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mListView
							.getLayoutParams();
					layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
					layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
					mListView.setLayoutParams(layoutParams);
					LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mRefresh
							.getLayoutParams();
					mParams.height = 0;
					mParams.width = 0;
					mRefresh.setLayoutParams(mParams);
				}
			});
		} else {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mListView
					.getLayoutParams();
			layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mListView.setLayoutParams(layoutParams);
			LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mRefresh
					.getLayoutParams();
			mParams.height = 0;
			mParams.width = 0;
			mRefresh.setLayoutParams(mParams);
		}
	}

	@Override
	public void onRefresh() {
		// Records that the refresh indicator is active, then reloads the same relation.
		index = WHAT_DID_REFRESH;
		loadData();
	}

	/**
	 * Called on success, failure and parse error, so both indicators stop however a request ends.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		onLoad();
	}

	/**
	 * Each branch posts from a new thread; the handler runs the message on the thread it was
	 * created on, with a timestamp string in obj for refresh and more.
	 */
	private void loadEnd() {
		switch (index) {
		case WHAT_DID_LOAD_DATA:
			new Thread(new Runnable() {
				public void run() {
					Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
					msg.sendToTarget();
				}
			}).start();
			break;
		case WHAT_DID_REFRESH:
			new Thread(new Runnable() {
				public void run() {
					Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
					msg.obj = "After refresh " + System.currentTimeMillis();
					msg.sendToTarget();
				}
			}).start();
			break;
		case WHAT_DID_MORE:
			new Thread(new Runnable() {
				public void run() {
					Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
					msg.obj = "After more " + System.currentTimeMillis();
					msg.sendToTarget();
				}
			}).start();
			break;
		}
	}

	/**
	 * Created with the fragment, so it is bound to the thread that builds the fragment.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:

				break;
			case WHAT_DID_REFRESH:

				break;
			case WHAT_DID_MORE:

				break;
			}
		}
	};

	/**
	 * Shared by the header dialog and the adapter, so it branches on the id of the clicked view.
	 */
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_ymq:
				// The category popup is closed before filtering so it does not stay over the new
				// rows.
				if (mAdapter.friendCategoryDialog.mPopupWindow != null) {
					mAdapter.friendCategoryDialog.mPopupWindow.dismiss();
				}
				YMQList = new ArrayList<UserEntity>();
				// Filters the full result of the last request, so a second sport filter does not
				// search only the rows the first one left.
				List<UserEntity> mYMQList = entityList;
				for (int j = 0; j < mYMQList.size(); j++) {
					UserEntity userEntity = mYMQList.get(j);
					if ("羽毛球".equals(userEntity.getSportcatery())) {
						YMQList.add(userEntity);
					}
				}
				// When nothing matches, a toast is shown and personList keeps its current rows.
				if (YMQList.size() == 0) {
					Toast.makeText(getActivity(), "您的好友里没有羽毛球用户",
							Toast.LENGTH_SHORT).show();
				} else {
					personList.setEntityList(YMQList);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.my_lh:
				if (mAdapter.friendCategoryDialog.mPopupWindow != null) {
					mAdapter.friendCategoryDialog.mPopupWindow.dismiss();
				}
				LHList = new ArrayList<UserEntity>();
				List<UserEntity> mLHList = entityList;
				for (int j = 0; j < mLHList.size(); j++) {
					UserEntity userEntity = mLHList.get(j);
					if ("轮滑".equals(userEntity.getSportcatery())) {
						LHList.add(userEntity);
					}
				}
				if (LHList.size() == 0) {
					Toast.makeText(getActivity(), "您的好友里没有轮滑用户",
							Toast.LENGTH_SHORT).show();
				} else {
					personList.setEntityList(LHList);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.my_quanbu:
				if (mAdapter.friendCategoryDialog.mPopupWindow != null) {
					mAdapter.friendCategoryDialog.mPopupWindow.dismiss();
				}
				// Shows the full reply again after a sport filter.
				personList.setEntityList(entityList);
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.my_guanzhu:
				// A relation switch closes both popups, updates the label, and stores the relation
				// so the request and later fragments use it. Because loadData replaces entityList,
				// a reply still pending for the old relation is then dropped.
				mDialog.dismiss();
				if (mAdapter.mDialog != null
						&& mAdapter.mDialog.mPopupWindow != null) {
					mAdapter.mDialog.mPopupWindow.dismiss();
				}
				screen = "我的关注▼";
				headerButton.setText(screen);
				DGApplication.getInstance().setRelation(1);
				loadData();
				break;
			case R.id.my_fensi:
				mDialog.dismiss();
				if (mAdapter.mDialog != null
						&& mAdapter.mDialog.mPopupWindow != null) {
					mAdapter.mDialog.mPopupWindow.dismiss();
				}
				screen = "我的粉丝▼";
				headerButton.setText(screen);
				DGApplication.getInstance().setRelation(2);
				loadData();
				break;
			case R.id.my_haoyou:
				if (mAdapter.mDialog != null
						&& mAdapter.mDialog.mPopupWindow != null) {
					mAdapter.mDialog.mPopupWindow.dismiss();
				}
				mDialog.dismiss();
				screen = "我的好友▼";
				headerButton.setText(screen);
				DGApplication.getInstance().setRelation(0);
				loadData();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Turns one getuserfriends reply into rows for the list; each loadData call makes a new
	 * instance.
	 */
	public class GetUserFriendsCallBack extends AjaxCallBack<String> {

		// The list loadData made for this request. A later request replaces entityList, and the
		// reply to this one is then dropped instead of filling the newer list.
		private List<UserEntity> list = entityList;

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// The toast is skipped once the fragment is detached and has no activity.
			if (getActivity() != null)
				Toast.makeText(getActivity(), "当前网络不可用,请检查您的网络设置",
						Toast.LENGTH_SHORT).show();
			onLoad();
			// entityList is the empty list loadData just made, so a failed request shows the
			// reload view.
			shouNoDataView();
		}

		@Override
		public void onSuccess(String t) {
			// A reply for an older request returns here without touching the list or the
			// indicators.
			if (list != entityList)
				return;
			try {
				JSONObject jsonObject;
				jsonObject = ResultObject.getInstance().parseJson(t);
				JSONArray jsonArray;
				// parseJson must run first; it sets the resultCode read here. A non-zero code
				// takes the else branch with the still-empty list, so the reload view appears.
				if (ResultObject.getInstance().resultCode == 0) {
					jsonArray = jsonObject.getJSONArray("friends");
					for (int i = 0; i < jsonArray.length(); i++) {
						UserEntity user = new UserEntity();
						JSONObject jsonobj = jsonArray.getJSONObject(i);
						JSONObject jsonobj2 = jsonobj.getJSONObject("user");
						user.setNotename(jsonobj.getString("notename"));
						user.setNick(jsonobj2.getString("nick"));
						user.setName(jsonobj2.getString("name"));
						user.setCrazyModel(jsonobj2.getString("crazyModel"));
						user.setBirthday(jsonobj2.getLong("birthday"));
						// sex arrives as text; a non-numeric value throws NumberFormatException,
						// which the catch below handles.
						user.setSex(Integer.parseInt(jsonobj2.getString("sex")));
						user.setSignature(jsonobj2.getString("signature"));
						// The same picsrc value is stored both as the url and as picsrc.
						user.setUrl(jsonobj2.getString("picsrc"));
						user.setPicsrc(jsonobj2.getString("picsrc"));
						user.setDistance(jsonobj2.getInt("distance"));
						user.setSportLevelName(jsonobj2
								.getString("sportLevelName"));
						user.setSportLevelPicsrc(jsonobj2
								.getString("sportLevelPicsrc"));
						// Only the first row of the reply gets order 1.
						if (i == 0) {
							user.setOrder(1);
						}
						entityList.add(user);
					}
					personList.setEntityList(entityList);
					mAdapter.setScreen(screen);
					mAdapter.setData(personList);
					onLoad();
					shouNoDataView();
				} else {
					personList.setEntityList(entityList);
					mAdapter.setScreen(screen);
					mAdapter.setData(personList);
					onLoad();
					shouNoDataView();
				}
			} catch (Exception e) {
				e.printStackTrace();
				onLoad();
			}
		}

	}

}
