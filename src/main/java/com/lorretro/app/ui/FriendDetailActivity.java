/*
 * Shows another user's profile, loaded by the username passed as the intent extra "name", and lets
 * the viewer follow, unfollow, chat, set a note, blacklist or report that user. onCreate calls
 * initView to bind views and then initData, which GETs the profile; MyCallback with index 0 parses
 * photos, sports, sport levels and user info into fields and posts message 99 to mhandler, which
 * fills the photo wall and the profile views. The "更多" button opens UpdateMoreInfoDialog, whose
 * item clicks come back into onClick. Follow and unfollow go through GuanZhuCallback, which calls
 * initData again on success so the page reflects the new relation. The shared loading dialog
 * field, photos, listsf, user2, relation and isFriend tie these steps together.
 */
package com.lorretro.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.adapter.PhotoWallPagerAdapter;
import com.lorretro.app.adapter.SportInfoAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.ChannelItem;
import com.lorretro.app.bean.SportInfo;
import com.lorretro.app.bean.Sportlevelinfos;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.bean.UserPhotoInfo;
import com.lorretro.app.chatuidemo.activity.ChatActivity;
import com.lorretro.app.dialog.ActivityLoadDialog;
import com.lorretro.app.dialog.ImageDialog;
import com.lorretro.app.dialog.UpdateMoreInfoDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.utils.BaiduMapUtil;
import com.lorretro.app.utils.Constant;
import com.lorretro.app.utils.Tools;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户详情活动页面
 */
