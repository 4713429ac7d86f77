/*
 * Main screen with a left menu, a header and two radio groups. The footer chooses a section
 * (nearby, places, activities, sellers, friends) and the second header chooses list or map. Every
 * choice updates mMainAction or mSecondAction and calls showContent, which builds a new fragment
 * for main_container and sets the title and add button. The header opens the menu, the matching
 * add screen or the system messages, whose count comes from the local message database. Listeners
 * registered with the chat manager store incoming follow notices and send the user to login if the
 * account connects elsewhere; they are removed in onDestroy.
 */
package com.lorretro.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.Notice;
import com.lorretro.app.chatuidemo.db.MessageTextDb;
import com.lorretro.app.enumeration.MainAction;
import com.lorretro.app.enumeration.SecondAction;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.ui.user.LoginActivity;
import com.lorretro.app.widget.ActivityListFragment;
import com.lorretro.app.widget.DGMapFragment;
import com.lorretro.app.widget.FriendListFragment;
import com.lorretro.app.widget.LeftMenuFragement;
import com.lorretro.app.widget.NearByListFragment;
import com.lorretro.app.widget.PlaceListFragment;
import com.lorretro.app.widget.SellerListFragment;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMEventListener;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifierEvent;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

/**
 * 主界面: 左侧边栏, 五个标签(周边的人, 场所, 活动, 商家, 好友), 每个标签以列表或地图显示
 */
public class MainActivity extends FragmentActivity implements OnClickListener {

	// 侧边栏和列表 fragment 读取这三个字段, 必须在 fragment 创建视图之前赋值
	public NetworkService ns;
	/**
	 * Created in onCreate before setContentView and before any fragment is added.
	 */
	public FinalBitmap bp;
	public boolean iskuangre = false;

	/**
	 * Starts as the nearby list, which the showContent call at the end of onCreate displays.
	 */
	private MainAction mMainAction = MainAction.NEAR_BY;
	private SecondAction mSecondAction = SecondAction.LIST;

