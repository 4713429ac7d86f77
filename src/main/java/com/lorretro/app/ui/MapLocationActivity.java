/*
 * Shows a map that either marks a passed-in entity or lets the user pick a point and returns that
 * point's coordinates. onCreate reads the "tag" extra. A nonzero tag enters entity mode: it stores
 * the entity and its position and adds an item view at the bottom. Tag 0 enters pick mode, where
 * each map tap places one labelled marker. The location client starts at once. Its first fix
 * either centers on and marks the entity, or moves to the device and then zooms through the
 * map-status listener. Tapping the current marker sends latitude and longitude back with RESULT_OK
 * and closes the screen.
 */
package com.lorretro.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lorretro.app.utils.ImageTools;
import com.lorretro.app.view.ActivityItemView;
import com.lorretro.app.view.PersonItemView;
import com.lorretro.app.view.PlaceItemView;
import com.lorretro.app.view.SellerItemView;
import com.umeng.analytics.MobclickAgent;

public class MapLocationActivity extends BaseTitleActivity implements View.OnClickListener{
	
	/** 地图  */
	private MapView mapView = null;
	
	/** 百度地图的地图控制器  */
	private BaiduMap baiduMap = null;
	
	/** 定位时保存的经纬度的坐标 */
	private LatLng mLatLng = null;
	
	/** 百度地图 API功能  */
	private LocationClient mLocClient = null;
	
	/** 定位结果监听 */
	private MyLocationListenner listenner;
	
	/**
	 * Set just before animating to the device position, so that only the status change this causes
	 * triggers one zoom; it is cleared right after.
	 */
	private boolean isLocation = false;
	
	/** 设置定位点  */
	private Marker marker = null;
	/**
	 * Icon of the latest marker, replaced each time a marker is built, either here in the handler
	 * or in addTextOnMap.
	 */
	BitmapDescriptor bdA = null;
	
	  /** 定位  */
	private ImageView locationIv = null;
	
	/**
	 * Entity position in entity mode; the location listener centers on it and the handler places
	 * the marker there. In pick mode it stays null.
	 */
	private LatLng ll;
	private ListView lv = null;
	private LinearLayout bottomLayout = null;
	/**
	 * Set only for a nonzero tag; the empty-text branch of addTextOnMap casts it to UserEntity.
	 */
	private BaseEntity baseEntity;
	
	/**
	 * True until the first location fix has centered and marked the entity, so that happens once;
	 * later fixes follow the device.
	 */
	private boolean centerOnEntity = false;
	
