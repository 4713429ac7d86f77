/*
 * Shows a searchable list for one of four categories chosen by the "MainAction" extra: activities,
 * places, sellers or friends. The first list comes from a JSON array in the "data" extra, which
 * initData parses with Gson into the matching entity list and adapter. For activities, places and
 * sellers, each change in the search box sends a request, and SearchByPoiLLCallBack parses the
 * response by hand and swaps the adapter's data. initView must run before initData, because
 * initData relies on the extras, the list view and the category string that initView sets.
 */
package com.lorretro.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.adapter.AbsBaseAdapter;
import com.lorretro.app.adapter.ActivityAdapter;
import com.lorretro.app.adapter.FriendAdapter;
import com.lorretro.app.adapter.PlaceAdapter;
import com.lorretro.app.adapter.SellerAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.ActivityEntity;
import com.lorretro.app.bean.ActivityList;
import com.lorretro.app.bean.PersonList;
import com.lorretro.app.bean.PlaceEntity;
import com.lorretro.app.bean.PlaceList;
import com.lorretro.app.bean.SellerEntity;
import com.lorretro.app.bean.SellerList;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseTitleActivity {

	
	private EditText mSearch;
	private AbsBaseAdapter mAdapter;
	/**
	 * This class only reads this value, so every search request asks for page 1.
	 */
	private int pageNo = 1;
	/**
	 * Category label from the "MainAction" extra. It is compared with the literal strings 活动, 场所,
	 * 商家 and 好友 to pick the adapter, the request and the click target. Any other value leaves
	 * mAdapter null and makes typing send nothing.
	 */
	private String stringExtra;
	private ListView mListView;
	/**
	 * JSON array of initial results from the "data" extra, parsed once in initData.
	 */
	private String data;
	private NetworkService mService;
	
	private SharedPreferenceUtils utils = new SharedPreferenceUtils();
	
	/**
	 * Written by the activity branch of the search callback, and holds the last parsed activity
	 * results.
	 */
	private ActivityList activityList;
	
	
	private String TGANAME = ""; // 友盟统计页面名
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		DGApplication.getInstance().addActivity(this);
		TGANAME = SearchActivity.class.getSimpleName();
		// Automatic activity duration tracking is turned off, so the manual onPageStart and
		// onPageEnd calls in onResume and onPause measure this screen as a page.
		MobclickAgent.setDebugMode( true );
		MobclickAgent.openActivityDurationTrack(false);
		// 更新友盟在线参数
		MobclickAgent.updateOnlineConfig( this );
		// The order matters: initView reads the extras and finds the list view that initData
		// needs.
		initView();
		initData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so each visible span of this screen counts as one page
		// view.
		MobclickAgent.onPageStart(TGANAME); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this); // 统计时长
	}
	
	/**
	 * 控件初始化
	 */
	private void initView() {
		mService = new NetworkService(this);
		mListView= (ListView) findViewById(R.id.activity_search_listview);
		TextView titleTv = (TextView) findViewById(R.id.header_title);
		stringExtra = getIntent().getStringExtra("MainAction");
		// The title is the search string resource followed by the category label. A missing extra
		// would be appended as the text "null" by string concatenation.
		titleTv.setText(getResources().getString(R.string.search) + stringExtra);
		data = getIntent().getStringExtra("data");
		mSearch = (EditText) findViewById(R.id.search_editer);
		// onTextChanged fires on every edit, so each keystroke that leaves non-blank text sends a
		// new request. Nothing here cancels earlier requests, so the list shows whichever response
		// arrives last. For example, typing "ab" under 场所 sends two GETs, name=a and then name=ab,
		// both with pageNo 1 and callback index 1.
		mSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the EditText rather than the s argument. Blank or whitespace-only text is
				// skipped, so clearing the box leaves the last results on screen.
				String string = mSearch.getText().toString().trim();
				// The branches cover activities, places and sellers. There is no branch for 好友, so
				// typing on the friends screen sends no request.
				if(!"".equals(string)){
					if("活动".equals(stringExtra)){
						// Only the activity search sends the session id, and it goes by POST to
						// the activity endpoint. The place and seller searches use GET.
						AjaxParams params = new AjaxParams();
						params.put("sessionId", DGApplication.getInstance().getUserEntity().getSessionId());
						params.put("longitude", DGApplication.getInstance().longitude + "");
						params.put("latitude", DGApplication.getInstance().latitude + "");
						params.put("name", string);
						params.put("spcid", DGApplication.getInstance().getUserEntity().getSpcid()+"");
						params.put("pageNo", pageNo + "");
						// The index tells the callback which parser to run: 0 for activities, 1
						// for places, 2 for sellers. It must match the adapter type initData chose
						// for this category, because the callback hands the parsed list to
						// mAdapter.setData.
						SearchByPoiLLCallBack searchByPoiLLCallBack = new SearchByPoiLLCallBack(0);
						// The callback dismisses this loading popup on both success and failure.
						LoadDialog.getInstance().showPopupWindow(mSearch,SearchActivity.this);
						mService.postNetwor(mService.getActivityUrl("searchByPoiLL"), params, searchByPoiLLCallBack);
					} else if("场所".equals(stringExtra)){
						AjaxParams params = new AjaxParams();
						params.put("longitude", DGApplication.getInstance().longitude + "");
						params.put("latitude", DGApplication.getInstance().latitude + "");
						params.put("name", string);
						params.put("spcid", DGApplication.getInstance().getUserEntity().getSpcid()+"");
						params.put("pageNo", pageNo + "");
						SearchByPoiLLCallBack searchByPoiLLCallBack = new SearchByPoiLLCallBack(1);
						LoadDialog.getInstance().showPopupWindow(mSearch,SearchActivity.this);
						// This URL is written out in code, while the activity URL comes from
						// mService.getActivityUrl.
						mService.getNetwor("https://api.example/boss-api/place/searchPlaceByPoiOrder", params,searchByPoiLLCallBack);
					} else if("商家".equals(stringExtra)){
						AjaxParams params = new AjaxParams();
						params.put("longitude", DGApplication.getInstance().longitude + "");
						params.put("latitude", DGApplication.getInstance().latitude + "");
						params.put("name", string);
						params.put("spcid", DGApplication.getInstance().getUserEntity().getSpcid()+"");
						params.put("pageNo", pageNo + "");
						SearchByPoiLLCallBack searchByPoiLLCallBack = new SearchByPoiLLCallBack(2);
						LoadDialog.getInstance().showPopupWindow(mSearch,SearchActivity.this);
						mService.getNetwor("https://api.example/boss-api/biz/searchBizByPoiOrder", params,searchByPoiLLCallBack);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		findViewById(R.id.header_menu_or_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The return button in the header closes the screen.
				finish();
			}
		});
	}
	
	/**
	 * 数据初始化
	 */
	private void initData() {
		// Each branch parses the same "data" string into its category's entity type. It wraps the
		// result in the matching list bean and gives it to a new adapter with header rows turned
		// off.
		if ("场所".equals(stringExtra)) {
			Gson gson = new Gson();
			TypeToken<ArrayList<PlaceEntity>> typeToken = new TypeToken<ArrayList<PlaceEntity>>() {};
			// Gson needs the TypeToken to keep the element type of the generic list. Without it,
			// the elements would be parsed as maps instead of PlaceEntity objects.
			ArrayList<PlaceEntity> entityList2 = gson.fromJson(data, typeToken.getType());
			PlaceList entityList = new PlaceList();
			entityList.setEntityList(entityList2);
			mAdapter = new PlaceAdapter(this);
			mAdapter.setData(entityList);
			mAdapter.disableHeaderRows();
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(SearchActivity.this,
							PlaceDetailActivity.class);
					com.lorretro.app.adapter.PlaceAdapter.PlaceItem item = (PlaceAdapter.PlaceItem) view
							.getTag();
					// The adapter is expected to keep the PlaceEntity as the tag of the name view.
					// Its id is passed on under "placeId", which PlaceDetailActivity reads.
					PlaceEntity placeEntity = (PlaceEntity) item.name.getTag();
					intent.putExtra("placeId", placeEntity.getId());
					startActivity(intent);
				}
			});

		} else if("活动".equals(stringExtra)){
			Gson gson = new Gson();
			TypeToken<ArrayList<ActivityEntity>> typeToken = new TypeToken<ArrayList<ActivityEntity>>() {};
			ArrayList<ActivityEntity> entityList2 = gson.fromJson(data, typeToken.getType());
			ActivityList entityList = new ActivityList();
			entityList.setEntityList(entityList2);
			mAdapter = new ActivityAdapter(this);
			mAdapter.setData(entityList);
			mAdapter.disableHeaderRows();
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(SearchActivity.this,ActivityDetailActivity.class);
					com.lorretro.app.adapter.ActivityAdapter.ActivityItem item=(ActivityAdapter.ActivityItem) view.getTag();
					// The entity is read from the name view's tag; its id is passed on as "activityId".
					ActivityEntity activityEntity =(ActivityEntity) item.name.getTag();
					intent.putExtra("activityId", activityEntity.getId());
					startActivity(intent);
				}
			});
		} else if("商家".equals(stringExtra)){
			Gson gson = new Gson();
			TypeToken<ArrayList<SellerEntity>> typeToken = new TypeToken<ArrayList<SellerEntity>>() {};
			ArrayList<SellerEntity> entityList2 = gson.fromJson(data, typeToken.getType());
			final SellerList entityList = new SellerList();
			entityList.setEntityList(entityList2);
			mAdapter = new SellerAdapter(this);
			mAdapter.setData(entityList);
			mAdapter.disableHeaderRows();
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					Intent intent = new Intent(SearchActivity.this,SellerDetailActivity.class);
					
					// Unlike the other branches, the seller comes from the adapter by position, so
					// it reflects whatever list the last search put into mAdapter.
					SellerEntity sellerEntity = (SellerEntity) mAdapter.getItem(position);

					intent.putExtra("sellerId", sellerEntity.getId());
					startActivity(intent);

				}
			});
		} else if("好友".equals(stringExtra)){
			Gson gson = new Gson();
			TypeToken<ArrayList<UserEntity>> typeToken = new TypeToken<ArrayList<UserEntity>>() {};
			ArrayList<UserEntity> entityList2 = gson.fromJson(data, typeToken.getType());
			PersonList entityList = new PersonList();
			entityList.setEntityList(entityList2);
			mAdapter = new FriendAdapter(this);
			mAdapter.setData(entityList);
			mAdapter.disableHeaderRows();
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					
					// The friend detail screen reads the name the adapter keeps as the name view's tag.
					Intent intent = new Intent(SearchActivity.this,FriendDetailActivity.class);
					intent.putExtra("name", (String) ((FriendAdapter.FriendItem) view.getTag()).name.getTag());
					startActivity(intent);
				}
			});
			
		}
	}
	/**
	 * 搜索结果回调，index: 0 活动, 1 场所, 2 商家
	 */
	public class SearchByPoiLLCallBack extends AjaxCallBack<String> {
		
		/**
		 * Set once in the constructor, and selects the parser in onSuccess.
		 */
		private int index2;
		public SearchByPoiLLCallBack(int index) {
			this.index2 = index;
		}
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// Every failure shows the same network message, whatever its cause, and leaves the
			// current list unchanged.
			Toast.makeText(getApplicationContext(), "当前网络不可用,请检查您的网络设置",
					Toast.LENGTH_SHORT).show();
			LoadDialog.getInstance().dismiss();
		}

		@Override
		public void onSuccess(String t) {
			// The popup is dismissed before parsing, so it closes even when parsing throws.
			LoadDialog.getInstance().dismiss();
			try {
				JSONArray jsonArray = ResultObject.getInstance().parseJsonArray(t);
				// resultCode is read from the same ResultObject instance right after
				// parseJsonArray. Any code other than 0 leaves the list unchanged.
				if (ResultObject.getInstance().resultCode == 0) {
					
					// Cases 0 and 1 build and show their list, then return. Case 2 breaks out so
					// the seller parsing after the switch runs, and any other index returns
					// without a change.
					switch (index2) {
					case 0://活动
						activityList = new ActivityList();
						ActivityEntity actEntity;
						List<ActivityEntity> contentEntityList = new ArrayList<ActivityEntity>();
						for (int i = 0; i < jsonArray.length(); i++) {
							actEntity = new ActivityEntity();
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);

							// Each field uses a getX call that throws if the key is missing or has
							// the wrong type. The exception jumps to the catch below before
							// setData runs, so one bad item leaves the whole list as it was.
							actEntity.setLatitude(jsonObject.getDouble("latitude"));
							actEntity.setLongitude(jsonObject.getDouble("longitude"));
							actEntity.setName(jsonObject.getString("name"));
							JSONArray upPicturesGroup = jsonObject.getJSONArray("upPicturesGroup");
							String[] ups = new String[upPicturesGroup.length()];
							for (int j = 0; j < upPicturesGroup.length(); j++) {
								ups[j] = upPicturesGroup.getString(j);
							}
							actEntity.setUpPicturesGroup(ups);
							actEntity.setStartTime(jsonObject.getString("starttime"));
							actEntity.setEndTime(jsonObject.getString("endtime"));
							actEntity.setLocation(jsonObject.getString("address"));
							actEntity.setDistance(jsonObject.getInt("dis"));
							actEntity.setPersonNum(jsonObject.getString("activityUserNum"));
							actEntity.setIfIEnter(jsonObject.getInt("ifIEnter"));
							// The server's "deadline" field fills both lastTime here and deadline
							// below.
							actEntity.setLastTime(jsonObject.getString("deadline"));
							actEntity.setFee(jsonObject.getInt("fee"));
							// 限报人数
							actEntity.setLimitnum(jsonObject.getInt("limitnum"));
							// 报名截止时间
							actEntity.setDeadline(jsonObject.getString("deadline"));
							actEntity.setPubUserPhone(jsonObject.getString("pubUserPhone"));
							// 活动简介
							actEntity.setIntro(jsonObject.getString("intro"));
							// The server's "acid" becomes the entity id, which the click listener
							// passes on as "activityId".
							actEntity.setId(jsonObject.getInt("acid"));
							actEntity.setSpcid(jsonObject.getInt("spcid"));
							// 签到信息
							actEntity.setSignature(jsonObject.getString("signinfo"));
							actEntity.setIsverify(jsonObject.getInt("isverify"));
							contentEntityList.add(actEntity);
						}
						activityList.setEntityList(contentEntityList);
						
						// setData replaces the adapter's list and notifyDataSetChanged redraws the
						// rows. Earlier results are not kept, since pageNo never advances.
						mAdapter.setData(activityList);
						mAdapter.notifyDataSetChanged();
						return;
					case 1://场所
						PlaceList mPlaceList = new PlaceList();
						List<PlaceEntity> placeList = new ArrayList<PlaceEntity>();
						PlaceEntity pEntity;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							pEntity = new PlaceEntity();
							// "pid" becomes the id that the click listener sends as "placeId".
							pEntity.setId(jsonObject.getInt("pid"));
							pEntity.setName(jsonObject.getString("name"));
							pEntity.setCounty(jsonObject.getString("county"));
							pEntity.setCapacity(jsonObject.getString("capacity"));
							pEntity.setUsernum(jsonObject.getInt("usernum"));
							pEntity.setAddress(jsonObject.getString("address"));
							pEntity.setLatitude(jsonObject.getDouble("latitude"));
							pEntity.setLongitude(jsonObject.getDouble("longitude"));
							pEntity.setDis(jsonObject.getInt("dis"));
							pEntity.setPicsrc(jsonObject.getString("picsrc"));
							pEntity.setPhone(jsonObject.getString("phone"));
							placeList.add(pEntity);
						}
						mPlaceList.setEntityList(placeList);
						mAdapter.setData(mPlaceList);				
						mAdapter.notifyDataSetChanged();
						return;
					case 2://商家
						break;
					default:
						return;
					}
					SellerList mSellerList = new SellerList();
					List<SellerEntity> sellerList = new ArrayList<SellerEntity>();
					SellerEntity sEntity;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						sEntity = new SellerEntity();
						// "bid" becomes the id sent as "sellerId" on click.
						sEntity.setId(jsonObject.getInt("bid"));
						sEntity.setName(jsonObject.getString("name"));
						sEntity.setAddress(jsonObject.getString("address"));
						sEntity.setLatitude(jsonObject.getDouble("latitude"));
						sEntity.setLongitude(jsonObject.getDouble("longitude"));
						sEntity.setPicsrc(jsonObject.getString("picsrc"));
						sEntity.setDis(jsonObject.getInt("dis"));
						sEntity.setSpcid(jsonObject.getInt("spcid"));
						sEntity.setIfIFocus(jsonObject.getInt("ifIFocus"));
						sEntity.setPhone(jsonObject.getString("phone"));
						sEntity.setIntro(jsonObject.getString("intro"));
						sellerList.add(sEntity);
					}
					mSellerList.setEntityList(sellerList);
					mAdapter.setData(mSellerList);				
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				// Parsing errors, including a failed cast of a non-object array element, are only
				// printed, and the list keeps its previous data.
				e.printStackTrace();
			}
		}
	}
	
}
