/*
 * Shows a paged list of places around the application's stored location, either all places or only
 * the followed ones, fetched through NetworkService and parsed by SearchPlaceByPoiOrderCallBack.
 * The header button opens a PlaceDialog that reports the chosen filter to mUIHandler as message 9.
 * That handler changes showFollowed and the header text together, goes back to page 1 and reloads.
 * isFirst records whether the request in flight is a first load, a refresh or a load-more; the
 * callback uses it to replace or extend mPlaceList and to mark the top place of a new list. After
 * each reply the loading indicators stop and the view switches between the list and a retry area.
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
import com.lorretro.app.adapter.PlaceAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.PlaceEntity;
import com.lorretro.app.bean.PlaceList;
import com.lorretro.app.dialog.PlaceDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.PlaceDetailActivity;
import com.lorretro.app.view.ListViewFrame;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment listing places, either all or the ones the user follows.
 */
public class PlaceListFragment extends Fragment implements ListViewFrame.IXListViewListener {

	/**
	 * Request kinds stored in isFirst: 0 is the first load, 1 a refresh and 2 a load-more.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	private RelativeLayout mRefresh;
	private ListViewFrame mListView;
	AbsBaseAdapter mAdapter;
	private NetworkService mService;
	private Button headerButton;
	/**
	 * Name filter sent with every request; it is never changed in this class, so it always goes
	 * out empty.
	 */
	private String name = "";

	/**
	 * Page sent as pageNo. Refresh and a filter change reset it to 1, load-more raises it, and it
	 * drops back by one when a load-more fails or gets a non-zero result code.
	 */
	private int pageNo = 1;
	private SharedPreferenceUtils utils = new SharedPreferenceUtils();
	/**
	 * Starts at 0, so the first reply after onActivityCreated replaces the list.
	 */
	private int isFirst = 0;
	private List<PlaceEntity> mPlaceList = new ArrayList<PlaceEntity>();