	/**
	 * The handler is created in a field initializer without a looper, so it runs on the thread
	 * that builds the activity, and it may touch the map. Message 0 must carry a Bitmap in obj.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 创建标注
				// 参数 1.标注物的位置 2.图标的图片描述信息 3.加载属性
				Bitmap bitmap = (Bitmap)msg.obj;
				bdA = BitmapDescriptorFactory.fromBitmap(bitmap);
				
				// 在地图中显示一个标注
				OverlayOptions oo = new MarkerOptions().
						anchor(0.6f, 1.0f). // 设置图标的定位点
						position(ll). // 设置标注物的位置
						icon(bdA). // 设置标注的图标
						zIndex(50); // 设置覆盖物的层级;层级越大,覆盖在较小的之上
				// Kept so that onMarkerClick saves only when this marker is tapped.
				marker = (Marker)baiduMap.addOverlay(oo);
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		};
	};

	private String TGANAME = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_location);
		
		 DGApplication.getInstance().addActivity(this);
		 TGANAME = MapLocationActivity.class.getSimpleName();
	     MobclickAgent.setDebugMode( true );
	     MobclickAgent.openActivityDurationTrack(false);
	     MobclickAgent.updateOnlineConfig( this );
		
		initTitleWidget(this);
		initWidget();
		initBaiduMap();
		initBaiduLocation();
		
		Intent intent = getIntent();
		// A missing tag gives 0, which selects pick mode.
		int tag = intent.getIntExtra("tag", 0);// 标志位
		switch (tag) {
		case BaseDetailActivity.ACTIVITY_TYPE_CODE:// 活动详情界面
			titleTv.setText("活动位置");
			break;
		case BaseDetailActivity.PLACE_TYPE_CODE:// 场所列表界面
			titleTv.setText("场所位置");
			break;
		case BaseDetailActivity.SELLER_TYPE_CODE:// 店主列表界面
			titleTv.setText("商家位置");
			break;
		case BaseDetailActivity.MY_Friends:// 达鬼列表
			titleTv.setText("用户位置");
			break;
		}
		// Any nonzero tag needs a "detailEntity" extra of the type that matches the tag, because
		// showBottomView casts it. An unmatched nonzero tag still enters entity mode but sets no
		// title and adds no view.
		if (tag != 0) {
			centerOnEntity = true;
			baseEntity = (BaseEntity) intent.getSerializableExtra("detailEntity");
			ll = new LatLng(baseEntity.getLatitude(), baseEntity.getLongitude());
			showBottomView(tag, baseEntity);
		} else {
			// In pick mode the click parameter shadows the ll field, so the field stays null and
			// the tapped point goes straight into addTextOnMap.
			baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				
				@Override
				public boolean onMapPoiClick(MapPoi arg0) {
					
					return false;
				}
				
				@Override
				public void onMapClick(LatLng ll) {
					// Clearing removes the earlier marker, so only one candidate point exists and
					// the marker field always names the visible one.
					baiduMap.clear();
					addTextOnMap(ll, "保存");
				}
			});
		}
	}
	

	private void initWidget() {
		mapView = (MapView)findViewById(R.id.loaction_baidu_map);
		locationIv = (ImageView) findViewById(R.id.loaction_imageview);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		locationIv.setOnClickListener(MapLocationActivity.this);
		baiduMap = mapView.getMap();
	}
	
	/** 初始化百度地图  */
	private void initBaiduMap() {
		// The handler returns true for every marker, which consumes the tap; only the latest
		// stored marker leads to saveAddress.
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker m) {
				if (marker == m) {
					saveAddress(m.getPosition());
				}
				return true;
			}
		});
		 // 地图状态变化监听
		 baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			 
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Map moves made by the user finish with isLocation false, so they never cause a
				// zoom.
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
		case R.id.loaction_imageview:
			// A fresh fix arrives after the first one has been handled, so it always recenters on
			// the device.
			if (null != mLocClient) {
				mLocClient.requestLocation();
			}
			break;
		}
		
	}
	
	/** 初始化百度定位 */
	private void initBaiduLocation() {
		
		// Uses baiduMap, so initWidget must run before this.
		listenner = new MyLocationListenner();
		/** 定位图层配置 */
		baiduMap
		.setMyLocationConfigeration(new MyLocationConfigeration(
				MyLocationConfigeration.LocationMode.FOLLOWING, true, null));
		/** 设置可以定位 */
		baiduMap.setMyLocationEnabled(true);
		/** 创建地图定位的对象 */
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(listenner);
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes come back in the map's own coordinate type and are passed to the map without
		// conversion.
		option.setCoorType("bd09ll");// 百度地图经纬度的坐标,GPS:电子地图上经纬度的坐标
		mLocClient.setLocOption(option);
		// 启动开启定位
		mLocClient.start();
	}
	
	/**
	 * 
	 * 地图定位的服务
	 * 
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// mapView is set to null in onDestroy, so fixes that arrive after it are ignored.
			if (location == null || mapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			
			
			if (baiduMap != null) {
			    if (locData != null) baiduMap.setMyLocationData(locData);// 定位
			    if (centerOnEntity) {
			    	MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					baiduMap.animateMapStatus(u);
					// Empty text takes the branch that loads a remote icon and adds the marker
					// later through the handler; only a user has that icon (sport level).
					addTextOnMap(ll, baseEntity instanceof UserEntity ? "" : " ");
					centerOnEntity = false;
				} else {
					// Device position kept from the latest fix.
					mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatLng);
					isLocation = true;
					baiduMap.animateMapStatus(u);// 移动结束后再缩放
				}
			}
			
		}
		public void onReceivePoi(BDLocation poiLocation) {}
	}
	
	/**
	 * 
	 * 缩放地图
	 * 
	 */
	private void perfomZoom() {
		try {
			// A fixed zoom level of 14 is applied after each move to the device.
			float zoom = 14.0f;
			MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoom);
			baiduMap.animateMapStatus(u);
		} catch (NumberFormatException e) {
			Toast.makeText(this, "请输入正确的缩放级别", Toast.LENGTH_SHORT).show();
		}
	}
	
	/** 保存地址 */
	private void saveAddress(LatLng ll) {
		// The caller reads the coordinates as double extras "latitude" and "longitude".
		Intent intent = new Intent();
		intent.putExtra("latitude",ll.latitude);
		intent.putExtra("longitude",ll.longitude);

		setResult(RESULT_OK,intent);
		finish();
	}
	
	/**
	 * Non-empty text builds the marker now, from an inflated view that shows the text. Empty or
	 * null text ignores the ll parameter: the handler later places the icon at the ll field.
	 */
	private void addTextOnMap(final LatLng ll, String str) {
		if (null != str && !"".equals(str)) {
			View v= View.inflate(this, R.layout.setcenter_layout, null);
			TextView tv = (TextView) v.findViewById(R.id.tip_textView);
			ImageView iv = (ImageView) v.findViewById(R.id.textView);
			v.findViewById(R.id.setcenter_img).setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(str);
			iv.setImageResource(R.drawable.changsuodazuobiao);
						
			bdA = BitmapDescriptorFactory.fromView(v);
			
			// 在地图中显示一个标注
			OverlayOptions oo = new MarkerOptions().
								anchor(0.6f, 1.0f). // 设置图标的定位点
								position(ll). // 设置标注物的位置
								icon(bdA). // 设置标注的图标
								zIndex(50); // 设置覆盖物的层级.层级越大,覆盖在较小的之上.
			marker = (Marker) baiduMap.addOverlay(oo);
		} else {
			// 异步加载图片,图片路径转换
			UserEntity entity = (UserEntity)baseEntity;
			// Splitting on a dot turns "a/b.png" into "a/b" and "png", which become "a/b_big.png".
			// A path with no dot leaves path2 empty.
			String[] files2 = entity.getSportLevelPicsrc().split("[.]");// 运动等级
			String path2 = "";
			if (files2.length > 1) {
				path2 = files2[0] + "_big" + "." + files2[1];
			}
			
			ImageTools.getImageEntity(handler, "https://api.example/boss-api" + path2, entity);
		}
	}
	
	/**
	 * Each case casts the entity to the type its tag implies and adds the matching item view; any
	 * other code adds nothing.
	 */
	private void showBottomView(int typeCode, BaseEntity entity) {
		switch (typeCode) {
		case BaseDetailActivity.ACTIVITY_TYPE_CODE:
			ActivityEntity activityEntity = (ActivityEntity)entity;
			bottomLayout.addView(new ActivityItemView(this, activityEntity));
			break;
		case BaseDetailActivity.PLACE_TYPE_CODE:
			PlaceEntity detailEntity = (PlaceEntity)entity;
			bottomLayout.addView(new PlaceItemView(this, detailEntity));
			break;
		case BaseDetailActivity.SELLER_TYPE_CODE:
			SellerEntity sellerEntity = (SellerEntity)entity;
			bottomLayout.addView(new SellerItemView(this, sellerEntity));
			break;
		
		case BaseDetailActivity.MY_Friends:
			UserEntity userentity = (UserEntity)entity;
			bottomLayout.addView(new PersonItemView(this, userentity));
			break;
		}
	}
	
	@Override
	public void onResume() {
		// The MapView needs the activity's resume and pause calls forwarded to it.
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
		// Location updates stop before the location layer is turned off and the map is destroyed.
		// Nulling mapView afterwards makes the listener's guard drop late fixes.
		mLocClient.stop();
		
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		
		super.onDestroy();
	}
}
