/*
 * Shows a paged, pull-to-refresh list of the users who joined one activity, chosen by the acid
 * extra, with a tab that swaps the list for a map fragment. loadData sends the current pageNo and
 * acid. GetActivityJoinUserCallBack parses the reply into UserEntity rows, replaces or extends
 * mUserList according to index, hands the rows to the adapter and posts index to mUIHandler.
 * mUIHandler then redraws the list and ends the matching PullDownView state. onRefresh, onMore and
 * message 99 set pageNo and index before calling loadData, and the callback reads index only when
 * the reply arrives.
 */
package com.lorretro.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.adapter.ApprovalAdapter;
import com.lorretro.app.adapter.ApprovalAdapter.ApprovalItem;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.PersonList;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.enumeration.MainAction;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.view.PullDownView;
import com.lorretro.app.view.PullDownView.OnPullDownListener;
import com.lorretro.app.widget.DGMapFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ApprovalActivity extends BaseTitleActivity implements
		OnCheckedChangeListener, OnClickListener, OnPullDownListener,
		OnItemClickListener {
	/**
	 * Indicator bars under the list and map tabs; onCheckedChanged paints the selected one light
	 * blue and the other white.
	 */
	private View view_bu1;
	private View view_bu2;

	private RadioButton listRb = null;
	private RadioButton mapRb = null;

	/**
	 * These codes serve both as Handler message what values and as the mode kept in index, so the
	 * callback can send index itself as the message.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	PullDownView mPullDownView;
	ListView mPlaceListView;
	ApprovalAdapter mAdapter;
	/**
	 * One-based page asked for by loadData. onMore raises it before the request and a failed or
	 * refused load-more lowers it again: after pages 1 and 2 load and page 3 fails, it goes 1, 2,
	 * 3, then back to 2.
	 */
	private int pageNo = 1;
	private NetworkService mService;
	private String name = "";
	/**
	 * Holder given to the adapter through setData; its entity list is pointed at mUserList after
	 * each accepted page.
	 */
	private PersonList personList = new PersonList();
	/**
	 * Activity id from the extras; sent as the acid parameter, given to the adapter, and published
	 * as the global activity id while the map tab is shown.
	 */
	private int acid;
	private int ifICreate;
	/**
	 * Mode of the latest request: load, refresh or more. It starts as load and is changed only by
	 * onRefresh, onMore and message 99, never back to load.
	 */
	private int index = WHAT_DID_LOAD_DATA;

	/**
	 * Rows shown so far; load and refresh swap in the new page's list, and load-more appends to
	 * whatever list it then holds.
	 */
	List<UserEntity> mUserList = new ArrayList<UserEntity>();
	/**
	 * Callback for one join-user request; every outcome ends with a message to mUIHandler so the
	 * pull-down view leaves its loading state.
	 */
	public class GetActivityJoinUserCallBack extends AjaxCallBack<String> {
        @Override
        public void onLoading(long count, long current) {
            super.onLoading(count, current);
        }

        @Override
        public void onFailure(Throwable t, String strMsg) {
            super.onFailure(t, strMsg);
            Toast.makeText(getApplicationContext(), "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
            // A load-more that failed takes its page back, so the next one asks for it again.
            if (index == WHAT_DID_MORE)
                pageNo--;
            mUIHandler.sendEmptyMessage(index);
        }

        @Override
        public void onSuccess(String response) {
            // Any missing key or wrong type in one element throws, and the catch below drops the
            // whole page. In that case mUIHandler is only told after the catch, to end the loading.
            try {
                JSONArray jsonArray = ResultObject.getInstance().parseJsonArray(response);
                // Only a result code of 0 read from the ResultObject singleton takes the accepted
                // path; any other code falls through to the tail after the catch.
                if (ResultObject.getInstance().resultCode == 0) {
                    List<UserEntity> tmpData = new ArrayList<UserEntity>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        UserEntity activity = new UserEntity();
                        activity.setUid(jo.getInt("uid"));
                        activity.setPicsrc(jo.getString("picsrc"));
                        activity.setName(jo.getString("name"));
                        activity.setSex(jo.getInt("sex"));
                        activity.setNick(jo.getString("nick"));
                        activity.setAge(jo.getInt("age"));
                        activity.setJoinUserStatus(jo.getInt("joinUserStatus"));
                        activity.setJoinUserInfo(jo.getString("joinUserInfo"));
                        activity.setDistance(jo.getInt("distance"));
                        activity.setSignature(jo.getString("signature"));
                        activity.setPoint(jo.getInt("point"));
                        activity.setBirthday(jo.getLong("birthday"));
                        tmpData.add(activity);
                    }
                    // Load and refresh take the new list as it is, while load-more appends: with
                    // 20 rows shown and 20 more received, the adapter gets 40.
                    switch (index) {
                        case WHAT_DID_LOAD_DATA:
                            mUserList = tmpData;
                            break;
                        case WHAT_DID_REFRESH:
                            mUserList = tmpData;
                            break;
                        case WHAT_DID_MORE:
                            mUserList.addAll(tmpData);
                            break;
                    }
                    personList.setEntityList(mUserList);
                    mAdapter.setData(personList);
                    // An accepted reply posts its mode from a new thread and returns, so the tail
                    // below runs only for a non-zero code or an exception. mUIHandler was created
                    // on the main thread, so handleMessage runs there.
                    switch (index) {
                        case WHAT_DID_LOAD_DATA:
                            new Thread(new  Runnable() {
                                @Override
                                public void run() {
                                    Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
                                    msg.sendToTarget();
                                }
                            }).start();
                            return;
                        case WHAT_DID_REFRESH:
                            new Thread(new  Runnable() {
                                @Override
                                public void run() {
                                    Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
                                    msg.obj = "After refresh " + System.currentTimeMillis();
                                    msg.sendToTarget();
                                }
                            }).start();
                            return;
                        case WHAT_DID_MORE:
                            new Thread(new  Runnable() {
                                @Override
                                public void run() {
                                    Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
                                    msg.obj = "After more " + System.currentTimeMillis();
                                    msg.sendToTarget();
                                }
                            }).start();
                            return;
                        default:
                            return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A refused or unreadable load-more takes its page back too, and says so.
            if (index == WHAT_DID_MORE) {
                pageNo--;
                Toast.makeText(getApplicationContext(), ResultObject.getInstance().resultCode != 0
                        ? ResultObject.getInstance().resultMsg : "加载失败", Toast.LENGTH_SHORT).show();
            }
            // For a load or refresh with a non-zero code, the list stays as it was and only the
            // loading state ends.
            mUIHandler.sendEmptyMessage(index);
        }
    }

	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause.
	 */
	private String TGANAME="";//umeng stats

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around);
		DGApplication.getInstance().addActivity(this);
		mService = new NetworkService(this);
		// The intent must carry extras: with none, getExtras returns null and the next line
		// throws, while a missing int key reads as 0.
		Bundle mBundle = getIntent().getExtras();
		name = mBundle.getString("name");
		acid = mBundle.getInt("acid");
		ifICreate = mBundle.getInt("ifICreate");
		TGANAME = ApprovalActivity.class.getSimpleName();
		// Automatic activity timing is switched off, so the page is timed only through onPageStart
		// and onPageEnd.
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		// initWidget must run first, because it assigns titleTv, listRb and mAdapter, which
		// initData and the first reply use.
		initWidget();
		initData();
	}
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

	private void initData() {
		titleTv.setText("报名用户");
		// Checking the list tab runs the list branch of onCheckedChanged when the state changes,
		// which shows the list and clears the global activity id.
		listRb.setChecked(true);
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Clears the global activity id published by the map tab, so it does not outlive this
		// screen.
		DGApplication.getInstance().setActivityId(0);
		super.onDestroy();
	}

	private void initWidget() {
		view_bu1 = findViewById(R.id.view_bu1);
		view_bu2 = findViewById(R.id.view_bu2);
		mPullDownView = (PullDownView) findViewById(R.id.main_listview);
		mPlaceListView = mPullDownView.getListView();
		mPlaceListView.setFadingEdgeLength(0);
		mPlaceListView.setCacheColorHint(R.color.transparent);
		mPlaceListView.setDividerHeight(0);
		// The adapter gets mUIHandler, so it can post messages such as what 99 back to this
		// activity.
		mAdapter = new ApprovalAdapter(this, mUIHandler,acid,ifICreate);
		mPlaceListView.setAdapter(mAdapter);
		mPlaceListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ApprovalActivity.this,
						FriendDetailActivity.class);
				// The row's tag is the adapter's ApprovalItem, and its name view's tag holds the
				// user name sent to FriendDetailActivity, together with position set to near.
				ApprovalItem item = (ApprovalItem) view.getTag();
				String friendName = (String) item.name.getTag();
				intent.putExtra("position", "near");
				intent.putExtra("name", friendName);
				startActivity(intent);
			}
		});
		titleTv = (TextView) findViewById(R.id.header_title);
		listRb = (RadioButton) findViewById(R.id.main_secheader_list);
		mapRb = (RadioButton) findViewById(R.id.main_secheader_map);
		findViewById(R.id.header_menu_or_return).setOnClickListener(this);
		listRb.setOnCheckedChangeListener(this);
		mapRb.setOnCheckedChangeListener(this);
		mPullDownView.setOnPullDownListener(this);
		mPullDownView.enableAutoFetchMore(true, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_menu_or_return:
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking events are ignored; only the button that became checked acts.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.main_secheader_list:
				view_bu1.setBackgroundColor(getResources().getColor(
						R.color.light_blue));
				view_bu2.setBackgroundColor(getResources().getColor(
						R.color.white));
				findViewById(R.id.around_container).setVisibility(View.GONE);
				findViewById(R.id.main_listview).setVisibility(View.VISIBLE);
				DGApplication.getInstance().setActivityId(0);
				break;
			case R.id.main_secheader_map:
				view_bu1.setBackgroundColor(getResources().getColor(
						R.color.white));
				view_bu2.setBackgroundColor(getResources().getColor(
						R.color.light_blue));
				DGApplication.getInstance().setActivityId(acid);
				// A place id left by AroundActivity's map would win over the activity id.
				DGApplication.getInstance().setPlaceId(0);
				findViewById(R.id.around_container).setVisibility(View.VISIBLE);
				findViewById(R.id.main_listview).setVisibility(View.GONE);
				// Each time the map tab is checked, a new map fragment replaces whatever the
				// container held.
				Fragment newFragment = DGMapFragment.newInstance(MainAction.NEAR_BY);
				FragmentManager ftm = getSupportFragmentManager();
				FragmentTransaction ft = ftm.beginTransaction();
				ft.replace(R.id.around_container, newFragment);
				ft.commit();
				break;

			default:
				break;
			}
		}
	}
	private void loadData() {
		AjaxParams params = new AjaxParams();
		// Coordinates come from the location stored on DGApplication and go out as strings,
		// together with the activity id and page.
		params.put("longitude", String.valueOf(DGApplication.getInstance().longitude));
		params.put("latitude", String.valueOf(DGApplication.getInstance().latitude));
		params.put("acid", String.valueOf(acid));
		params.put("pageNo", String.valueOf(pageNo));
		mService.getNetwor("https://api.example/boss-api/activity/getActivityJoinUser", params,
				new GetActivityJoinUserCallBack());
	}

	@Override
	public void onRefresh() {
		index = WHAT_DID_REFRESH;
		// Refresh restarts at page 1, and the reply replaces the list instead of appending.
		pageNo = 1;
		loadData();
	}

	@Override
	public void onMore() {
		// pageNo is raised before the request goes out; the callback lowers it again if this page
		// fails or is refused.
		pageNo = pageNo +1;
		index = WHAT_DID_MORE;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Redraws the list for each mode code and then ends the matching PullDownView state; what 99
	 * starts a new request instead.
	 */
	private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DID_LOAD_DATA:
                    mAdapter.notifyDataSetChanged();
                    mPullDownView.notifyDidLoad();
                    break;
                case WHAT_DID_REFRESH:
                    mAdapter.notifyDataSetChanged();
                    mPullDownView.notifyDidRefresh();
                    break;
                case WHAT_DID_MORE:
                    mAdapter.notifyDataSetChanged();
                    mPullDownView.notifyDidMore();
                    break;
                // Message 99 needs no payload; index becomes refresh, so the reply replaces the
                // list and ends a pull-down refresh.
                case 99:
                    // reload the first page
                    pageNo = 1;
                    index = WHAT_DID_REFRESH;
                    loadData();
                    break;
                default:
                    break;
            }
        }
    };
}
