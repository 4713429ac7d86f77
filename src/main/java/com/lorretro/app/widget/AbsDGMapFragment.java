/*
 * Shows entities on a Baidu map inside a fragment. onCreateView reads the action from the
 * arguments, builds the map and starts a LocationClient, then calls initViews, which routes to the
 * on*Action callback that matches mMainAction. Subclasses load data in those callbacks and pass it
 * back to updataMap, which draws one marker per entity with the entity stored under the "entity"
 * key. A marker tap swaps in a larger icon and fills bottomLayout with a matching item view. The
 * flags isLocation and isShowView decide whether the next finished pan or zoom reloads data, so
 * they are shared between the location listener, the marker listener and the map-status listener.
 */
package com.lorretro.app.widget;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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
import com.lorretro.app.bean.EntityList;
import com.lorretro.app.bean.PlaceEntity;
import com.lorretro.app.bean.SellerEntity;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.enumeration.MainAction;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.utils.ImageTools;
import com.lorretro.app.view.ActivityItemView;
import com.lorretro.app.view.PersonItemView;
import com.lorretro.app.view.PlaceItemView;
import com.lorretro.app.view.SellerItemView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 带地图的fragment
 * 
 */
@SuppressLint("NewApi")
public abstract class AbsDGMapFragment extends AbsDataFragment implements
		View.OnClickListener {
	/**
	 * Indexed by 19 minus the zoom level, so only zoom levels 3 to 19 map onto its 17 entries:
	 * zoom 19 gives index 0 and value 200, zoom 3 gives index 16 and value 2000000.
	 */
	private static final int[] SCALES = { 200, 200, 200, 200, 500, 1000, 2000,
			5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000,
			2000000 };

	private static final int MAX_LEVEL = 19;

	private BitmapDescriptor markerIcon;
	private BitmapDescriptor textIcon;

	private Marker clickedMarker;
	private BitmapDescriptor currentIcon;
	private Marker selectCityMarker;

	private boolean isLocation = false;// 是否定位

	// ui相关控件
	private MapView mMapView = null;// 地图控件
	private BaiduMap mBaiduMap = null;// 百度地图
	private LocationClient mLocClient = null;// 百度定位
	private MyLocationConfigeration.LocationMode mCurrentMode = null;// 定位模式

	public MyLocationListenner myListener = new MyLocationListenner();

	boolean isFirstLoc = true;
	private LatLng mLatlng = null;

	private LinearLayout bottomLayout = null;
	private ImageView loactionIv = null;
	private ImageView selectCityLocation = null;

	private SharedPreferenceUtils utils = new SharedPreferenceUtils();

	private boolean isShowView = false;
	protected int index = 0;

	// 用户图标加载完成后，在对应位置添加覆盖物
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 carries a loaded user icon in obj and its UserEntity under "entity". The
			// entity is stored in the marker's extra info under the same key the marker click
			// listener reads. updataMap passes this handler to ImageTools.getImageEntity.
			switch (msg.what) {
			case 0:
				Bitmap bitmap = (Bitmap) msg.obj;
				UserEntity entity = (UserEntity) msg.getData().get("entity");
				LatLng latlng = new LatLng(entity.getLatitude(),
						entity.getLongitude());
				BitmapDescriptor icon = BitmapDescriptorFactory
						.fromBitmap(bitmap);
				OverlayOptions options = new MarkerOptions().position(latlng)
						.icon(icon).zIndex(9);
				Bundle bundle = new Bundle();
				bundle.putSerializable("entity", entity);
				mBaiduMap.addOverlay(options).setExtraInfo(bundle);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private static int getScaleIndex(int zoomLevel) {
		return MAX_LEVEL - zoomLevel;
	}

	/**
	 * Example: zoom 14 gives index 19 - 14 = 5, so SCALES[5] = 1000.
	 */
	public static int getScale(int zoomLevel) {
		return SCALES[getScaleIndex(zoomLevel)];
	}

	@Override
	public void refresh(MainAction action) {
		// Redraws overlays for the location the application already holds, so a map opened from
		// elsewhere shows that point without changing it.
		super.refresh(action);
		/**
		 * 如果跳转到地图，那么只需要把系统当前经纬度传到地图进行地图显示，
		 * 并不需要更改系统的经纬度。
		 */
		initViews(DGApplication.getInstance().latitude,
				DGApplication.getInstance().longitude);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before onCreateView, because updataMap uses it as the icon for every
		// non-user marker.
		markerIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.changsuoxiaotubiao);
	}

	@Override
	public void onResume() {
		// mMapView is only assigned in onCreateView, so these forwards rely on the view having
		// been created first.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// mMapView is set to null below so that MyLocationListenner drops any location fix that
		// arrives after destruction.
		mLocClient.stop();// 停止定位
		mBaiduMap.setMyLocationEnabled(false);// 取消定位
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_map, container, false);
		// initWidget must run first: it assigns mMapView, which getMap needs, and mMainAction,
		// which initViews switches on.
		initWidget(v);
		mBaiduMap = mMapView.getMap();
		initBaiduMap();
		initBaiduLocation();
		initViews(DGApplication.getInstance().latitude,
				DGApplication.getInstance().longitude);
		return v;
	}

	private void initWidget(View v) {
		bottomLayout = (LinearLayout) v.findViewById(R.id.map_show_item);
		loactionIv = (ImageView) v.findViewById(R.id.loaction_imageview);
		selectCityLocation = (ImageView) v.findViewById(R.id.select_imageview);
		loactionIv.setOnClickListener(this);
		selectCityLocation.setOnClickListener(this);

		// index 1 means a city was chosen by hand. The location listener then centers on the
		// application's stored point instead of the device fix, and updataMap redraws the city
		// marker.
		if (DGApplication.getInstance().isSelectCity()) {
			index = 1;
		} else {
			index = 0;
		}
		// Without arguments the map defaults to NEAR_BY.
		mMainAction = getArguments() != null ? MainAction.getMainAction(
				getArguments().getInt(ACTION)) : MainAction.NEAR_BY;
		mMapView = (MapView) v.findViewById(R.id.main_baidu_map);
	}

	private void initBaiduMap() {
		mBaiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						// The selected-city marker has no "entity" extra, so taps on it are
						// ignored.
						if (marker != selectCityMarker) {
							BaseEntity baseEntity = (BaseEntity) marker
									.getExtraInfo().get("entity");
							bottomLayout.removeAllViews();
							if (clickedMarker == null) {
								clickedMarker = marker;
							} else {
								// Puts the previously selected marker back to the icon it had
								// before it was enlarged. isShowView makes the next map-status
								// finish, caused by the recentering below, skip the data reload.
								if (currentIcon != null) {
									// 将之前选中的marker图标设置回原来
									// 设置新选中的图标为pressicon
									clickedMarker.setIcon(currentIcon);
									isShowView = true;
								}
								clickedMarker = marker;

							}
							// Saved before the icon is replaced, so the next tap can restore it.
							currentIcon = marker.getIcon();
							switch (mMainAction) {
							case NEAR_BY:
								final UserEntity userEntity2 = (UserEntity) baseEntity;
								String[] files2 = userEntity2
										.getSportLevelPicsrc().split("[.]");
								String path2 = "";
								// Derives the large icon name, for example "pic/lv1.png" splits
								// into "pic/lv1" and "png" and becomes "pic/lv1_big.png". With no
								// dot the path stays empty.
								if (files2.length > 1) {
									path2 = files2[0] + "_big." + files2[1];
								}
								ImageLoader.getInstance().loadImage(
										"https://api.example/boss-api" + path2,
										new ImageLoadingListener() {

											@Override
											public void onLoadingStarted(
													String imageUri, View view) {

											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason) {

											}

											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap loadedImage) {
												// The image arrives asynchronously. The bottom item
												// view is added only after the larger icon has been
												// set.
												clickedMarker
														.setIcon(BitmapDescriptorFactory
																.fromBitmap(loadedImage));
												onClickNearByOverLay(userEntity2);
											}

											@Override
											public void onLoadingCancelled(
													String imageUri, View view) {

											}
										});
								break;
							case PLACE:
								clickedMarker.setIcon(BitmapDescriptorFactory
										.fromResource(R.drawable.changsuodazuobiao));
								onClickPlaceOverLay(baseEntity);
								break;
							case ACTIVITY:
								clickedMarker.setIcon(BitmapDescriptorFactory
										.fromResource(R.drawable.changsuodazuobiao));
								onClickActivityOverLay(baseEntity);
								break;
							case SELLER:
								clickedMarker.setIcon(BitmapDescriptorFactory
										.fromResource(R.drawable.changsuodazuobiao));
								onClickSellerOverLay(baseEntity);
								break;

							case FRIEND:
								// Friends are shown exactly like near-by users, including the
								// PersonItemView from onClickNearByOverLay.
								final UserEntity userEntity = (UserEntity) baseEntity;
								String[] files = userEntity
										.getSportLevelPicsrc().split("[.]");
								String path = "";
								if (files.length > 1) {
									path = files[0] + "_big." + files[1];
								}
								ImageLoader.getInstance().loadImage(
										"https://api.example/boss-api" + path,
										new ImageLoadingListener() {

											@Override
											public void onLoadingStarted(
													String imageUri, View view) {

											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason) {

											}

											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap loadedImage) {
												clickedMarker
														.setIcon(BitmapDescriptorFactory
																.fromBitmap(loadedImage));
												onClickNearByOverLay(userEntity);
											}

											@Override
											public void onLoadingCancelled(
													String imageUri, View view) {

											}
										});
								break;
							default:
								break;
							}
							// Recentering on the tapped marker triggers onMapStatusChangeFinish.
							MapStatusUpdate u = MapStatusUpdateFactory
									.newLatLng(marker.getPosition());
							mBaiduMap.animateMapStatus(u);
						}
						// Returning true marks the click as consumed.
						return true;
					}
				});
		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					@Override
					public void onMapStatusChangeStart(MapStatus status) {

					}

					@Override
					public void onMapStatusChangeFinish(MapStatus status) {
						// The first location fix sets isLocation, so the pan it causes ends in a
						// zoom to 14. That zoom finishes in turn and falls through to the reload
						// branch.
						if (isLocation) {
							perfomZoom();
							isLocation = false;
						} else if (isShowView) {
							isShowView = false;
						} else {
							// The zoom is truncated, for example 15.7 becomes 15, index 4, so the
							// range is 500. Data is then reloaded around the new map center.
							int level = (int) status.zoom;
							int scale = getScale(level);
							DGApplication.getInstance().range = scale;

							LatLng latlng = status.target;
							initViews(latlng.latitude, latlng.longitude);
						}

					}

					@Override
					public void onMapStatusChange(MapStatus status) {

					}
				});
	}

	/**
	 * 根据经纬度添加覆盖物
	 */
	private void initViews(double latitude, double longitude) {
		// NONE and any unlisted action fall back to the near-by loader.
		switch (mMainAction) {
		case NONE:
			onNearByAction(latitude, longitude);
			break;
		case NEAR_BY:
			onNearByAction(latitude, longitude);
			break;
		case PLACE:
			onPlaceAction(latitude, longitude);
			break;
		case ACTIVITY:
			onActivityAction(latitude, longitude);
			break;
		case SELLER:
			onSellerAction(latitude, longitude);
			break;
		case FRIEND:
			onFriendAction(latitude, longitude);
			break;
		default:
			onNearByAction(latitude, longitude);
			break;
		}
	}

	public void initBaiduLocation() {
		// 定位相关
		mCurrentMode = MyLocationConfigeration.LocationMode.FOLLOWING;
		// FOLLOWING mode keeps the map's location marker following the device. This needs
		// mBaiduMap to be set already, as in onCreateView.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfigeration(
				mCurrentMode, true, null));
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");// 返回的定位结果为百度经纬度，默认值gcj02
		mLocClient.setLocOption(option);
		mLocClient.start();// 开始定位
	}

	private void perfomZoom() {
		try {
			// Fixed level 14, the zoom applied after the first location fix.
			MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(14.0f);
			mBaiduMap.animateMapStatus(u);
		} catch (NumberFormatException e) {
			Toast.makeText(getActivity(), "请输入正确的缩放级别", Toast.LENGTH_SHORT)
					.show();

		}
	}

	/**
	 * 定位SDK监听函数
	 */
	protected class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Runs on every fix: the location dot is updated with the reported accuracy radius and
			// a fixed direction of 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			if (mBaiduMap != null) {
				if (locData != null) {
					mBaiduMap.setMyLocationData(locData);
				}
				if (isFirstLoc) {
					// mLatlng is also where updataMap places the selected-city marker, so that
					// marker cannot be drawn until a first fix has arrived.
					if (index == 0) {
						mLatlng = new LatLng(location.getLatitude(),
								location.getLongitude());
					} else {
						mLatlng = new LatLng(
								DGApplication.getInstance().latitude,
								DGApplication.getInstance().longitude);
						selectCityLocation.setVisibility(View.VISIBLE);
					}
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatlng);
					mBaiduMap.animateMapStatus(u);
					// Tells the map-status listener that the coming pan came from locating, so it
					// zooms instead of reloading.
					isLocation = true;
				}
			}
		}
	}

	/**
	 * 对于地图上覆盖物很多的时候，需要重新在地图上显示，为了防止地图上覆盖物堆积，
	 * 首先需要清空地图上所有的覆盖物，步骤上要把它兼容到各事件里面。
	 */
	protected <T> void updataMap(EntityList<T> list) {
		// clear() also removes selectCityMarker, which is why it is added again right after.
		clearOverLay();
		if (DGApplication.getInstance().isSelectCity() && index == 1) {
			// Passing the current selectCityMarker makes addTextOnMap draw the city icon with the
			// text hidden.
			addTextOnMap(selectCityMarker, mLatlng, "");
		}

		if (mMainAction == MainAction.NEAR_BY
				|| mMainAction == MainAction.FRIEND) {
			// For NEAR_BY and FRIEND every element must be a UserEntity. Their markers are added
			// later by the handler, once each icon has loaded.
			for (int i = 0; i < list.size(); i++) {
				UserEntity entity = (UserEntity) list.get(i);
				final String path = "https://api.example/boss-api"
						+ entity.getSportLevelPicsrc();
				ImageTools.getImageEntity(handler, path, entity);
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				BaseEntity entity = (BaseEntity) list.get(i);
				LatLng latlng = new LatLng(entity.getLatitude(),
						entity.getLongitude());
				// Other actions use the shared markerIcon at the same zIndex 9 as user markers,
				// with the entity attached for the click listener.
				OverlayOptions options = new MarkerOptions().position(latlng)
						.icon(markerIcon).zIndex(9);
				Bundle bundle = new Bundle();
				bundle.putSerializable("entity", entity);
				mBaiduMap.addOverlay(options).setExtraInfo(bundle);
			}
		}

	}

	protected void clearOverLay() {
		// Null-safe, so it can be called before onCreateView has assigned the map.
		if (mBaiduMap != null) {
			mBaiduMap.clear();
		}
	}

	/**
	 * Each of these casts to the concrete type of the current action. The marker listener has
	 * already emptied bottomLayout, so one item view is shown at a time.
	 */
	protected void onClickNearByOverLay(BaseEntity entity) {
		UserEntity userEntity = (UserEntity) entity;
		PersonItemView view = new PersonItemView(getActivity(), userEntity);
		bottomLayout.addView(view);
	}

	protected void onClickPlaceOverLay(BaseEntity entity) {
		PlaceEntity placeEntity = (PlaceEntity) entity;
		PlaceItemView view = new PlaceItemView(getActivity(), placeEntity);
		bottomLayout.addView(view);
	}

	protected void onClickSellerOverLay(BaseEntity entity) {
		SellerEntity sellerEntity = (SellerEntity) entity;
		SellerItemView view = new SellerItemView(getActivity(), sellerEntity);
		bottomLayout.addView(view);
	}

	protected void onClickActivityOverLay(BaseEntity entity) {
		ActivityEntity activityEntity = (ActivityEntity) entity;
		ActivityItemView view = new ActivityItemView(getActivity(),
				activityEntity);
		bottomLayout.addView(view);
	}

	protected void location() {
		// The fix is delivered to myListener, but it only recenters the map while isFirstLoc is
		// true.
		if (mLocClient != null)
			mLocClient.requestLocation();
	}

	/**
	 * The new marker always replaces selectCityMarker, whatever marker is passed. Passing the
	 * current field, including null before the first call, draws the city icon with the text
	 * hidden.
	 */
	protected void addTextOnMap(Marker marker, LatLng latLng, String text) {
		View view = View
				.inflate(getActivity(), R.layout.setcenter_layout, null);
		TextView tView = (TextView) view.findViewById(R.id.tip_textView);
		tView.setText(text);
		if (marker == selectCityMarker) {
			ImageView imageView = (ImageView) view
					.findViewById(R.id.setcenter_img);
			imageView.setImageResource(R.drawable.select_city);
			imageView.setBackgroundResource(R.color.transparent);
			view.findViewById(R.id.tip_textView).setVisibility(View.GONE);
			view.findViewById(R.id.textView).setVisibility(View.GONE);
		}
		textIcon = BitmapDescriptorFactory.fromView(view);
		// Anchored at horizontal center and top edge. zIndex 50 keeps it above the entity markers,
		// which use zIndex 9.
		OverlayOptions options = new MarkerOptions().anchor(0.5f, 0.0f)
				.position(latLng).icon(textIcon).zIndex(50);
		selectCityMarker = (Marker) mBaiduMap.addOverlay(options);
	}

}