	/**
	 * false lists all places through loadData and true lists followed places through loadFollowed.
	 * onRefresh and onLoadMore pick the request from it.
	 */
	private boolean showFollowed = false;
	/**
	 * The header text also selects the request when the retry area is tapped, so it must stay in
	 * step with showFollowed. Only the case 9 handler changes both.
	 */
	private String screen = "全部场所▼";

	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				break;
			case WHAT_DID_REFRESH:
				break;
			case WHAT_DID_MORE:
				break;
			// Message 9 carries PLACE_TYPE in its data bundle: 0 shows all places, 1 shows
			// followed places, and any other value is ignored.
			case 9:
				int placeType = msg.getData().getInt("PLACE_TYPE");
				switch (placeType) {
				case 0:
					showFollowed = false;
					// With isFirst set to 1, the reply replaces the other filter's places instead
					// of being appended to them.
					isFirst = 1;
					pageNo = 1;
					screen = "全部场所▼";
					headerButton.setText(screen);
					mAdapter.setScreen(screen);
					loadData();
					break;
				case 1:
					showFollowed = true;
					isFirst = 1;
					pageNo = 1;
					screen = "我的关注▼";
					headerButton.setText(screen);
					mAdapter.setScreen(screen);
					loadFollowed();
					break;

				default:
					break;
				}
				break;
			}
		};
	};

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
		
		View v = inflater.inflate(R.layout.main_listview, container, false);
		mRefresh = (RelativeLayout) v.findViewById(R.id.main_listview_refresh);
		headerButton = (Button) v.findViewById(R.id.activity_listview_headeritem_dialog);
		headerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A new dialog is made on each tap and given mUIHandler, so the user's choice
				// comes back as message 9.
				PlaceDialog mDialog = new PlaceDialog(getActivity(), mUIHandler);
				mDialog.showPopupWindow(headerButton);
			}
		});
		//默认关联显示全部
		headerButton.setText(screen);
		mListView = (ListViewFrame) v.findViewById(R.id.main_listview);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化数据
		mService = new NetworkService(getActivity());
		// The adapter and mService must exist before loadData, because its callback writes into
		// mAdapter.
		initView();
		loadData();
	}

	private void initView() {
		mAdapter = new PlaceAdapter(getActivity(), mUIHandler);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				Intent intent = new Intent(getActivity(),
						PlaceDetailActivity.class);
				// The row's tag must be a PlaceAdapter.PlaceItem whose name view carries a
				// PlaceEntity; the id is taken from there, not from mPlaceList by position.
				PlaceAdapter.PlaceItem item = (PlaceAdapter.PlaceItem) view.getTag();
				intent.putExtra("placeId", ((PlaceEntity)item.name.getTag()).getId());
				startActivity(intent);
			}
		});

	}

	/**
	 * Sends a GET for all places at the current pageNo, so callers must set pageNo and isFirst
	 * first.
	 */
	private void loadData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("longitude", String.valueOf(DGApplication.getInstance().longitude));
		ajaxParams.put("latitude", String.valueOf(DGApplication.getInstance().latitude));
		ajaxParams.put("name", name);
		// Expects a signed-in user from getUserEntity(). This request sends no session id, unlike
		// loadFollowed.
		ajaxParams.put("spcid", String.valueOf(DGApplication.getInstance().getUserEntity().getSpcid()));
		ajaxParams.put("pageNo", String.valueOf(pageNo));
		SearchPlaceByPoiOrderCallBack callback = new SearchPlaceByPoiOrderCallBack();
		mService.getNetwor("https://api.sportsapp.example/boss-api/place/searchPlaceByPoiOrder", ajaxParams,
				callback);
	}
	
	/**
	 * Same as loadData but uses the followed-places endpoint and adds the user's session id.
	 */
	private void loadFollowed() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("sessionId", DGApplication.getInstance().getUserEntity().getSessionId());
		ajaxParams.put("longitude", String.valueOf(DGApplication.getInstance().longitude));
		ajaxParams.put("latitude", String.valueOf(DGApplication.getInstance().latitude));
		ajaxParams.put("name", name);
		ajaxParams.put("spcid", String.valueOf(DGApplication.getInstance().getUserEntity().getSpcid()));
		ajaxParams.put("pageNo", String.valueOf(pageNo));
		SearchPlaceByPoiOrderCallBack callback = new SearchPlaceByPoiOrderCallBack();
		mService.getNetwor("https://api.sportsapp.example/boss-api/place/searchMyFocusPlace", ajaxParams,
				callback);
		
	}

	/**
	 * If mPlaceList is empty, this collapses the list to 0×0 and fills the parent with mRefresh,
	 * which retries on tap; otherwise the list is shown and mRefresh is collapsed. The casts
	 * require both views to have LinearLayout.LayoutParams.
	 */
	private void shouNoDataView() {

		if (mPlaceList.size() == 0) {

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mListView
					.getLayoutParams();
			layoutParams.height = 0;
			layoutParams.width = 0;
			mListView.setLayoutParams(layoutParams);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRefresh
					.getLayoutParams();
			params.height = LinearLayout.LayoutParams.MATCH_PARENT;
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mRefresh.setLayoutParams(params);

			mRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The request is chosen by the header text rather than by showFollowed. Both are set
					// together in the case 9 handler.
					if("全部场所▼".equals(screen)) {
						loadData();
					}else {
						loadFollowed();
					}
					// The list is shown again right away, before the retried reply arrives.
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mListView
							.getLayoutParams();
					layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
					layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
					mListView.setLayoutParams(layoutParams);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRefresh
							.getLayoutParams();
					params.height = 0;
					params.width = 0;
					mRefresh.setLayoutParams(params);
				}
			});
		} else {

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mListView
					.getLayoutParams();
			layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mListView.setLayoutParams(layoutParams);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRefresh
					.getLayoutParams();
			params.height = 0;
			params.width = 0;
			mRefresh.setLayoutParams(params);
		}
	}

	@Override
	public void onRefresh() {
		// Page 1 with isFirst 1 replaces the list with the first page of whichever filter
		// showFollowed selects.
		isFirst = 1;
		pageNo = 1;
		if(showFollowed) {
			loadFollowed();
		}else {
			loadData();
		}
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		// With isFirst 2 the reply is appended; for example, with pages 1 to 3 shown, this asks
		// for page 4.
		isFirst = 2;
		pageNo = pageNo + 1;
		if(showFollowed) {
			loadFollowed();
		}else {
			loadData();
		}
	}

	private void loadEnd() {
		switch (isFirst) {
		case WHAT_DID_LOAD_DATA:
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
					msg.sendToTarget();
				}
			}).start();
			break;
		case WHAT_DID_REFRESH:
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
					msg.obj = "After refresh " + System.currentTimeMillis();
					msg.sendToTarget();
				}
			}).start();
			break;
		case WHAT_DID_MORE:
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
					msg.obj = "After more " + System.currentTimeMillis();
					msg.sendToTarget();
				}
			}).start();
			break;
		}
	}

	public class SearchPlaceByPoiOrderCallBack extends AjaxCallBack<String> {

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			if (getActivity() != null)
				Toast.makeText(getActivity(), "当前网络不可用,请检查您的网络设置",
						Toast.LENGTH_SHORT).show();
			// A load-more that failed takes its page back, so the next one asks for it again.
			if (isFirst == WHAT_DID_MORE)
				pageNo--;
			onLoad();
			shouNoDataView();
		}

		@Override
		public void onSuccess(String response) {

			try {
				
				// parseJsonArray also sets resultCode, which is read right after, so these two
				// calls must stay in this order.
				JSONArray parseJsonArray = ResultObject.getInstance().parseJsonArray(response);
				
				 // Only result code 0 updates the list; any other code ends the request as a failure
				 // does, without the toast. A parse error in any entry is caught below and drops the
				 // whole page.
				 if (ResultObject.getInstance().resultCode == 0) {
					 PlaceList placeList = new PlaceList();
					 List<PlaceEntity> list = new ArrayList<PlaceEntity>();
						
					 for (int i = 0; i < parseJsonArray.length(); i++) {
						 JSONObject object = (JSONObject) parseJsonArray.get(i);
						 PlaceEntity entity = new PlaceEntity();
						 // pid becomes the id that a row tap passes to PlaceDetailActivity as
						 // placeId.
						 entity.setId(object.getInt("pid"));
						 entity.setName(object.getString("name"));
						 entity.setCounty(object.getString("county"));
						 entity.setCapacity(object.getString("capacity"));
						 entity.setUsernum(object.getInt("usernum"));
						 entity.setAddress(object.getString("address"));
						 entity.setLatitude(object.getDouble("latitude"));
						 entity.setLongitude(object.getDouble("longitude"));
						 entity.setDis(object.getInt("dis"));
						 entity.setPicsrc(object.getString("picsrc"));
						 entity.setSpcid(object.getInt("spcid"));
						 entity.setIfIFocus(object.getInt("ifIFocus"));
						 entity.setPhone(object.getString("phone"));
						 // Only the first place of a first load or a refresh gets order 1;
						 // load-more pages mark nothing, so the mark stays on the top entry.
						 if (i == 0) {
							 if (isFirst != 2) {
								 entity.setOrder(1);
							 }
						 }
						 list.add(entity);
					 }
					 
					 switch (isFirst) {
					case WHAT_DID_LOAD_DATA:
						mPlaceList = list;
						break;
					case WHAT_DID_REFRESH:
						mPlaceList = list;
						break;
					case WHAT_DID_MORE:
						// Appends to the list already shown; the placeList built above is new on
						// every reply but wraps this same mPlaceList.
						mPlaceList.addAll(list);
						break;
					}
					placeList.setEntityList(mPlaceList);
			
					// The filter label goes to the adapter with every page, as well as when the
					// filter is changed through message 9.
					mAdapter.setScreen(screen);
					mAdapter.setData(placeList);
			
					onLoad();
					shouNoDataView();
				} else {
					if (isFirst == WHAT_DID_MORE)
						pageNo--;
					onLoad();
					shouNoDataView();
				}
				
			} catch (Exception e) {
				// Catches JSON errors and any other exception from parsing or the adapter;
				// mPlaceList and pageNo stay as they were and only the loading indicators stop.
				e.printStackTrace();
				onLoad();
			}
			
		}
		
	}
	
}
