/*
 * Shows a list of sellers in a pull-to-refresh list that can load more pages, filled from one of
 * two endpoints. onActivityCreated builds the service and adapter and requests page one; onRefresh
 * and onLoadMore set isFirst and pageNo and then call loadData or loadFollowed, depending on
 * showFollowed. Each response goes through SearchBizByPoiOrderCallBack, which reads isFirst to
 * decide whether to replace or extend sellerEntities, hands them to the adapter and toggles the
 * empty view. The seller dialog and the adapter share mUIHandler, and a message with what 9
 * switches between the two lists and starts a refresh.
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
import com.lorretro.app.adapter.SellerAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.SellerEntity;
import com.lorretro.app.bean.SellerList;
import com.lorretro.app.dialog.SellerDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.SellerDetailActivity;
import com.lorretro.app.view.ListViewFrame;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pull-to-refresh and load-more list of sellers. It draws from one of two endpoints: showFollowed false
 * uses loadData (sellers near the stored location), showFollowed true uses loadFollowed (the user's
 * followed sellers, sent with sessionId).
 */
public class SellerListFragment extends Fragment
		implements ListViewFrame.IXListViewListener {
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	/**
	 * Sent as the name parameter of both requests; nothing in this class reassigns it.
	 */
	private String name = "";
	private ListViewFrame mListView;
	AbsBaseAdapter mAdapter;
	private NetworkService mService;
	/**
	 * Page number sent with each request, starting at 1: onRefresh resets it to 1, onLoadMore adds
	 * one, and a failed or rejected load-more takes that one back.
	 */
	private int pageNo = 1;

	private SharedPreferenceUtils utils = new SharedPreferenceUtils();
	/**
	 * Chooses the endpoint for refresh and load-more; only the case 9 message in mUIHandler
	 * changes it.
	 */
	private boolean showFollowed=false;
	private RelativeLayout mRefresh;
	
	private Button headerButton;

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
		mRefresh=(RelativeLayout) v.findViewById(R.id.main_listview_refresh);
		headerButton=(Button) v.findViewById(R.id.activity_listview_headeritem_dialog);
		headerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The dialog gets mUIHandler so that a choice made in it comes back as a message
				// with what 9.
				SellerDialog mDialog=new SellerDialog(getActivity(), mUIHandler);
				mDialog.showPopupWindow(headerButton);
			}
		});
		// screen already holds its initial label here, because field initializers run when the
		// fragment is constructed.
		headerButton.setText(screen);
		mListView = (ListViewFrame) v.findViewById(R.id.main_listview);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, since loadData calls mService, which initView creates.
		initView();
		loadData();
	}

	private void initView() {
		mService = new NetworkService(getActivity());
		// The adapter gets the same handler as the dialog, so it can post messages back to this
		// fragment.
		mAdapter = new SellerAdapter(getActivity(), mUIHandler);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						SellerDetailActivity.class);
				// Relies on the adapter storing its SellerItem holder as the row's tag and the
				// SellerEntity as the tag of the holder's name view.
				SellerAdapter.SellerItem item = (SellerAdapter.SellerItem) view
						.getTag();
				SellerEntity entity = (SellerEntity) item.name.getTag();
				intent.putExtra("sellerId", entity.getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * Requests the given page of sellers for the stored coordinates; getUserEntity() must return a
	 * user here, since spcid is read from it.
	 */
	private void loadData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("longitude", String.valueOf(DGApplication.getInstance().longitude));
		ajaxParams.put("latitude", String.valueOf(DGApplication.getInstance().latitude));
		ajaxParams.put("name", name);
		ajaxParams.put("spcid",String.valueOf(DGApplication.getInstance().getUserEntity().getSpcid()));
		ajaxParams.put("pageNo",String.valueOf(pageNo));

		SearchBizByPoiOrderCallBack callback = new SearchBizByPoiOrderCallBack();
		mService.getNetwor("https://api.service.example/boss-api/biz/searchBizByPoiOrder", ajaxParams, callback);
	}
	/**
	 * Same request as loadData plus the user's sessionId, sent to the followed-sellers endpoint.
	 */
	private void loadFollowed() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("sessionId", DGApplication.getInstance().getUserEntity().getSessionId());
		ajaxParams.put("longitude", String.valueOf(DGApplication.getInstance().longitude));
		ajaxParams.put("latitude", String.valueOf(DGApplication.getInstance().latitude));
		ajaxParams.put("name", name);
		ajaxParams.put("spcid",String.valueOf(DGApplication.getInstance().getUserEntity().getSpcid()));
		ajaxParams.put("pageNo",String.valueOf(pageNo));

		SearchBizByPoiOrderCallBack callback = new SearchBizByPoiOrderCallBack();
		mService.getNetwor("https://api.service.example/boss-api/biz/searchMyFocusBiz", ajaxParams, callback);
	}

	/**
	 * Serves both endpoints; it reads isFirst when the response arrives, so it follows whichever
	 * mode was set last.
	 */
	public class SearchBizByPoiOrderCallBack extends AjaxCallBack<String> {

		public SearchBizByPoiOrderCallBack() {
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// Takes back a load-more's page, stops the refresh and load-more indicators and
			// re-checks the empty view against the rows already held.
			if (getActivity() != null)
				Toast.makeText(getActivity(), "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528,\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e",
						Toast.LENGTH_SHORT).show();
			// Example: a load-more moves pageNo from 2 to 3; on failure it returns to 2, so the
			// next load-more asks for page 3 again.
			if (isFirst == 2)
				pageNo--;
			onLoad();
			shouNoDataView();
		}

		@Override
		public void onSuccess(String response) {
			try {
				JSONArray parseJsonArray = ResultObject
						.getInstance().parseJsonArray(response);
				// Only resultCode 0 changes the list; any other code ends the request as a failure
				// does, without the toast. A missing or mistyped field throws JSONException, which
				// discards the whole page.
				if (ResultObject.getInstance().resultCode == 0) {
					SellerList mSellerList = new SellerList();
					List<SellerEntity> list = new ArrayList<SellerEntity>();

					for (int i = 0; i < parseJsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) parseJsonArray
								.get(i);
						SellerEntity entity = new SellerEntity();
						entity.setId(jsonObject.getInt("bid"));
						entity.setName(jsonObject.getString("name"));
						entity.setAddress(jsonObject.getString("address"));
						entity.setLatitude(jsonObject.getDouble("latitude"));
						entity.setLongitude(jsonObject.getDouble("longitude"));
						entity.setPicsrc(jsonObject.getString("picsrc"));
						entity.setDis(jsonObject.getInt("dis"));
						entity.setSpcid(jsonObject.getInt("spcid"));
						entity.setIfIFocus(jsonObject.getInt("ifIFocus"));
						entity.setPhone(jsonObject.getString("phone"));
						entity.setIntro(jsonObject.getString("intro"));
						entity.setWebsite(jsonObject.getString("website"));
						entity.setStatus(jsonObject.getInt("status"));
						// Marks the first entity with order 1 on an initial load or refresh, but
						// never on a page that is appended.
						if (i == 0&&isFirst!=2) {
							entity.setOrder(1);
						}
						list.add(entity);
					}
					// Cases 0 and 1 replace the whole list with the new page; case 2 adds the page
					// to the rows already held.
					switch (isFirst) {
					case 0:
						sellerEntities = list;
						break;
					case 1:
						sellerEntities = list;
						break;
					case 2:
						sellerEntities.addAll(list);
						break;
					default:
						break;
					}
					mSellerList.setEntityList(sellerEntities);

					// The adapter gets the current label on every success, which is how a switch
					// to the followed list reaches it.
					mAdapter.setScreen(screen);
					mAdapter.setData(mSellerList);
					shouNoDataView();
					onLoad();
				} else {
					if (isFirst == 2)
						pageNo--;
					onLoad();
					shouNoDataView();
				}
			} catch (Exception e) {
				e.printStackTrace();
				onLoad();
			}
		}
	}
	/**
	 * With no rows, shrinks the list to 0 by 0 and makes mRefresh fill the parent; otherwise it
	 * does the reverse. The casts require both views to sit inside a LinearLayout.
	 */
	private void shouNoDataView(){
		if(sellerEntities.size()==0){
			LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams) mListView.getLayoutParams();
			params2.height=0;
			params2.width=0;
			mListView.setLayoutParams(params2);
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) mRefresh.getLayoutParams();
			params.height=LinearLayout.LayoutParams.MATCH_PARENT;
			params.width=LinearLayout.LayoutParams.MATCH_PARENT;
			mRefresh.setLayoutParams(params);
			mRefresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Picks the endpoint by the exact button label, ▼ included, not by showFollowed.
					// pageNo is left as it was.
					if("全部商家▼".equals(screen)){
						loadData();
					}else{
						loadFollowed();
					}
					// The list is shown again straight away, before the reload answers; if the
					// result is still empty, the callback hides it again.
					LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams) mListView.getLayoutParams();
					params2.height=LinearLayout.LayoutParams.MATCH_PARENT;
					params2.width=LinearLayout.LayoutParams.MATCH_PARENT;
					mListView.setLayoutParams(params2);
					LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) mRefresh.getLayoutParams();
					params.height=0;
					params.width=0;
					mRefresh.setLayoutParams(params);
				}
			});
		}else{
			LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams) mListView.getLayoutParams();
			params2.height=LinearLayout.LayoutParams.MATCH_PARENT;
			params2.width=LinearLayout.LayoutParams.MATCH_PARENT;
			mListView.setLayoutParams(params2);
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) mRefresh.getLayoutParams();
			params.height=0;
			params.width=0;
			mRefresh.setLayoutParams(params);
		}
	}

	/**
	 * Request mode read by the callback: 0 for the first load, 1 for a refresh, 2 for a load-more.
	 */
	private int isFirst=0;

	@Override
	public void onRefresh() {
		// Setting isFirst to 1 makes the response replace the list instead of appending to it.
		isFirst=1;
			pageNo = 1;
			if(showFollowed){
				loadFollowed();
			}else{
				loadData();
			}
	}

	/**
	 * Ends both the pull-to-refresh and load-more indicators; every response path calls this,
	 * whatever the outcome.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * ListViewFrame 事件监听 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Setting isFirst to 2 makes the response append its rows and lets a failure take back the
		// pageNo increment.
		isFirst=2;
			pageNo++;
			if(showFollowed){
				loadFollowed();
			}else{
				loadData();
			}
	}


	private void loadEnd() {
		switch (isFirst) {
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
		default:
			break;
		}
	}
	/**
	 * Rows currently shown; shouNoDataView decides on the empty view from its size.
	 */
	private List<SellerEntity> sellerEntities=new ArrayList<SellerEntity>();
	
	/**
	 * Created with the fragment, so it is on the main thread and can update views directly.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Seller_TYPE 0 selects the nearby list and 1 the followed list; any other value is
			// ignored. Both cases go through onRefresh, so pageNo goes back to 1 and the list is
			// replaced.
			case 9:
				Bundle data = msg.getData();
				int sellerType = data.getInt("Seller_TYPE");
				switch (sellerType) {
				case 0:
					showFollowed=false;
					screen = "全部商家▼";
					headerButton.setText(screen);
					mAdapter.setScreen(screen);
					onRefresh();
					break;
				case 1:
					showFollowed=true;
					screen = "我的关注▼";
					headerButton.setText(screen);
					onRefresh();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Shown on headerButton; the empty view's tap handler also compares it with the first label to
	 * choose loadData.
	 */
	private String screen="全部商家▼";
	
}