	private TextView titleTv;
	private TextView msgCountTv;
	private View leftMenu;
	private MessageTextDb db;
	private String TGANAME = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ns = NetworkService.getNetworkService(this);
		bp = FinalBitmap.create(this);
		setContentView(R.layout.main);
		DGApplication.getInstance().addActivity(this);
		db = MessageTextDb.getMessageTextDb(this);
		TGANAME = MainActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		initWidget();
		// These listeners are called off the UI thread, so both post their view work through
		// runOnUiThread.
		EMChatManager.getInstance().registerEventListener(cmdListener);
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		// 侧边栏视图在 onActivityCreated 之前已加入 menu_left_fragment, 它通过 activity 查找控件
		// 重建时侧边栏已由 super.onCreate 恢复
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.menu_left_fragment, new LeftMenuFragement());
			ft.commit();
		}
		// Runs on every creation, so the content fragment is always rebuilt from the current
		// choices.
		showContent();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME); // 统计页面
		MobclickAgent.onResume(this);
		// Recounts the stored notices each time the screen comes back to the front.
		showMsgCount();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		EMChatManager.getInstance().unregisterEventListener(cmdListener);
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		super.onDestroy();
	}

	private void initWidget() {
		titleTv = (TextView) findViewById(R.id.header_title);
		msgCountTv = (TextView) findViewById(R.id.header_message_count);
		leftMenu = findViewById(R.id.menu_left_fragment);
		findViewById(R.id.header_menu_or_return).setOnClickListener(this);
		findViewById(R.id.header_add).setOnClickListener(this);
		msgCountTv.setOnClickListener(this);
		((RadioGroup) findViewById(R.id.main_footer_radios))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Unknown ids, such as -1 after a cleared check, return without rebuilding
						// the content.
						switch (checkedId) {
						case R.id.main_footbar_nearby:
							mMainAction = MainAction.NEAR_BY;
							break;
						case R.id.main_footbar_place:
							mMainAction = MainAction.PLACE;
							break;
						case R.id.main_footbar_activity:
							mMainAction = MainAction.ACTIVITY;
							break;
						case R.id.main_footbar_seller:
							mMainAction = MainAction.SELLER;
							break;
						case R.id.main_footbar_friend:
							mMainAction = MainAction.FRIEND;
							break;
						default:
							return;
						}
						showContent();
					}
				});
		((RadioGroup) findViewById(R.id.main_secheader_radios))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.main_secheader_list:
							mSecondAction = SecondAction.LIST;
							break;
						case R.id.main_secheader_map:
							mSecondAction = SecondAction.MAP;
							break;
						default:
							return;
						}
						showContent();
					}
				});
	}

	/**
	 * 按当前标签和列表/地图切换, 用新的 fragment 替换内容区
	 */
	private void showContent() {
		Fragment newFragment;
		// Map mode always uses DGMapFragment for the current section. List mode picks a fragment
		// type per section, and NEAR_BY falls to the default.
		if (mSecondAction == SecondAction.MAP) {
			// 场所和活动的 id 不为 0 时地图会改查参加者, 主界面保持为 0
			DGApplication.getInstance().setPlaceId(0);
			DGApplication.getInstance().setActivityId(0);
			newFragment = DGMapFragment.newInstance(mMainAction);
		} else {
			switch (mMainAction) {
			case PLACE:
				newFragment = new PlaceListFragment();
				break;
			case ACTIVITY:
				newFragment = new ActivityListFragment();
				break;
			case SELLER:
				newFragment = new SellerListFragment();
				break;
			case FRIEND:
				newFragment = new FriendListFragment();
				break;
			default:
				newFragment = new NearByListFragment();
				break;
			}
		}
		switch (mMainAction) {
		case PLACE:
			titleTv.setText("场所");
			break;
		case ACTIVITY:
			titleTv.setText("活动");
			break;
		case SELLER:
			titleTv.setText("商家");
			break;
		case FRIEND:
			titleTv.setText("好友");
			break;
		default:
			titleTv.setText("周边的人");
			break;
		}
		// 周边的人没有发布页面
		findViewById(R.id.header_add).setVisibility(
				mMainAction == MainAction.NEAR_BY ? View.INVISIBLE : View.VISIBLE);
		FragmentManager ftm = getSupportFragmentManager();
		FragmentTransaction ft = ftm.beginTransaction();
		// Replace drops the previous fragment, so switching sections or modes never keeps a
		// fragment's state.
		ft.replace(R.id.main_container, newFragment);
		ft.commit();
	}

	private void showMsgCount() {
		// The badge shows how many notices the database holds.
		msgCountTv.setText(String.valueOf(db.findNotice().size()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_menu_or_return:
			// The menu button only toggles the visibility of the left menu container; it does not
			// add or remove fragments.
			if (leftMenu.getVisibility() == View.VISIBLE) {
				leftMenu.setVisibility(View.GONE);
			} else {
				leftMenu.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.header_add:
			Intent intent = new Intent();
			// 发布页面从 extras 读取 id, 0 表示新建
			Bundle bundle = new Bundle();
			// Friends get no id extra, so the bundle stays empty. NEAR_BY returns without starting
			// anything, matching its hidden add button.
			switch (mMainAction) {
			case PLACE:
				intent.setClass(MainActivity.this, AddPlaceActivity.class);
				bundle.putInt("pid", 0);
				break;
			case ACTIVITY:
				intent.setClass(MainActivity.this, AddActivityActivity.class);
				bundle.putInt("acid", 0);
				break;
			case SELLER:
				intent.setClass(MainActivity.this, AddSellerActivity.class);
				bundle.putInt("bid", 0);
				break;
			case FRIEND:
				intent.setClass(MainActivity.this, AddFriendActivity.class);
				break;
			default:
				return;
			}
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.header_message_count:
			startActivity(new Intent(MainActivity.this, SystemMsgActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 收到好友页面发出的 "addFriend" 透传消息时, 存一条系统消息(对方已关注我)
	 */
	private EMEventListener cmdListener = new EMEventListener() {
		@Override
		public void onEvent(EMNotifierEvent event) {
			EMMessage message = (EMMessage) event.getData();
			// Only new command messages whose action is "addFriend" are handled; every other event
			// returns at once.
			if (event.getEvent() != EMNotifierEvent.Event.EventNewCMDMessage
					|| !"addFriend".equals(((CmdMessageBody) message.getBody()).action)) {
				return;
			}
			Notice notice = new Notice();
			notice.setType(0);
			// The notice's find id and name both come from the sender's "toname" attribute, with
			// "" when it is absent.
			notice.setFindId(message.getStringAttribute("toname", ""));
			notice.setName(message.getStringAttribute("toname", ""));
			notice.setPicsrc(message.getStringAttribute("imghead", ""));
			notice.setContent("关注了你");
			db.addNotice(notice);
			// The database write happens on the callback's thread, and only the badge update is
			// moved to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showMsgCount();
				}
			});
		}
	};

	/**
	 * 账号在其他设备登录时退出环信, 打开登录页面并提示(sso)
	 */
	private EMConnectionListener connectionListener = new EMConnectionListener() {
		@Override
		public void onDisconnected(int error) {
			// Other disconnect errors are ignored here.
			if (error != EMError.CONNECTION_CONFLICT) {
				return;
			}
			// The logout runs before the UI work, and the login screen gets "sso" so it can say
			// why the user was signed out.
			DGApplication.getInstance().logout(null);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					intent.putExtra("sso", "sso");
					startActivity(intent);
					finish();
				}
			});
		}
	};
}
