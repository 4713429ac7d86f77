/*
 * Shows a paged list of nearby users, fetched by a searchnearbyplayers request that carries the
 * signed-in user's session id, the application's stored latitude and longitude, and a page number.
 * onActivityCreated attaches a NearByAdapter and starts the first request. Pull-to-refresh goes
 * back to page 1, load-more moves to the next page, and index records which kind of request is in
 * flight. Mycallback parses each reply into UserEntity objects and uses index to replace or extend
 * mUserList. It then gives the list to the adapter, stops the loading indicators and switches
 * between the list and the retry area.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.adapter.AbsBaseAdapter;
import com.lorretro.app.adapter.NearByAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.PersonList;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.ui.FriendDetailActivity;
import com.lorretro.app.ui.MainActivity;
import com.lorretro.app.view.ListViewFrame;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment listing nearby players.
 */
public class NearByListFragment extends Fragment implements ListViewFrame.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Request kinds stored in index and read by Mycallback: 0 and 1 replace the list, and 2
	 * appends to it. mUIHandler uses the same codes but does nothing with them.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	private RelativeLayout mRefresh;
	private ListViewFrame mListView;
	AbsBaseAdapter mAdapter;
	private MainActivity main;
	
	/**
	 * Page sent as pageno. It starts at 1, onLoadMore raises it, and it drops back by one when a
	 * load-more fails or gets a non-zero result code.
	 */
	private int pageNo = 1;
	/**
	 * Kind of request in flight. It starts at 1, so the first load from onActivityCreated replaces
	 * the list just as a refresh does.
	 */
	private int index = 1;
	
	private PersonList personList = new PersonList();
	/**
	 * Users shown so far, replaced on page 1 and appended to on later pages, then wrapped in
	 * personList for the adapter. Its size decides whether the list or the retry area is shown.
	 */
	List<UserEntity> mUserList = new ArrayList<UserEntity>();


	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				break;
			case WHAT_DID_REFRESH:

				break;
			case WHAT_DID_MORE:
			break;

			default:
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
		// The filter button in the shared layout is hidden because this list has no filter.
		v.findViewById(R.id.activity_listview_headeritem_dialog).setVisibility(View.GONE);
		mRefresh = (RelativeLayout) v.findViewById(R.id.main_listview_refresh);
		
		mListView = (ListViewFrame) v.findViewById(R.id.main_listview);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// The cast requires the host activity to be a MainActivity; it is used for the request in
		// initData and for the toast and intent in onItemClick.
		main = (MainActivity) getActivity();
		// Read once here; if it is null, initData sends nothing.
		user = DGApplication.getInstance().getUserEntity();
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化数据
		mAdapter = new NearByAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Runs after onCreateView, so mListView, main and user are already set when the first
		// request goes out.
		initData();
	}
	
	/**
	 * Builds the request from the current pageNo, so callers must set pageNo and index first. Each
	 * call makes a new Mycallback, but every callback reads the shared index when its reply
	 * arrives.
	 */
	private void initData() {
		
		if(user != null) {
			
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("sessionid", user.getSessionId());
			ajaxParams.put("latitude", String.valueOf(DGApplication.getInstance().latitude));
			ajaxParams.put("longitude", String.valueOf(DGApplication.getInstance().longitude));
			ajaxParams.put("pageno", String.valueOf(pageNo));
			String spcid = String.valueOf(user.getSpcid());
			ajaxParams.put("spcid", spcid);
			
			Mycallback callback = new Mycallback();
			main.ns.postNetwor(main.ns.getUrl("searchnearbyplayers"), ajaxParams, callback);
		}
		
	}

	@Override
	public void onRefresh() {
		// Back to page 1 with index 1, so the reply replaces mUserList.
		pageNo = 1;
		index = 1;
		initData();
	}
	
	@Override
	public void onLoadMore() {
		// With index 2 the reply is appended; for example, after pages 1 and 2 are shown, this
		// asks for page 3.
		index = 2;
		pageNo = pageNo + 1;
		initData();
	}
	
	/**
	 * Stops both pull animations, whichever one started the request.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	/**
	 * If mUserList is empty, this shrinks the list to 0×0 and stretches mRefresh over the parent;
	 * tapping mRefresh resends the request and shows the list again. Otherwise the list fills the
	 * parent and mRefresh is collapsed. Both views need LinearLayout.LayoutParams, or the casts
	 * throw.
	 */
	private void shouNoDataView() {

		if(mUserList.size() == 0) {
			
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mListView.getLayoutParams();
			layoutParams.height = 0;
			layoutParams.width = 0;
			mListView.setLayoutParams(layoutParams);
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRefresh.getLayoutParams();
			params.height = LinearLayout.LayoutParams.MATCH_PARENT;
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mRefresh.setLayoutParams(params);
			
			mRefresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Resends with the pageNo and index left by the last request, and shows the
					// list before the reply arrives.
					initData();
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mListView.getLayoutParams();
					layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
					layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
					mListView.setLayoutParams(layoutParams);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRefresh.getLayoutParams();
					params.height = 0;
					params.width = 0;
					mRefresh.setLayoutParams(params);
				}
			});
		}else {
			
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mListView.getLayoutParams();
			layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mListView.setLayoutParams(layoutParams);
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRefresh.getLayoutParams();
			params.height = 0;
			params.width = 0;
			mRefresh.setLayoutParams(params);
		}
		
	}
	
	private void loadEnd() {

	}

	private UserEntity user = null;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// Taken from the adapter, not from mUserList, so it reflects whatever the adapter
		// currently holds.
		UserEntity myuser = (UserEntity) parent.getAdapter().getItem(position);
		// An isVisitor value of 0 means only a toast is shown and no detail screen opens.
		if(myuser.getIsVisitor() == 0) {
			Toast.makeText(main, "亲，这位同学的资料不可以查看哦^v^", Toast.LENGTH_SHORT).show();
		}else {
			String name = myuser.getName();
			Intent intent = new Intent(main,FriendDetailActivity.class);
			// FriendDetailActivity receives the source tag near and the user's name rather than an
			// id.
			intent.putExtra("position", "near");
			intent.putExtra("name", name);
			startActivity(intent);
		}
	}
	
	class Mycallback extends AjaxCallBack<String>{

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			if (getActivity() != null)
				Toast.makeText(getActivity(), "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
			// A load-more that failed takes its page back, so the next one asks for it again.
			if (index == WHAT_DID_MORE)
				pageNo--;
			onLoad();
			shouNoDataView();
		}
		
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}
		
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// parseJson also sets resultCode, which is read on the next line, so these two calls
			// must stay in this order.
			JSONObject jsobject = ResultObject.getInstance().parseJson(t);
			// Any other result code leaves the list untouched and ends the request as a failure does,
			// without the toast.
			if (ResultObject.getInstance().resultCode == 0) {
				try {
					
					// The users sit under the key nearyUsers; a missing key or field throws
					// JSONException and the whole page is dropped.
					JSONArray jsonArray = jsobject.getJSONArray("nearyUsers");
					
					List<UserEntity> userList = new ArrayList<UserEntity>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						UserEntity userEntity = new UserEntity();
						userEntity.setIsVisitor(object.getInt("isVisitor"));
						userEntity.setPicsrc(object.getString("picsrc"));
						userEntity.setName(object.getString("name"));
						userEntity.setSex(object.getInt("sex"));
						userEntity.setNick(object.getString("nick"));
						userEntity.setLongitude(object.getDouble("longitude"));
						userEntity.setSportLevelName(object.getString("sportLevelName"));
						userEntity.setSportLevelPicsrc(object.getString("sportLevelPicsrc"));
						userEntity.setLatitude(object.getDouble("latitude"));
						userEntity.setBirthday(object.getLong("birthday"));
						// dis arrives as a double and is cut to an int, so 152.8 becomes 152.
						userEntity.setDistance((int) object.getDouble("dis"));
						userEntity.setSignature(object.getString("signature"));
						userEntity.setCrazyModel(object.getString("crazyModel"));
						userList.add(userEntity);
					}
					
					switch (index) {
					case WHAT_DID_LOAD_DATA:
						mUserList = userList;
						break;
					case WHAT_DID_REFRESH:
						mUserList = userList;
						break;
					case WHAT_DID_MORE:
						// Appends to the same list object that personList already wraps.
						mUserList.addAll(userList);
						break;
					}
					
					personList.setEntityList(mUserList);
					mAdapter.setData(personList);
					mAdapter.notifyDataSetChanged();
					onLoad();
					shouNoDataView();
					
				} catch (JSONException e) {
					// After a parse error, mUserList and pageNo stay as they were and only the
					// loading indicators stop.
					e.printStackTrace();
					onLoad();
				}
			} else {
				if (index == WHAT_DID_MORE)
					pageNo--;
				onLoad();
				shouNoDataView();
			}
		}
		
	}
	
	
}
