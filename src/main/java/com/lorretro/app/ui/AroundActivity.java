/*
 * Shows a paged, pull-to-refresh list of the users near one place, chosen by the pid extra, with a
 * tab that swaps the list for a map fragment. loadData sends pid and pageNo.
 * GetPlaceNearUserCallBack turns the reply into UserEntity rows, replaces or extends mUserList
 * according to index, gives the rows to NearByAdapter and posts index to mUIHandler, which redraws
 * the list and ends the matching PullDownView state. The map tab publishes pid as the global place
 * id, and both the list tab and onDestroy set it back to 0.
 */
package com.lorretro.app.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.lorretro.app.adapter.AbsBaseAdapter;
import com.lorretro.app.adapter.NearByAdapter;
import com.lorretro.app.adapter.NearByAdapter.NearByItem;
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

public class AroundActivity extends BaseTitleActivity implements
		OnCheckedChangeListener, OnClickListener, OnPullDownListener,
		OnItemClickListener {
	/**
	 * Indicator bars under the two tabs; the checked tab's bar turns light blue and the other
	 * white.
	 */
	private View view_bu1;
	private View view_bu2;

	private RadioButton listRb = null;
	private RadioButton mapRb = null;

	/**
	 * These codes are both the Handler what values and the mode stored in index, so the callback
	 * sends index unchanged as its message.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	PullDownView mPullDownView;
	ListView mPlaceListView;
	AbsBaseAdapter mAdapter;
	/**
	 * Place id read from the extras in initData; sent with each request and published as the
	 * global place id while the map tab is shown.
	 */
	private int pid;
	/**
	 * One-based page; onMore raises it first and a failed or refused load-more puts it back, so
	 * pageNo 2 becomes 3 for the request and returns to 2 if that page is not accepted.
	 */
	private int pageNo = 1;
	private NetworkService mService;
	private PersonList personList = new PersonList();
	/**
	 * Mode of the latest request. It starts as load and only onRefresh and onMore change it, so
	 * the first reply always ends with notifyDidLoad.
	 */
	private int index = WHAT_DID_LOAD_DATA;
	private String TGANAME="";//umeng stats

	/**
	 * Current rows; a load or refresh replaces this reference, and a load-more adds to it.
	 */
	List<UserEntity> mUserList = new ArrayList<UserEntity>();
	/**
	 * Callback for one nearby-user request; success, refusal and failure all end by messaging
	 * mUIHandler.
	 */
	public class GetPlaceNearUserCallBack extends AjaxCallBack<String> {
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
            // One malformed element throws, and the catch drops the whole page; mUIHandler is then
            // only told after the catch, to end the loading.
            try {
                JSONArray jsonArray = ResultObject.getInstance().parseJsonArray(response);
                // A result code other than 0 from the ResultObject singleton skips the rows and
                // goes to the tail after the catch.
                if (ResultObject.getInstance().resultCode == 0) {
                    List<UserEntity> tmpData = new ArrayList<UserEntity>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        UserEntity activity = new UserEntity();
                        // The visitor flag is kept on each entity; the item click listener refuses
                        // rows whose flag reads 0.
                        activity.setIsVisitor(jo.getInt("isVisitor"));
                        activity.setPicsrc(jo.getString("picsrc"));
                        activity.setName(jo.getString("name"));
                        activity.setSex(jo.getInt("sex"));
                        activity.setNick(jo.getString("nick"));
                        activity.setLongitude(jo.getDouble("longitude"));
                        activity.setLatitude(jo.getDouble("latitude"));
                        // The reply names the distance key dis, not distance.
                        activity.setDistance(jo.getInt("dis"));
                        tmpData.add(activity);
                    }
                    // Load and refresh keep only the new page; load-more joins it to the rows
                    // already shown, so 15 shown plus 15 received gives 30.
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
                    // After an accepted reply, the mode is posted from a short-lived thread and
                    // the method returns; the Handler belongs to the main looper, so the UI work
                    // still runs on the main thread.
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
            // For a refused load or refresh, the rows stay unchanged and only the pull-down state
            // is closed.
            mUIHandler.sendEmptyMessage(index);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around);
		DGApplication.getInstance().addActivity(this);
		// Name used for the analytics page start and end in onResume and onPause.
		TGANAME = AroundActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		// initWidget sets up titleTv, listRb and mAdapter before initData uses them.
		initWidget();
		initData();
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME); //统计页面
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME); //统计页面
		MobclickAgent.onPause(this);
	}

	private void initData() {
		// The service and pid are set here, before the first loadData, which needs both.
		mService = new NetworkService(this);
		// The intent must carry extras; a missing pid key reads as 0.
		pid = getIntent().getExtras().getInt("pid");
		titleTv.setText("周边的人");
		// Checking the list tab fires the list branch of onCheckedChanged when the state changes,
		// which sets the global place id to 0 and shows the list.
		listRb.setChecked(true);
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Clears the published place id so it does not outlive this screen.
		DGApplication.getInstance().setPlaceId(0);
		super.onDestroy();
	}

	private void initWidget() {

		mPullDownView = (PullDownView) findViewById(R.id.main_listview);
		mPlaceListView = mPullDownView.getListView();
		// Rows are split by this drawable at a height of 1 pixel.
		Drawable d = getResources().getDrawable(
				R.drawable.hengxian);
		mPlaceListView.setFadingEdgeLength(0);
		mPlaceListView.setCacheColorHint(R.color.transparent);
		mPlaceListView.setDivider(d);
		mPlaceListView.setDividerHeight(1);
		mAdapter = new NearByAdapter(this);
		mPlaceListView.setAdapter(mAdapter);
		mPlaceListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intent = new Intent(AroundActivity.this,
							FriendDetailActivity.class);
					// The row's tag is the adapter's NearByItem, and its age view's tag holds the
					// visitor flag as an Integer.
					NearByItem item = (NearByItem) view.getTag();
					int isVisitor = (Integer) item.age.getTag();
					if (isVisitor==0) {
						Toast.makeText(AroundActivity.this, "当前选择对象无法查看", Toast.LENGTH_SHORT).show();
					}else{
						// The name view's tag holds the user name passed to FriendDetailActivity.
						String friendName = (String) item.name.getTag();
						intent.putExtra("position", "near");
						intent.putExtra("name", friendName);
						startActivity(intent);
					}


			}
		});
		titleTv = (TextView) findViewById(R.id.header_title);
		listRb = (RadioButton) findViewById(R.id.main_secheader_list);
		mapRb = (RadioButton) findViewById(R.id.main_secheader_map);
		view_bu1 = findViewById(R.id.view_bu1);
		view_bu2 = findViewById(R.id.view_bu2);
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
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.main_secheader_list:
				view_bu1.setBackgroundColor(getResources().getColor(
						R.color.light_blue));
				view_bu2.setBackgroundColor(getResources().getColor(
						R.color.white));
				// Switching back to the list clears the place id the map tab set.
				DGApplication.getInstance().setPlaceId(0);
				findViewById(R.id.around_container).setVisibility(View.GONE);
				findViewById(R.id.main_listview).setVisibility(View.VISIBLE);
				break;
			case R.id.main_secheader_map:
				view_bu1.setBackgroundColor(getResources().getColor(
						R.color.white));
				view_bu2.setBackgroundColor(getResources().getColor(
						R.color.light_blue));
				// The place id is set before the fragment transaction is committed.
				DGApplication.getInstance().setPlaceId(pid);
				findViewById(R.id.around_container).setVisibility(View.VISIBLE);
				findViewById(R.id.main_listview).setVisibility(View.GONE);
				// A new map fragment replaces the container's content each time the map tab is
				// checked.
				Fragment newFragment = DGMapFragment
						.newInstance(MainAction.NEAR_BY);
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
		// The request carries only the place id and page.
		params.put("pid", String.valueOf(pid));
		params.put("pageNo", String.valueOf(pageNo));
		mService.getNetwor("https://api.example/boss-api/place/getPlaceNearUser", params,
				new GetPlaceNearUserCallBack());
	}

	@Override
	public void onRefresh() {
		index = WHAT_DID_REFRESH;
		// A refresh starts again at page 1, and its reply replaces the rows.
		pageNo = 1;
		loadData();
	}

	@Override
	public void onMore() {
		// The page is raised before the request; the callback undoes it if this page is not
		// accepted.
		pageNo = pageNo +1;
		index = WHAT_DID_MORE;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Handles only the three mode codes, redrawing the list and then closing the matching
	 * PullDownView state; other what values do nothing.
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
                default:
                    break;
            }
        }
    };
}
