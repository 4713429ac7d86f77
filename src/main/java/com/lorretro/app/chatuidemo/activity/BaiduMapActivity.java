/*
 * Shows a Baidu map that follows the device's position; when launched with index "0", it lets the
 * user pick a point and returns that point with an address. Fixes from LocationClient reach
 * MyLocationListenner, which updates the position layer and centers the map, and the isLocation
 * flag then makes the map-status listener zoom once. In picking mode, a map tap replaces all
 * overlays with one labelled marker. A tap on that marker sends its coordinates to a
 * reverse-geocoding service and sets the parsed address as the activity result before finishing.
 */
package com.lorretro.app.chatuidemo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.ActivityEntity;
import com.lorretro.app.bean.BaseEntity;
import com.lorretro.app.bean.PlaceEntity;
import com.lorretro.app.bean.SellerEntity;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.ui.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduMapActivity extends BaseTitleActivity implements
		View.OnClickListener {

	private MapView mapView = null;// MapView 是地图主控件

	private BaiduMap baiduMap = null;// BaiduMap 地图操作控制器

	private LatLng mLatLng = null;// 我的坐标

	private LocationClient mLocClient = null;// 定位SDK的核心类，此类用来实现SDK的各种定位功能

	/**
	 * The location callback sets this just before animating to a fix; the next finished map-status
	 * change consumes it to zoom once.
	 */
	private boolean isLocation = false;// 是否定位成功
	
	private Marker marker = null;
	
	BitmapDescriptor markerIcon = null;

	private ImageView locationIv = null;// 定位图标

	private ListView listView = null;

	private LinearLayout bottomLayout = null;// 底部布局
	
	private MyLocationListenner listenner;
	
	/**
	 * When true, the next fix centers on pendingLatLng and drops a blank-labelled marker there
	 * instead of following the device. The callback then clears the flag.
	 */
	private boolean moveToPending = false;
	private LatLng pendingLatLng;
	
	private String TGANAME = "";
	
	/**
	 * Null when the launching intent has no "index" extra; only the value "0" turns on
	 * tap-to-pick.
	 */
	private String index = "0";
	
	private String text = "";//活动地点
	
	private LatLng clickedLatLng;
	
	private NetworkService networkService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_location);
		index = getIntent().getStringExtra("index");
		networkService = NetworkService.getNetworkService(this);
		DGApplication.getInstance().addActivity(this);
		TGANAME = BaiduMapActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);// 注意：在发布时注释掉
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);

		// 1.处理部分
		initTitleWidget(this);
		// initWidget must run first because both later steps use baiduMap, which it takes from the
		// MapView.
		initWidget();
		initBaiduMap();
		initBaiduLocation();
		
		int tag = this.getIntent().getIntExtra("tag", 0);
		titleTv.setText("位置坐标");
		switch (tag) {
		case 5:// 好友
			titleTv.setText("位置坐标");
			break;
		}
		
		if("0".equals(index)){
			// Each tap clears every overlay before adding a marker labelled 保存. At most one picked
			// marker exists, and the marker field points at it.
			baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				@Override
				public boolean onMapPoiClick(MapPoi arg0) {
					return false;
				}
				@Override
				public void onMapClick(LatLng ll) {
					baiduMap.clear();
					addTextOnMap(ll,"保存");
				}
			});
		}
		findViewById(R.id.header_message_count).setVisibility(View.GONE);
		findViewById(R.id.header_add).setVisibility(View.GONE);
	}

	private void initWidget() {
		mapView = (MapView) findViewById(R.id.loaction_baidu_map);
		locationIv = (ImageView) findViewById(R.id.loaction_imageview);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		locationIv.setOnClickListener(this);
		baiduMap = mapView.getMap();
	}

	private void initBaiduMap() {
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker m) {
				// Only the current picked marker in picking mode starts the save; returning true
				// consumes clicks on any marker.
				if (marker == m && "0".equals(index)) {
					saveAddress(m.getPosition());
				}
				return true;
			}
		});
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				if (isLocation) {
					perfomZoom();
					isLocation = false;
				}
			}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_menu_or_return:// 返回
			finish();
			break;
		case R.id.loaction_imageview:// 重定位
			if(mLocClient != null){
				// Requests a fresh fix; the listener then recenters the map and, through
				// isLocation, zooms again.
				mLocClient.requestLocation();
			}
			break;
		}
	}

	/**
	 * 初始化定位
	 */
	private void initBaiduLocation() {
		listenner = new MyLocationListenner();
		// The position layer follows the device, and bd09ll coordinates match the map's own
		// system, so fixes are used without conversion.
		baiduMap.setMyLocationConfigeration(new MyLocationConfigeration(MyLocationConfigeration.LocationMode.FOLLOWING, true, null));
		baiduMap.setMyLocationEnabled(true);// 开启定位图层
		mLocClient = new LocationClient(this);// 声明LocationClient类
		mLocClient.registerLocationListener(listenner);// 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置返回经纬度类型
		mLocClient.setLocOption(option);
		mLocClient.start();// 开始定位,当定位完之后会回调BDLocationListener类的onReceiveLocation方法
	}

	private void perfomZoom() {
		try {
			MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(14);
			baiduMap.animateMapStatus(zoomUpdate);
		} catch (NumberFormatException e) {
			Toast.makeText(this, "请输入正确的缩放级别", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**保存*/
	private void saveAddress(LatLng ll){
		// Kept in a field so the asynchronous callback can put the tapped coordinates into the
		// result.
		clickedLatLng = ll;
		String path = "http://gc.ditu.aliyun.com/regeocoding?l="+ll.latitude+","+ll.longitude+"&type=010";
		networkService.getNetwor(path, new AjaxCallBack<String>(){
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// A failed request only runs the superclass handling, so the screen stays open and
				// the marker can be tapped again.
				super.onFailure(t, strMsg);
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = new JSONObject(t);
					JSONArray jsonArray = json.getJSONArray("addrList");
					// Only the first addrList entry is read, and its name stands in when addr is
					// empty. An empty list or a missing field throws JSONException, which is only
					// printed, so the activity stays open without a result.
					JSONObject addrItem = jsonArray.getJSONObject(0);
					String addr = addrItem.getString("addr");
					if("".equals(addr)){
						addr = addrItem.getString("name");
					}
					// The caller receives latitude and longitude as doubles plus the address
					// string.
					Intent intent = new Intent();//新建Intent对象  
					intent.putExtra("latitude", clickedLatLng.latitude);
					intent.putExtra("longitude", clickedLatLng.longitude);
					intent.putExtra("address", addr);
					setResult(RESULT_OK, intent);
					//关闭此Intent，退回到生成此Intent的Activity  
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 添加覆盖物
	 */
	@SuppressLint("InflateParams")
	private void addTextOnMap(LatLng ll,String str) {
		View v = View.inflate(this,R.layout.setcenter_layout, null);
		ImageView iv = (ImageView)v.findViewById(R.id.textView);
		iv.setImageResource(R.drawable.changsuodazuobiao);
		TextView tv = (TextView)v.findViewById(R.id.tip_textView);
		// A null or empty label hides both the label and setcenter_img. The single space that the
		// location listener passes keeps them shown with blank text.
		if (str == null || "".equals(str)) {
			v.findViewById(R.id.setcenter_img).setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
		}else{
			v.findViewById(R.id.setcenter_img).setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(str);
		}
		markerIcon = BitmapDescriptorFactory.fromView(v);
		// The point 60% across the icon's bottom edge sits on ll, and zIndex 50 lifts the marker
		// above lower overlays.
		OverlayOptions options = new MarkerOptions().anchor(0.6f, 1.0f).position(ll).icon(markerIcon).zIndex(50);
		marker = (Marker) baiduMap.addOverlay(options);
	}

	private void showBottomView(int typeCode, BaseEntity entity) {
		switch (typeCode) {
		case -3: // 商户
			SellerEntity sellerEntity = (SellerEntity) entity;
			break;
		case -2:// 场所
			PlaceEntity placeEntity = (PlaceEntity) entity;
			break;
		case -1:// 活动
			ActivityEntity activityEntity = (ActivityEntity) entity;
			break;
		case 5: // 好友
			UserEntity friendEntity = (UserEntity) entity;
			break;
		}
	}

	@Override
	public void onResume() {
		// The MapView must receive the activity's resume and pause. Page time is reported under
		// the class name because automatic activity tracking is switched off in onCreate.
		mapView.onResume();
		super.onResume();
		MobclickAgent.onPageStart(TGANAME);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}


	/**
	 * 定位监听，收到新位置时更新地图
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// onDestroy nulls mapView, so callbacks arriving afterwards stop here, as do empty
			// fixes.
			if (location == null || mapView == null) {
				return;
			}

			// The direction is fixed at 100 rather than taken from the fix, and the accuracy uses
			// the fix radius.
			MyLocationData locData = new MyLocationData.Builder()
			.accuracy(location.getRadius())
			// 此处设置开发者获取到的方向信息，顺时针0-360
			.direction(100).latitude(location.getLatitude())
			.longitude(location.getLongitude()).build();
			if (baiduMap == null) {
				return;
			}
			if (locData != null) {
				baiduMap.setMyLocationData(locData);
			}
			// This branch leaves isLocation untouched, so centering on the pending point causes no
			// zoom.
			if (moveToPending) {
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(pendingLatLng);
				baiduMap.animateMapStatus(u);

				addTextOnMap(pendingLatLng, " ");
				moveToPending = false;
			} else {

				mLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatLng);
				// The flag is set before animating, so the finish callback zooms to 14. When the
				// zoom's own animation finishes, the flag is already false, which prevents a
				// repeat.
				isLocation = true;
				baiduMap.animateMapStatus(u);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
