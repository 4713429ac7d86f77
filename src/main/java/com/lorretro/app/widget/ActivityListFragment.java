/*
 * Shows a paged, pull-to-refresh list of activities from the server, filtered by status and sorted
 * by distance or time. onActivityCreated creates the network service and adapter, then calls
 * onRefresh. Refresh, load-more, the header filter dialog and adapter messages through mUIHandler
 * each set pageNo and isFirst and then call loadData or loadJoined. Both requests report to
 * SearchByPoiLLCallBack, which passes successful pages to parseJson to replace or extend mList and
 * feed the adapter. shouNoDataView then switches between the list and a tap-to-reload placeholder.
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
import com.lorretro.app.adapter.ActivityAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.ActivityEntity;
import com.lorretro.app.bean.ActivityList;
import com.lorretro.app.dialog.ActivityDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.ui.ActivityDetailActivity;
import com.lorretro.app.view.ListViewFrame;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListFragment extends Fragment implements ListViewFrame.IXListViewListener {

    private NetworkService mService;

    private ListViewFrame mListView;

    private ActivityAdapter mAdapter;

    private ActivityList activityList;

    /**
     * Filter code matching the header labels: 1 for activities open to sign-up, 2 for joined ones,
     * anything else for ended ones. It is static, so a new fragment instance starts with the last
     * filter chosen.
     */
    private static int activityStatus = 1;

    private List<ActivityEntity> mList = new ArrayList<ActivityEntity>();

    private Button headerButton;

    /**
     * Computed once per instance from the static activityStatus, so the header label matches
     * whatever filter is carried over.
     */
    private String screen = activityStatus == 2 ? "已经报名的活动▼" : activityStatus == 1 ? "可以报名的活动▼" : "已经结束的活动▼";

    private RelativeLayout mRefresh;

    /**
     * "dis" asks the server to sort by distance. parseJson labels any other value as the time
     * sort. mUIHandler replaces it on a what 4 message.
     */
    private String order = "dis";

    private String orderName = "距离排序▼";

    /**
     * One-based page number. It is reset to 1 by refresh and by filter or sort changes, raised by
     * load-more, and lowered again when a load-more fails.
     */
    private int pageNo = 1;

    /**
     * Sent as the name parameter of both requests. Nothing here assigns it another value.
     */
    private String name = "";

    private static final int WHAT_DID_LOAD_DATA = 0;

    private static final int WHAT_DID_REFRESH = 1;

    private static final int WHAT_DID_MORE = 2;

    /**
     * Load mode read by parseJson and the failure paths: 0 before any request, 1 for a request
     * whose page replaces the list, 2 for a load-more whose page is appended.
     */
    private int isFirst = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must hold the list and the placeholder as LinearLayout children, because
        // shouNoDataView casts both views' layout params to LinearLayout.LayoutParams.
        View v = inflater.inflate(R.layout.main_listview, container, false);
        mRefresh = (RelativeLayout) v.findViewById(R.id.main_listview_refresh);
        headerButton = (Button) v
                .findViewById(R.id.activity_listview_headeritem_dialog);
        // The dialog gets mUIHandler and reports the chosen filter or sort back to it as a what 3
        // or what 4 message.
        headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityDialog mDialog = new ActivityDialog(getActivity(),
                        mUIHandler);
                mDialog.showPopupWindow(headerButton);
            }
        });
        headerButton.setText(screen);
        mListView = (ListViewFrame) v.findViewById(R.id.main_listview);
        // With pull loading enabled, ListViewFrame calls onLoadMore through the listener set on
        // the next line.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before onRefresh, because the request methods use mService and
        // parseJson uses mAdapter, both created there.
        initView();
        onRefresh();
    }

    private void initView() {
        mService = new NetworkService(getActivity());
        mAdapter = new ActivityAdapter(getActivity(), mUIHandler);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                // Each row's tag is an ActivityItem holder whose name view carries the row's
                // ActivityEntity. That entity's id is what the detail screen receives as
                // "activityId".
                ActivityAdapter.ActivityItem acItem = (ActivityAdapter.ActivityItem) view.getTag();
                ActivityEntity activityEntity = (ActivityEntity) acItem.name.getTag();
                intent.putExtra("activityId", activityEntity.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * POSTs the session, the application's stored location, the user's spcid, the filter, the page
     * and the sort order to the searchByPoiLL endpoint. Numbers become strings by concatenation
     * with "".
     */
    private void loadData() {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("sessionId", DGApplication.getInstance().getUserEntity()
                .getSessionId());
        ajaxParams.put("longitude", "" + DGApplication.getInstance().longitude);
        ajaxParams.put("latitude", "" + DGApplication.getInstance().latitude);
        ajaxParams.put("name", name);
        ajaxParams.put("spcid", "" + DGApplication.getInstance().getUserEntity().getSpcid());
        ajaxParams.put("activityStatus", "" + activityStatus);
        ajaxParams.put("pageNo", "" + pageNo);
        ajaxParams.put("order", order);
        SearchByPoiLLCallBack callBack = new SearchByPoiLLCallBack();
        mService.postNetwor(mService.getActivityUrl("searchByPoiLL"),
                ajaxParams, callBack);

    }

    /**
     * Sends the same parameters except activityStatus, as a GET to a fixed address. The reply goes
     * through the same callback, so parseJson must find the same fields in it.
     */
    private void loadJoined() {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("sessionId", DGApplication.getInstance().getUserEntity()
                .getSessionId());
        ajaxParams.put("longitude", "" + DGApplication.getInstance().longitude);
        ajaxParams.put("latitude", "" + DGApplication.getInstance().latitude);
        ajaxParams.put("name", name);
        ajaxParams.put("spcid", "" + DGApplication.getInstance().getUserEntity().getSpcid());

        ajaxParams.put("pageNo", "" + pageNo);
        ajaxParams.put("order", order);
        SearchByPoiLLCallBack callBack = new SearchByPoiLLCallBack();
        mService.getNetwor("https://backend.example/boss-api/activity/getMyJoinActivity",
                ajaxParams, callBack);

    }

    /**
     * Page 1 with isFirst 1 makes parseJson replace the list. Only status 2 uses the joined
     * request; every other status goes through loadData, which sends the status itself.
     */
    @Override
    public void onRefresh() {
        pageNo = 1;
        isFirst = 1;
        switch (activityStatus) {
            case 1:
                loadData();
                break;
            case 2:
                loadJoined();
                break;
            default:
                loadData();
                break;
        }
    }

    /**
     * Called after a parsed page, a JSON error, a non-zero result code and a network failure, so
     * the pull indicators stop in each of those cases.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    /**
     * Example: with pageNo 1, this requests page 2 with isFirst 2, so its rows are appended. If
     * the request fails, onFailure sets pageNo back to 1.
     */
    @Override
    public void onLoadMore() {
        pageNo++;
        isFirst = 2;
        switch (activityStatus) {
            case 1:
                loadData();
                break;
            case 2:
                loadJoined();
                break;
            default:
                loadData();
                break;
        }
    }

    /**
     * Both ActivityDialog and ActivityAdapter post here. what 3 changes the filter and what 4
     * changes the sort order. Either loads page 1 again and replaces the list.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            // These are reset before the switch, so a message with any other what still resets
            // paging without starting a load.
            pageNo = 1;
            isFirst = 1;
            switch (msg.what) {
                case 3:
                    bundle = msg.getData();
                    // The dialog sends the new filter code under the key "ACTIVITY_STATIC".
                    activityStatus = bundle.getInt("ACTIVITY_STATIC");
                    if (activityStatus == 2) {
                        screen = "已经报名的活动▼";
                        loadJoined();
                    } else {
                        if (activityStatus == 1)
                            screen = "可以报名的活动▼";
                        else
                            screen = "已经结束的活动▼";
                        loadData();
                    }
                    headerButton.setText(screen);
                    break;
                case 4:
                    bundle = msg.getData();
                    order = bundle.getString("ORDER");
                    // A sort change keeps the current filter and reloads from page 1 with the new
                    // order.
                    if (activityStatus == 2)
                        loadJoined();
                    else
                        loadData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Turns one page of JSON objects into ActivityEntity rows, merges them into mList according to
     * isFirst, and hands the list, the sort label and the filter label to the adapter.
     */
    private void parseJson(JSONArray array) {
        try {
            activityList = new ActivityList();

            ArrayList<ActivityEntity> resultList = new ArrayList<ActivityEntity>();
            for (int i = 0; i < array.length(); i++) {
                ActivityEntity activityEntity = new ActivityEntity();
                // Every key is read with a strict getter. One missing or mistyped field throws,
                // and the catch below skips the whole page and the adapter update.
                JSONObject object = (JSONObject) array.get(i);
                activityEntity.setLatitude(object.getDouble("latitude"));
                activityEntity.setLongitude(object.getDouble("longitude"));
                activityEntity.setName(object.getString("name"));
                // The picture list is copied element by element into a String array. An empty JSON
                // array gives an empty array.
                JSONArray jsonArray = object.getJSONArray("upPicturesGroup");
                String[] upPicturesGroup = new String[jsonArray.length()];
                for (int j = 0; j < jsonArray.length(); j++) {
                    upPicturesGroup[j] = jsonArray.getString(j);
                }
                activityEntity.setUpPicturesGroup(upPicturesGroup);
                activityEntity.setStartTime(object.getString("starttime"));
                activityEntity.setEndTime(object.getString("endtime"));
                activityEntity.setLocation(object.getString("address"));
                activityEntity.setDistance(object.getInt("dis"));
                activityEntity.setPersonNum(object.getString("activityUserNum"));
                activityEntity.setIfIEnter(object.getInt("ifIEnter"));
                // The same "deadline" value fills both setLastTime here and setDeadline below.
                activityEntity.setLastTime(object.getString("deadline"));
                activityEntity.setFee(object.getInt("fee"));
                activityEntity.setLimitnum(object.getInt("limitnum"));
                activityEntity.setDeadline(object.getString("deadline"));
                activityEntity.setPubUserPhone(object.getString("pubUserPhone"));
                activityEntity.setIntro(object.getString("intro"));
                activityEntity.setId(object.getInt("acid"));
                activityEntity.setSpcid(object.getInt("spcid"));
                activityEntity.setSignature(object.getString("signinfo"));
                activityEntity.setIsverify(object.getInt("isverify"));

                // Only the first row of a replacing load gets setOrder(1). Rows of an appended
                // page keep the default.
                if (i == 0 && isFirst != 2)
                    activityEntity.setOrder(1);
                resultList.add(activityEntity);
            }
            // Example: a refresh returning 10 rows makes mList those 10. A following load-more
            // returning 5 adds them, giving 15. Modes 0 and 1 both replace the list.
            switch (isFirst) {
                case 0:
                    mList = resultList;
                case 1:
                    mList = resultList;
                    break;
                case 2:
                    mList.addAll(resultList);
                    break;
            }
            activityList.setEntityList(mList);
            // The label follows the order actually sent, so a sort change from the dialog is
            // reflected once its page arrives.
            if ("dis".equals(order))
                orderName = "距离排序▼";
            else
                orderName = "时间排序▼";
            mAdapter.setOrder(orderName);
            mAdapter.setScreen(screen);
            mAdapter.setData(activityList);
            onLoad();

            // Runs after the adapter update so that an empty result shows the placeholder.
            shouNoDataView();

        } catch (JSONException e) {
            e.printStackTrace();
            onLoad();
        }
    }

    /**
     * Shared by loadData and loadJoined. It reads isFirst and pageNo when the reply arrives, not
     * when the request was sent.
     */
    public class SearchByPoiLLCallBack extends AjaxCallBack<String> {

        @Override
        public void onLoading(long count, long current) {
            super.onLoading(count, current);
        }

        /**
         * Takes back a load-more's page, stops both indicators and shows the reload placeholder if
         * nothing has been loaded yet.
         */
        @Override
        public void onFailure(Throwable t, String strMsg) {
            // The toast is skipped when the fragment is no longer attached, because getActivity()
            // is then null.
            super.onFailure(t, strMsg);
            if (getActivity() != null)
                Toast.makeText(getActivity(), "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
            if (isFirst == 2)
                pageNo--;
            onLoad();
            shouNoDataView();
        }

        @Override
        public void onSuccess(String t) {

            try {
                // The parsed array is used only after the resultCode on the same ResultObject
                // instance has been checked.
                JSONArray json = ResultObject.getInstance().parseJsonArray(t);
                // Only resultCode 0 reaches parseJson. Any other code leaves the list and the adapter
                // untouched, and ends the request as a failure does, without the toast.
                if (ResultObject.getInstance().resultCode == 0) {
                    parseJson(json);
                } else {
                    if (isFirst == 2)
                        pageNo--;
                    onLoad();
                    shouNoDataView();
                }
            } catch (Exception e) {

                // An exception thrown here is only printed. This path neither calls onLoad nor
                // calls shouNoDataView.
                e.printStackTrace();
            }

        }

    }

    // Swaps the list for a tap-to-reload placeholder while there is nothing to show.
    private void shouNoDataView() {

        // When there are no rows, the list shrinks to zero size and the placeholder fills the
        // parent. The else branch does the reverse.
        if (mList.size() == 0) {
            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mListView
                    .getLayoutParams();
            mLayoutParams.height = 0;
            mLayoutParams.width = 0;
            mListView.setLayoutParams(mLayoutParams);
            LinearLayout.LayoutParams mLayoutParams2 = (LinearLayout.LayoutParams) mRefresh
                    .getLayoutParams();
            mLayoutParams2.height = LinearLayout.LayoutParams.MATCH_PARENT;
            mLayoutParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
            mRefresh.setLayoutParams(mLayoutParams2);

            // A tap reloads the current filter with the current pageNo and isFirst. The list
            // layout is restored straight away, before the reply, and shouNoDataView decides again
            // when the reply arrives.
            mRefresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    switch (activityStatus) {
                        case 1:
                            loadData();
                            break;
                        case 2:
                            loadJoined();
                            break;
                        default:
                            loadData();
                            break;
                    }

                    LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mListView
                            .getLayoutParams();
                    mLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    mLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    mListView.setLayoutParams(mLayoutParams);
                    LinearLayout.LayoutParams mLayoutParams2 = (LinearLayout.LayoutParams) mRefresh
                            .getLayoutParams();
                    mLayoutParams2.height = 0;
                    mLayoutParams2.width = 0;
                    mRefresh.setLayoutParams(mLayoutParams2);

                }
            });

        } else {
            // Any row in mList gives the list full size and collapses the placeholder, even after
            // a failed load-more.
            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mListView
                    .getLayoutParams();
            mLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            mLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            mListView.setLayoutParams(mLayoutParams);
            LinearLayout.LayoutParams mLayoutParams2 = (LinearLayout.LayoutParams) mRefresh
                    .getLayoutParams();
            mLayoutParams2.height = 0;
            mLayoutParams2.width = 0;
            mRefresh.setLayoutParams(mLayoutParams2);

        }

    }
}
