/*
 * Application subclass that, when created, starts the map SDK and listens for its error
 * broadcasts, configures the global ImageLoader, starts a location client and initializes the chat
 * helper. The single instance holds app-wide mutable state that screens read and write through
 * getInstance(): coordinates, city, current user, search settings and open activities. Each
 * location fix updates latitude, longitude and city, refreshes tvlocation, reports the position
 * when a user is set, then stops the client. mHandler restarts the client three minutes later
 * while isLocation is true, which gives a repeating poll. startLocation must have run before
 * mHandler or onTerminate touch mLocClient.
 */
package com.lorretro.app.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.lorretro.app.bean.SportInfo;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.chatuidemo.LorreTroHXSDKHelper;
import com.lorretro.app.chatuidemo.domain.User;
import com.lorretro.app.httpmanager.NetworkService;
import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class DGApplication extends Application {

	public static String currentUserNick = "";
	/**
	 * Built when the class loads; onCreate calls onInit on it, and the contact list, user name and
	 * logout methods all delegate to it.
	 */
	public static LorreTroHXSDKHelper hxSDKHelper = new LorreTroHXSDKHelper();

	private NetworkService mService;

	private static DGApplication instance;
	/**
	 * Assigned in onCreate; getInstance returns null before then.
	 */
	private static DGApplication mInstance = null;
	public static final String REQUEST_TAG = "LORRETRO";
	public boolean m_bKeyRight = true;
	/**
	 * Default coordinates; the first location fix overwrites these and longitude.
	 */
	public double latitude = 39.983672;
	public double longitude = 116.344217;
	public long range = 30000000;// 默认范围
	public int Mark = -1;// 服务器所用标识，
	/**
	 * Overwritten by each location fix with whatever city the fix holds; getCity replaces a null
	 * value with a message.
	 */
	private String city = "北京";
	private String spcid = "4";// 搜索种类
	/**
	 * Created by startLocation during onCreate; mHandler and the location listener dereference it
	 * without a null check.
	 */
	public LocationClient mLocClient;
	/**
	 * When non-null, each location fix copies its city into this user and reports the coordinates
	 * with the user's session id.
	 */
	public UserEntity user = null;
	private int placeId = 0;
	private int activityId = 0;
	/**
	 * Gates only the delayed restart sent as message 0; message 1 restarts the client whatever
	 * this holds.
	 */
	public boolean isLocation = true;
	public List<SportInfo> listinfo = null;
	public boolean isSelectCity = false;
	/**
	 * When set, each location fix writes getCity() into this view.
	 */
	public TextView tvlocation = null;
	public boolean showAppCity = true;
	public int relation = 0;// 搜索粉丝关注日常偶像的标识
	public String connid = "";// 网页扫码登录的连接id
	// 接收SDK校验key是否正确的广播
	private SDKReceiver mReceiver;
	/**
	 * 存放activity
	 */
	public List<Activity> activityList = new ArrayList<Activity>();
	public List<Activity> activity = new ArrayList<Activity>();

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public boolean isSelectCity() {
		return isSelectCity;
	}

	public void setSelectCity(boolean isSelectCity) {
		this.isSelectCity = isSelectCity;
	}

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public int getPlaceId() {
		return placeId;
	}

	public void setPlaceId(int placeId) {
		this.placeId = placeId;
	}

	public UserEntity getUserEntity() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public String getSpcid() {
		return spcid;
	}

	public void setSpcid(String spcid) {
		this.spcid = spcid;
	}

	/**
	 * 存放位置城市, 默认为北京
	 * 
	 * @return
	 */
	public String getCity() {
		// Returns a fixed message when city is null, so callers and tvlocation never receive null.
		return this.city == null ? "无法定位到您的坐标!" : city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * mark 用来判断跳登录的标志
	 * 
	 * @return
	 */
	public int getMark() {
		return Mark;
	}

	public void setMark(int mark) {
		Mark = mark;
	}

	/**
	 * 应用程序实例化创建
	 */
	@Override
	public void onCreate()

	{
		super.onCreate();
		// Created before startLocation because the location listener posts its report through
		// mService.
		this.mService = new NetworkService(this);
		mInstance = this;
		// 初始化百度地图
		this.initEngineManager(this);
		initImageLoader(getApplicationContext());
		// Requests the first fix; later fixes are scheduled by the listener through mHandler.
		startLocation();
		applicationContext = this;
        instance = this;
        // Runs after applicationContext is assigned, because it receives that field.
        hxSDKHelper.onInit(applicationContext);
	}

	/**
	 * 获得实例对象
	 * 
	 * @return
	 */
	public static DGApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onTerminate() {
		// mLocClient is created in onCreate via startLocation, so this dereference relies on
		// onCreate having run.
		if (mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onTerminate();
	}

	private void startLocation() {
		// The listener is registered and the options are set before start(), so the first fix is
		// already handled.
		mLocClient = new LocationClient(this.getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation arg0) {

			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				// Can set city to null; getCity covers that case when the text view is updated.
				city = location.getCity();
				if (tvlocation != null) {
					tvlocation.setText(getCity());
				}
				// Reports only when a user is set, posting the session id and both coordinates as
				// strings to the reportpoi URL; ReportpoiCallBack only passes each event to its
				// superclass.
				if (user != null) {
					user.setCity(location.getCity());
					AjaxParams params = new AjaxParams();
					params.put("sessionid", user.getSessionId());
					params.put("longitude", longitude + "");
					params.put("latitude", latitude + "");
					mService.postNetwor(
							mService.getUrl("reportpoi"), params,
							new ReportpoiCallBack());
				}
				// Stops after a single fix and queues message 0 after 3 * 60 * 1000 = 180000 ms,
				// so fixes repeat about every three minutes while isLocation stays true.
				mLocClient.stop();
				mHandler.sendEmptyMessageDelayed(0, 3 * 60 * 1000);
			}
		});

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Asks for GPS, coordinates in the bd09ll system and all address details.
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Created with the looper of the thread that constructs the application. Message 0 restarts
	 * polling only if isLocation is true, message 1 restarts it regardless, and any other code is
	 * ignored. Neither case restarts a client that is already running.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!mLocClient.isStarted() && isLocation) {
					mLocClient.start();
				}
				break;
			case 1:
				if (!mLocClient.isStarted()) {
					mLocClient.start();
				}

			}
		}
	};

	/**
	 * 上报位置的回调
	 */
	public class ReportpoiCallBack extends AjaxCallBack<String> {
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);

		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
		}
	}

	public ImageLoader imageLoader;

	/*
     * Initializes the com.nostra13.universalimageloader.core.ImageLoader.
     */
    public void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        
    }

	public TextView getTvlocation() {
		return tvlocation;
	}

	public void setTvlocation(TextView tvlocation) {
		this.tvlocation = tvlocation;
	}

	/**
	 * 初始化
	 * 
	 */

	public void initEngineManager(Context context) {

		// Initializes the SDK with getApplicationContext() rather than the context argument, then
		// registers mReceiver for the permission-check and network-error actions.
		SDKInitializer.initialize(getApplicationContext());

		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
		iFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR);
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);

	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The first test is implied by the second, so the toast appears only for the
			// network-error action, and a permission-check broadcast shows nothing.
			if (!action
					.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)
					&& action.equals(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR)) {
				Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public List<SportInfo> getListinfo() {
		return listinfo;
	}

	public void setListinfo(List<SportInfo> listinfo) {
		this.listinfo = listinfo;
	}

	public boolean isShowAppCity() {
		return showAppCity;
	}

	public void setShowAppCity(boolean showAppCity) {
		this.showAppCity = showAppCity;
	}

	/**
	 * 添加每个activity
	 * 
	 * @param _activity
	 */
	public void addActivity(Activity _activity) {
		activityList.add(_activity);
	}

	/**
	 * 当退出时关闭所有activity
	 * 
	 * @return void
	 */
	public void removeActivity() {
		// Finishes each non-null activity but does not remove it, so the list keeps its entries
		// after the call.
		for (int i = 0; i < activityList.size(); i++) {
			if (null != activityList.get(i)) {
				activityList.get(i).finish();
			}
		}
	}

	/**
	 * Set to this application in onCreate; null before then.
	 */
	public static Context applicationContext;
	// login user name
	public final String PREF_USERNAME = "username";

	/**
	 * 获取内存中好友user list
	 * 
	 * @return
	 */
	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	/**
	 * 设置好友user list到内存中
	 * 
	 * @param contactList
	 */
	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	/**
	 * 获取当前登陆用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	/**
	 * 退出登录,清空数据
	 */
	public void logout(final EMCallBack emCallBack) {
		// Passes the callback to hxSDKHelper; fields of this class such as user are left
		// unchanged.
		hxSDKHelper.logout(emCallBack);
	}

}