public class FriendDetailActivity extends BaseDetailActivity implements
		OnClickListener{	
	 
	/**
	 * Used for every request on this page: the profile GET and the follow, unfollow, note and
	 * blacklist POSTs.
	 */
	private NetworkService mservice;// 网络请求工具类
	private LayoutInflater layoutInflater;
	/**
	 * Username of the profile being viewed; every request sends it as "name", and the follow
	 * notification is addressed to it.
	 */
	private String name = "";
	private TextView single_friend_location_map, single_friend_age,single_friend_findhim, fengtu_dou,
			single_friend_id,tv_beizhu,single_friend_distance;
	private TextView tv_xingqu,tv_location,tv_qianming;
	private TextView tv_duihual;
	private TextView tv_addhaoyou;
	private TextView single_friend_online_time;
	private TextView single_friend_online_timeaaa;
	/**
	 * Set only when message 99 is handled, so it stays null until the profile has loaded; the map
	 * and chat click handlers check it for that reason.
	 */
	private UserEntity user2;
	private UpdateMoreInfoDialog updateInfoDialog;
	/**
	 * One dialog shared by the note and blacklist prompts; each prompt replaces its content with
	 * setContentView before showing it.
	 */
	private Dialog dd;
	private ImageView mIconImg;
	/**
	 * Current loading dialog; each request that shows one replaces this field, and both callbacks
	 * dismiss whatever it holds on success or failure.
	 */
	private ActivityLoadDialog dialog;
	/**
	 * Displays the large avatar in the message-99 handler.
	 */
	private FinalBitmap bp;
	FinalBitmap fb;
	/**
	 * True when relation is 1 or 3. The follow click sets it before sending, so repeated taps send
	 * no second request, and unfollow clears it.
	 */
	private Boolean isFriend=false;
	private Button button_share;
	private String TGANAME="";
	private ViewPager mViewPager;
	/**
	 * Filled by MyCallback index 0 before message 99 is sent, which the handler relies on when it
	 * splits the list into pages.
	 */
	private ArrayList<UserPhotoInfo> photos;
	/**
	 * Sport levels parsed from "userSportLevel"; shown through SportInfoAdapter in the message-99
	 * handler.
	 */
	private List<SportInfo> listsf;
	private ListView single_firent_grade_listview;
	/**
	 * Relation code from the profile response; it picks which buttons show and is passed to the
	 * "more" popup.
	 */
	private int relation;
	private LinearLayout mFriendOperation;
	/**
	 * Note text typed by the viewer; written into tv_beizhu only after the note request succeeds
	 * (MyCallback index 2).
	 */
	private String textbeizhu;
	private EditText beizhu;
	/**
	 * Built from "userPreferedSports", one item per sport with its name and spcid.
	 */
	List<ChannelItem> xingqulist;//用户的运动项目数据
	public View ll_beizhu=null;
	SharedPreferenceUtils sp;
	/**
	 * Message 99 carries the parsed UserEntity in obj and fills every profile view; other message
	 * codes are ignored.
	 */
	private Handler mhandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 99:
				// 照片墙每页8张
				List<GridView> views = new ArrayList<GridView>();
				// Page count is photos divided by 8, rounded up: 16 photos give 2 pages, 17 give
				// 3, and 0 give no pages.
				int counts = 0;
				if (photos.size() % 8 == 0)
					counts = photos.size() / 8;
				else {
					counts = photos.size() / 8 + 1;
				}
				for (int i = 0; i < counts; i++) {
					GridView gridView = new GridView(FriendDetailActivity.this);
					ViewPager.LayoutParams params = new ViewPager.LayoutParams();
					params.width = ViewPager.LayoutParams.MATCH_PARENT;
					// Fixed height of 170 in layout-params units (pixels), with four columns per
					// page.
					params.height = 170;
					gridView.setLayoutParams(params);
					gridView.setNumColumns(4);
					gridView.setHorizontalSpacing(2);
					gridView.setVerticalSpacing(2);
					gridView.setVerticalScrollBarEnabled(false);
					gridView.setSelector(new ColorDrawable(0));
					// The page ends at the next multiple of 8 or at the list end: for 17 photos,
					// page index 2 runs from 16 to 17 and holds one photo.
					int end = 0;
					if (i * 8 + 8 <= photos.size()) {
						end = i * 8 + 8;
					} else {
						end = photos.size();
					}
					List<UserPhotoInfo> info = new ArrayList<UserPhotoInfo>();
					for (int j = i * 8; j < end; j++) {
						info.add(photos.get(j));
					}
					MyGridViewAdapter adapter = new MyGridViewAdapter(info);

					gridView.setAdapter(adapter);

					views.add(gridView);
				}
				PhotoWallPagerAdapter adapter = new PhotoWallPagerAdapter();
				adapter.setView(views);
				mViewPager.setAdapter(adapter);
				// From here on user2 is non-null, which is what the click handlers that check it
				// wait for.
				user2= (UserEntity)msg.obj;
				String s=user2.getPicsrc();
				// Splits the picture path on dots and inserts "_big" before the extension, so
				// "a/b.jpg" becomes "a/b_big.jpg"; with no dot picsrc stays empty, and with
				// several dots only the first two parts are kept.
				String values []=s.split("[.]");
				String picsrc = "";
				if(values.length>1){
					picsrc =values[0]+"_big"+"."+values[1];
				}
				bp.display(mIconImg, "https://api.example/boss-api"
						+picsrc);
				
				mIconImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The preview dialog gets the original picsrc, not the "_big" path built
						// above.
						ImageDialog dialog = new ImageDialog(FriendDetailActivity.this,user2.getPicsrc());
						dialog.showPopupWindow(arg0);
					}
				});
				titleTv.setText(user2.getNick());
				// An empty note or the literal text "null" counts as no note and shows the
				// placeholder.
				if(!"".equals(user2.getNotename())&&user2.getNotename().length()!=0&&!"null".equals(user2.getNotename())){
					tv_beizhu.setText(user2.getNotename());
				}else{
					tv_beizhu.setText("还没有备注噢");
				}
				// The note row is hidden first and shown again below only when relation is 1 and
				// Mark is 0.
				ll_beizhu.setVisibility(View.GONE);
				// A latitude or longitude of -1 means no position, so the map entry is hidden.
				if(user2.getLatitude() == -1||user2.getLongitude() == -1){
					single_friend_location_map.setVisibility(View.GONE);
				}
				
				SportInfoAdapter sf = new SportInfoAdapter(getApplicationContext(), listsf);
				single_firent_grade_listview.setAdapter(sf);
				single_firent_grade_listview.setDividerHeight(0);
				Tools.setListViewHeightBasedOnChildren(single_firent_grade_listview);
				
				relation = user2.getRelation();
				// Relations 1 and 3 count as already followed, so the follow button is hidden.
				// This handler never makes it visible again; GuanZhuCallback does that after an
				// unfollow.
				if(relation==1||relation==3){
					isFriend = true;
					tv_duihual.setVisibility(View.GONE);
				}else{
					isFriend = false;
				}

				// -1 shows "未在线"; at 1000 or more the value is divided by 1000 and shown in 千米,
				// otherwise it is shown in 米.
				if(user2.getDistance() == -1){
					single_friend_distance.setText("未在线");
				}else{
					if(user2.getDistance()>=1000){
						single_friend_distance.setText(user2.getDistance()/1000+"千米");
					}else{
						single_friend_distance.setText(user2.getDistance()+"米");
					}
				}
				single_friend_id.setText(user2.getName());
				fengtu_dou.setText(user2.getPoint()+"豆");
				single_friend_online_time.setText(user2.getOnline()+"");
				single_friend_online_timeaaa.setText(user2.getOnline()+"");
				if(!"".equals(user2.getPlace())&&!"null".equals(user2.getPlace())){
					tv_location.setText(" "+user2.getPlace());
				}else{
					tv_location.setText(" 此人很懒没有区域噢");
				}
				if(!"".equals(user2.getSignature())&&!"null".equals(user2.getSignature())){
					tv_qianming.setText(" "+user2.getSignature());
				}else{
					tv_qianming.setText("此人很懒没有签名");
				}
				// Sex 0 shows the female icon on a red background; any other value shows the male
				// icon on a blue one.
				if (user2.getSex() == 0) {
					((ImageView) findViewById(R.id.single_friend_sex))
							.setImageResource(R.drawable.female);
					findViewById(R.id.single_friend_sex_bg).setBackgroundResource(
							R.drawable.red_round_bg);
				} else {
					((ImageView) findViewById(R.id.single_friend_sex))
							.setImageResource(R.drawable.male);
					findViewById(R.id.single_friend_sex_bg).setBackgroundResource(
							R.drawable.blue_round_bg);
				}
				// Age in whole 365-day years: the millisecond difference becomes seconds and is
				// divided by 31,536,000 with long division, ignoring leap days. A birthday of -1
				// shows "17".
				if (user2.getBirthday() != -1) {
					Long birthday = user2.getBirthday();
					java.util.Date date=new java.util.Date(birthday);  
					java.util.Date now=new java.util.Date(System.currentTimeMillis());
					Long seconds =(now.getTime()-date.getTime())/1000;
					Long age = seconds/(60*60*24*365);
					single_friend_age.setText(age+"");
				} else {
					single_friend_age.setText("17");
				}
				single_friend_findhim.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Opens a route from the viewer's own position, held in DGApplication, to
						// this user's coordinates.
						BaiduMapUtil.startBaiDuMapApp(getApplicationContext(), DGApplication.getInstance().latitude,DGApplication.getInstance().longitude,user2.getLatitude(),user2.getLongitude());
					}
				});
				// Only Mark 0 can see the operations row; Mark 1 is treated as a visitor by the
				// click handlers in this class. Relations 0, 1, 3 and 4 show the row, while 2, any
				// other value and any Mark other than 0 hide it.
				if (DGApplication.getInstance().Mark == 0) {
					if (relation == 1) {
						ll_beizhu.setVisibility(View.VISIBLE);
						mFriendOperation.setVisibility(View.VISIBLE);
					} else if (relation == 2) {
						mFriendOperation.setVisibility(View.INVISIBLE);
					} else if (relation == 3) {
						mFriendOperation.setVisibility(View.VISIBLE);
					} else if (relation == 4) {
						mFriendOperation.setVisibility(View.VISIBLE);
					} else if (relation == 0) {
						mFriendOperation.setVisibility(View.VISIBLE);
					}else {
						mFriendOperation.setVisibility(View.INVISIBLE);
					}
				} else {
					mFriendOperation.setVisibility(View.INVISIBLE);
				}
				
				break;

			default:
				break;
			}
		};
	}; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_friend);
		// Registers this activity with the application object.
		DGApplication.getInstance(). addActivity(this);
		name = getIntent().getStringExtra("name");	
		fb = FinalBitmap.create(this);
		TGANAME=FriendDetailActivity.class.getSimpleName();
		// Analytics setup; this class records page time itself in onResume and onPause, so
		// automatic activity tracking is turned off.
		MobclickAgent.setDebugMode( true );
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig( this );
		mservice = NetworkService.getNetworkService(this);
		layoutInflater = LayoutInflater.from(FriendDetailActivity.this);
		updateInfoDialog = new UpdateMoreInfoDialog(FriendDetailActivity.this);
		dd = new Dialog(FriendDetailActivity.this, R.style.MyDialog);
		bp = FinalBitmap.create(this);
		sp =new SharedPreferenceUtils();
		// initView must run first, because the profile callback and message 99 write into the
		// views it binds.
		initView();	
		initData();	
	}
    
	public void onResume() {  
	    super.onResume(); 
	    // Pairs with onPageEnd in onPause under the same page name, TGANAME.
	    MobclickAgent.onPageStart(TGANAME); 
	    MobclickAgent.onResume(this);         
	}

	 
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(TGANAME); 
	    MobclickAgent.onPause(this);
	}
	

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The dialog is dismissed by MyCallback on success or failure. This method runs again
		// after a successful follow or unfollow to refresh the page.
		dialog = new ActivityLoadDialog(this);
		dialog.show();
		// The viewer's session id from the logged-in UserEntity authenticates the request.
		String sessionId = DGApplication.getInstance().getUserEntity().getSessionId();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("sessionid", sessionId);
		ajaxParams.put("name", name);
		// Index 0 selects the profile-parsing branch in MyCallback.onSuccess.
		MyCallback callback = new MyCallback(0);
		mservice.getNetwor("https://api.example/boss-api/user/getprofile", ajaxParams,
				callback);
	}
	

	/**
	 * 初始化布局
	 */
	private void initView() {
		button_share = (Button)findViewById(R.id.button_share);
		button_share.setText("更多");
		button_share.setOnClickListener(this);
		ll_beizhu=findViewById(R.id.ll_beizhu);
		mFriendOperation = (LinearLayout) findViewById(R.id.single_friend);
		tv_beizhu= (TextView)findViewById(R.id.tv_beizhu);
		single_friend_findhim = (TextView) findViewById(R.id.single_friend_findhim);

		single_friend_age = (TextView) findViewById(R.id.single_friend_age);
		fengtu_dou = (TextView) findViewById(R.id.fengtu_dou);
		single_friend_distance=(TextView) findViewById(R.id.single_friend_distance);
		single_friend_location_map=(TextView) findViewById(R.id.single_friend_location_map);
		// The map opens only after the profile has loaded and only when visibleonmap is 0; any
		// other value shows a toast.
		single_friend_location_map.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				if (user2 != null){
					int visibleonmap = user2.getVisibleonmap();
					if(visibleonmap==0){
						loaction(user2);
					}else{
						Toast.makeText(FriendDetailActivity.this, "当前用户地图不能查看", Toast.LENGTH_SHORT).show();
					}
				}
					
			}
		});		
		single_friend_online_time = (TextView) findViewById(R.id.single_friend_online_time);
		single_friend_online_timeaaa = (TextView) findViewById(R.id.single_friend_online_timeaaa);
		titleTv = (TextView) findViewById(R.id.header_title);
		findViewById(R.id.header_menu_or_return).setOnClickListener(this);
		single_friend_id = (TextView) findViewById(R.id.single_friend_id);
		tv_xingqu=(TextView)findViewById(R.id.tv_xingqu);
		tv_location=(TextView)findViewById(R.id.tv_location);
		tv_qianming=(TextView)findViewById(R.id.tv_qianming);
		single_firent_grade_listview = (ListView) findViewById(R.id.single_firent_grade_listview);
		tv_duihual = (TextView) findViewById(R.id.tv_duihua);
		// This button follows the user. Mark 1 gets a toast, and otherwise a request is sent only
		// while isFriend is false.
		tv_duihual.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int mark = DGApplication.getInstance().getMark();
				if(mark==1){
					Toast.makeText(FriendDetailActivity.this, "游客无法进行此操作", Toast.LENGTH_SHORT).show();
				}else{
					if(!isFriend){
						isFriend=true;
						String sessionId = DGApplication.getInstance().getUserEntity().getSessionId();
						AjaxParams ajaxParams = new AjaxParams();
						ajaxParams.put("sessionid", sessionId);
						ajaxParams.put("name", name);
						dialog = new ActivityLoadDialog(FriendDetailActivity.this);
						dialog.show();
						// Index 0 tells GuanZhuCallback to send the "addFriend" command message
						// and then hide this button on success.
						GuanZhuCallback callback = new GuanZhuCallback(0);
						mservice.postNetwor(mservice.getUrl("addattention"), ajaxParams,
								callback);
					}
				}
			}
		});
		tv_addhaoyou = (TextView) findViewById(R.id.tv_addhaoyou);
		tv_addhaoyou.setText("对话");
		// Opens chat with the viewed user's name as "userId"; it does nothing before the profile
		// loads and shows a toast for Mark 1.
		tv_addhaoyou.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(user2!=null){
					int mark = DGApplication.getInstance().getMark();
					if(mark==1){
						Toast.makeText(FriendDetailActivity.this, "游客无法进行此操作", Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(FriendDetailActivity.this,
								ChatActivity.class);
						intent.putExtra("userId", user2.getName());
						startActivity(intent);
					}
				}				
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.user_info_viewpager);
		mIconImg = (ImageView)findViewById(R.id.user_info_iconimg);
		// Multiplying by gray darkens the avatar.
		mIconImg.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.user_info_re);
		// Makes the header square: both width and height are set to the screen width.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
				.getLayoutParams();
		WindowManager wm = (WindowManager) getBaseContext().getSystemService(
				Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		params.width = width;
		params.height = width;
		layout.setLayoutParams(params);

	}
	/**
	 * 定位
	 */
	private void loaction(UserEntity detailEntity) {
		Intent intent = new Intent(FriendDetailActivity.this,
				MapLocationActivity.class);
		intent.putExtra("tag", MY_Friends);
		intent.putExtra("detailEntity", detailEntity);
		startActivity(intent);
	}

	/**
	 * Handles the back button, the "more" button and the popup's items, because the button_share
	 * case registers this activity as the popup's click listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.header_menu_or_return:
			finish();
			break;
		// 更换备注
		case R.id.update_info_notes:
			// Each popup action closes the popup before doing its own work.
			if (updateInfoDialog != null) {
				updateInfoDialog.close();
			}
			View view2 = layoutInflater.inflate(R.layout.dialog_remark_update, null);
			beizhu=(EditText)view2.findViewById(R.id.text_beizhu);
			Button bt_ok = (Button)view2.findViewById(R.id.beizhu_ok);
			bt_ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The input is trimmed, so blank input gets the toast and the prompt stays
					// open.
					textbeizhu=beizhu.getText().toString().trim();
					if(textbeizhu.equals("")){
						Toast.makeText(FriendDetailActivity.this, "备注不能为空", Toast.LENGTH_SHORT).show();
					}else{
						String sessionId = DGApplication.getInstance().getUserEntity().getSessionId();
						AjaxParams ajaxParams = new AjaxParams();
						ajaxParams.put("sessionid", sessionId);
						ajaxParams.put("name", name);
						ajaxParams.put("notename", textbeizhu);
						// Index 2 makes MyCallback copy textbeizhu into tv_beizhu once the server
						// accepts the note.
						MyCallback callback = new MyCallback(2);
						mservice.postNetwor(mservice.getUrl("addnotenametofriend"), ajaxParams,
								callback);
						dd.dismiss();
					}
				}
			});
			dd.setContentView(view2);
			dd.setCancelable(true);
			dd.show();	
			break;
		// 取消关注
		case R.id.update_info_cancel_attention:
			if (updateInfoDialog != null) {
				updateInfoDialog.close();
			}
			// Cleared right away, before the result arrives, so the follow button sends a request
			// again afterwards.
			isFriend = false;
			String sessionId = DGApplication.getInstance().getUserEntity().getSessionId();
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("sessionid", sessionId);
			ajaxParams.put("name", name);
			dialog = new ActivityLoadDialog(FriendDetailActivity.this);
			dialog.show();
			// Index 1 makes GuanZhuCallback show the follow button again on success.
			GuanZhuCallback callback = new GuanZhuCallback(1);
			mservice.postNetwor(mservice.getUrl("cancelattention"), ajaxParams,
					callback);
			break;
		// 加入黑名单
		case R.id.update_info_blacklist:
			if (updateInfoDialog != null) {
				updateInfoDialog.close();
			}

			View view = layoutInflater.inflate(R.layout.dialog_black_add, null);
			view.findViewById(R.id.bt_email_register).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String sessionId = DGApplication.getInstance()
									.getUserEntity().getSessionId();
							AjaxParams ajaxParams = new AjaxParams();
							ajaxParams.put("sessionid", sessionId);
							ajaxParams.put("name", name);
							// MyCallback has no branch for index 1, so a successful blacklist
							// changes nothing on this page.
							MyCallback callback = new MyCallback(1);
							mservice.postNetwor(
									mservice.getUrl("addtoblacklist"),
									ajaxParams, callback);
							if (dd != null) {
								dd.dismiss();
							}
						}
					});
			view.findViewById(R.id.bt_quxiao_ok).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (dd != null) {
								dd.dismiss();
							}
						}
					});
			dd.setContentView(view);
			dd.setCancelable(true);
			dd.show();
			break;
		// 举报
		case R.id.update_info_report:
			if (updateInfoDialog != null) {
				updateInfoDialog.close();
			}
			Intent intent = new Intent(FriendDetailActivity.this,
					ReportUserActivity.class);
			intent.putExtra("name", name);
			startActivity(intent);
			break;
		case R.id.update_info_cancel:
			if (updateInfoDialog != null) {
				updateInfoDialog.close();
			}
			break;
		case R.id.button_share:
			updateInfoDialog.showPopupWindow(button_share, relation);
			// Registered after showing, so the popup's item clicks reach the cases above.
			updateInfoDialog.setOnClickListener(this);
		default:
			break;
		}
	}

	/**
	 * The index picks what a successful response does: 0 parses the profile, 2 shows the new note,
	 * and 1 has no extra step.
	 */
	private class MyCallback extends AjaxCallBack<String> {
		private int index;
		public  MyCallback(int index) {
			this.index = index;
		}
		@Override
		public void onFailure(Throwable t, String strMsg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onFailure(t, strMsg);
		}
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			if (dialog != null) {
				dialog.dismiss();
			}
			// parseJson stores resultCode in a shared singleton, so it is read immediately after
			// parsing.
			JSONObject jsonObject = ResultObject.getInstance().parseJson(t);
			if (ResultObject.getInstance().resultCode == 0) {
				try {	
						// Any missing key throws JSONException, which is caught below, so message
						// 99 is never sent and the page stays unfilled.
						if (index == 0){
							photos = new ArrayList<UserPhotoInfo>();
							JSONArray jsonArray2 = jsonObject.getJSONArray("userphotos");
							for (int i = 0; i < jsonArray2.length(); i++) {
								UserPhotoInfo photo = new UserPhotoInfo();
								JSONObject json = jsonArray2.getJSONObject(i);
								photo.setUpid(json.getLong("upid"));
								photo.setUrl(json.getString("url"));
								photos.add(photo);
							}
							JSONObject object = jsonObject.getJSONObject("userInfo");
							
							
							JSONArray jn = jsonObject.getJSONArray("userPreferedSports");
							xingqulist=new ArrayList<ChannelItem>();
							if(jn!=null){
								String xq="";
								for(int i=0;i<jn.length();i++){
									JSONObject o=jn.getJSONObject(i);
									ChannelItem c=new ChannelItem(1,"轮滑",1,1);
									c.setName(o.getString("name"));
									c.setSpcid(o.getInt("spcid")+"");
									xingqulist.add(c);
									// Names are joined with "|" and no trailing separator: sports
									// A and B give "A|B".
									if(i!=jn.length()-1){
										xq=xq+o.getString("name")+"|";
									}else{
										xq=xq+o.getString("name");
									}
								}
								tv_xingqu.setText(" "+xq+"  　");
							}
							JSONArray jsonArray = jsonObject.getJSONArray("userSportLevel");
							JSONObject relationInfo=jsonObject.getJSONObject("relationInfo");
							if(jsonArray != null){
								listsf = new ArrayList<SportInfo>();
								for(int i = 0;i < jsonArray.length();i++){
									JSONObject oo = jsonArray.getJSONObject(i);
									SportInfo sf = new SportInfo();
									
									int sid = oo.getInt("spcid");
									String sportname = oo.getString("sportname");
									
									
									sf.setSpcid(sid);
									sf.setSportname(sportname);
									
									List<Sportlevelinfos>sfinfo = new ArrayList<Sportlevelinfos>();
									JSONArray jsar = oo.getJSONArray("sportlevelinfos");
									for(int j = 0;j < jsar.length();j++){
										JSONObject o = jsar.getJSONObject(j);
										Sportlevelinfos info = new Sportlevelinfos();
										info.setFirstspcid(o.getInt("firstspcid"));
										info.setFirstsportcategoryname(o.getString("firstsportcategoryname"));
										info.setSecondspcid(o.getInt("secondspcid"));
										info.setSecondsportcategoryname(o.getString("secondsportcategoryname"));
										info.setSplid(o.getInt("splid"));
										info.setSportlevelname(o.getString("sportlevelname"));
										info.setSportlevelpicsrc(o.getString("sportlevelpicsrc"));
										info.setSportlevelvalue(o.getInt("sportlevelvalue"));
										info.setStatus(o.getInt("status"));
										info.setUid(o.getInt("uid"));
										info.setUsplid(o.getInt("usplid"));
										sfinfo.add(info);
									}
									sf.setSpleveinfo(sfinfo);
									listsf.add(sf);
								}
							}
							
							
							String nick = object.getString("nick");
							String name = object.getString("name");
							String picsrc = object.getString("picsrc");
							String phone = object.getString("phone");
							String email = object.getString("email");
							int point = object.getInt("point");
							int online = object.getInt("online");
							int hide = object.getInt("hide");
							String job=object.getString("job");
							String qq=object.getString("qq");
							Long birthday = object.getLong("birthday");
							int sex = object.getInt("sex");
							String signature = object.getString("signature");
							String place = object.getString("place");
							// relation comes from the top level of the response, not from
							// userInfo.
							int relation = jsonObject.getInt("relation");
							int distance = object.getInt("distance");
							int visibleonmap = object.getInt("visibleonmap");
							String sportLevelPicsrc = object.getString("sportLevelPicsrc");
							String sportLevelName = object.getString("sportLevelName");
							UserEntity user = new UserEntity();
							user.setQq(qq);
							user.setVisibleonmap(visibleonmap);
							user.setSportLevelPicsrc(sportLevelPicsrc);
							user.setSportLevelName(sportLevelName);
							user.setIsVisitor(1);
							user.setLongitude(object.getDouble("longitude"));
							user.setLatitude(object.getDouble("latitude"));
							user.setDistance(distance);
							user.setRelation(relation);
							user.setPlace(place);
							user.setSignature(signature);
							user.setSex(sex);
							user.setJob(job);
							user.setPicsrc(picsrc);
							user.setBirthday(birthday);
							user.setPhone(phone);
							user.setEmail(email);
							user.setNick(nick);
							user.setUrl(picsrc);
							user.setPoint(point);
							user.setName(name);
							user.setOnline(online);
							user.setHide(hide);
							user.setCrazyModel(object.getString("crazyModel"));
							// The note comes from the separate "relationInfo" object.
							user.setNotename(relationInfo.getString("notename"));
							// The built UserEntity goes to mhandler, which does all the view
							// filling for the profile.
							Message message = mhandler.obtainMessage();
							message.what = 99;
							message.obj = user;
							mhandler.sendMessage(message);
						}else if(index == 2){
							tv_beizhu.setText(textbeizhu);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
	}
	
	/**
	 * Adapter for one photo-wall page holding up to 8 photos; each item's id is the photo's upid.
	 */
	class MyGridViewAdapter extends BaseAdapter{
		
		private List<UserPhotoInfo> list;
		
		public MyGridViewAdapter(List<UserPhotoInfo> list){
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return list.get(arg0).getUpid();
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// A new grid_item is inflated on every call; the recycled view argument is not used.
			View mView = LayoutInflater.from(FriendDetailActivity.this).inflate(R.layout.grid_item,null);
			ImageView iv = (ImageView)mView.findViewById(R.id.ItemImage);
			// The image URL is the base address plus the photo's relative url, loaded with the
			// shared Constant.options.
			ImageLoader.getInstance().displayImage("https://api.example/boss-api"+list.get(position).getUrl(),iv,Constant.options);
			  iv.setOnClickListener(new OnClickListener() {
				
					public void onClick(View arg0) {
						ImageDialog dialog = new ImageDialog(FriendDetailActivity.this,list.get(position).getUrl());
						dialog.showPopupWindow(arg0);
					}
				});
			return mView;
		}
		
	}

	/**
	 * Index 0 marks a follow and 1 an unfollow; both refresh the profile on success.
	 */
	private class GuanZhuCallback extends AjaxCallBack<String> {
		private int index;

		public GuanZhuCallback(int index) {
			this.index = index;
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onFailure(t, strMsg);
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(String t) {
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onSuccess(t);
			ResultObject.getInstance().parseJson(t);
			// The server's message is shown whatever the result code is.
			Toast.makeText(FriendDetailActivity.this, ResultObject.getInstance().resultMsg, Toast.LENGTH_SHORT).show();
			int resultCode = ResultObject.getInstance().resultCode;
			try {
				if (resultCode == 0) {
					if (index == 0) {
						// After a successful follow, sends an "addFriend" command message to the
						// followed user with the viewer's name and avatar as attributes; the send
						// callbacks are empty, so a failed send goes unnoticed.
						EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
						String action = "addFriend";
						CmdMessageBody cmdBody = new CmdMessageBody(action); 
						// 设置接收方账号；
						String toUsername = name;// 发送给某个人
						cmdMsg.setReceipt(toUsername);
						cmdMsg.setAttribute("toname", DGApplication.getInstance().getUserEntity().getName());
						cmdMsg.setAttribute("imghead", DGApplication.getInstance().getUserEntity().getPicsrc());
						cmdMsg.addBody(cmdBody);
						EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
							
							@Override
							public void onSuccess() {
							}
							
							@Override
							public void onProgress(int arg0, String arg1) {
							}
							
							@Override
							public void onError(int arg0, String arg1) {
								
							}
						});
					}
					// Reloads the profile so relation, buttons and note reflect the change.
					// Because message 99 only ever hides the follow button, the visibility set
					// just below is what shows it again after an unfollow.
					initData();
					if(index==1){
						tv_duihual.setVisibility(View.VISIBLE);
					}else{
						tv_duihual.setVisibility(View.GONE);
					}

				}
			} catch (Exception e) {

			}

		}
	}
}
