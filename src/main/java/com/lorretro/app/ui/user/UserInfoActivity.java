/*
 * Shows the signed-in user's own profile screen and the links from it to the edit, ranking,
 * sharing and logout screens. onCreate binds every view and click handler once through initView,
 * and each onResume calls initData, which posts a profile request. MyCallBack parses the reply
 * into the listsf, photos and xingqulist fields, fills the interests row, and sends a new
 * UserEntity to mhandler, which sets myuser and fills the header image, photo pager, counters and
 * contact rows. The photo pager shows eight tiles per GridView page, with an add tile at the end.
 * Interests come back through onActivityResult with request code 1, and zhuxiao logs out.
 */
package com.lorretro.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.lorretro.app.R;
import com.lorretro.app.adapter.PhotoWallPagerAdapter;
import com.lorretro.app.adapter.SportInfoAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.ChannelItem;
import com.lorretro.app.bean.SportInfo;
import com.lorretro.app.bean.Sportlevelinfos;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.bean.UserPhotoInfo;
import com.lorretro.app.dialog.ActivityLoadDialog;
import com.lorretro.app.dialog.ImageDialog;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.BaseTitleActivity;
import com.lorretro.app.ui.HobbiesInterestsActivity;
import com.lorretro.app.ui.PointsRanking;
import com.lorretro.app.utils.Constant;
import com.lorretro.app.utils.ShareUtil;
import com.lorretro.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * titleTv is not declared here, so it comes from BaseTitleActivity; initView assigns it and
 * mhandler writes the nick or name into it.
 */
public class UserInfoActivity extends BaseTitleActivity {

	/**
	 * Shared by initData, zhuxiao and both callbacks; each initData or zhuxiao call replaces it,
	 * so a callback dismisses whichever dialog was created last.
	 */
	private ActivityLoadDialog dialog;
	private TextView update_passwrod;
	private ListView single_firent_grade_listview;
	private TextView fengtu_dou;
	private Button button_share;
	private ImageView single_friend_sex;
	private TextView single_friend_age;
	private TextView single_friend_online_time;
	private TextView single_friend_online_timeaaa;
	private TextView single_friend_id;
	private TextView single_friend_place;
	private TextView single_friend_location;
	private TextView single_friend_findhim;




	

	/***************************** Activity中共用的变量*************************************/

	private UserEntity user2 = null;

	/**
	 * Page name for the analytics page start and end calls; set to the simple class name in
	 * onCreate.
	 */
	private String TGANAME = "";
	private ImageView mIconImg;
	private ViewPager mViewPager;
	/**
	 * Used only for the header image; grid tiles load through ImageLoader instead.
	 */
	private FinalBitmap bp;
	/**
	 * Rebuilt on each successful profile reply and null before the first one; mhandler reads it to
	 * build the pages, and the add tile passes it on to the photo wall.
	 */
	private ArrayList<UserPhotoInfo> photos;

	private TextView qian_ming;
	private TextView shou_ji;
	private TextView you_xiang;
	private TextView xing_qu;
	private TextView zhu_xiao;
	private TextView user_info_certification_level;
	private TextView user_info_update_phone;
	private TextView user_info_update_email;

	private NetworkService mService;
	private UserEntity myuser; // 请求返回的用户信息
	/**
	 * Interests, filled from userPreferedSports and replaced by onActivityResult; serialized with
	 * Gson for HobbiesInterestsActivity and the QR code screen.
	 */
	private List<ChannelItem> xingqulist;
	private SharedPreferenceUtils utils = new SharedPreferenceUtils();
	
	/**
	 * Sport levels from userSportLevel, passed to SportInfoAdapter when mhandler runs.
	 */
	private List<SportInfo> listsf;

	/**
	 * Created as a field during activity construction, so it handles messages on the main thread;
	 * only what == 0, carrying a UserEntity, is acted on.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:

				myuser = (UserEntity) msg.obj;
				if (myuser != null) {
					// The regex [.] splits on a literal dot, because a bare "." would match any
					// character. For example, "/upload/1/a.jpg" becomes "/upload/1/a_big.jpg"; a
					// path with no dot leaves pic empty.
					String[] files = myuser.getPicsrc().split("[.]");
					String pic = "";
					if (files.length > 1) {
						pic = files[0] + "_big" + "." + files[1];
					}
					// The _big path is appended to the fixed server prefix for the header, while
					// the popup below receives the original picsrc.
					bp.display(mIconImg, "https://api123.app.example/boss-api"+pic);
					mIconImg.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ImageDialog dialog = new ImageDialog(
									UserInfoActivity.this, myuser.getPicsrc());
							dialog.showPopupWindow(v);
						}
					});

					// 滑动控件
					List<GridView> views = new ArrayList<GridView>();
				
					// One tile is added to the count for the add button, then the total is divided
					// by eight and rounded up: 0 photos gives 1 page, 7 gives 8 tiles and 1 page,
					// and 8 gives 9 tiles and 2 pages.
					int length = 0;
					if ((photos.size()+1) % 8 == 0) {
						length = (photos.size()+1) / 8;
					} else {
						length = (photos.size()+1) / 8 + 1;
					}

					for (int i = 0; i < length; i++) {
						GridView gridView = new GridView(UserInfoActivity.this);
						ViewPager.LayoutParams params = new ViewPager.LayoutParams();
						params.width = ViewPager.LayoutParams.MATCH_PARENT;

						// Fixed height of 170 pixels, since ViewPager.LayoutParams values are in
						// pixels.
						params.height = 170;
						gridView.setLayoutParams(params);
						gridView.setNumColumns(4);
						gridView.setHorizontalSpacing(2);
						gridView.setVerticalSpacing(2);
						gridView.setVerticalScrollBarEnabled(false);
						// A transparent selector removes the pressed highlight on tiles.
						gridView.setSelector(new ColorDrawable(0));
						int size=0;
						// size is the end index (exclusive) for page i, so page i holds photos[i*8
						// .. min(i*8+8, n)). With 10 photos, page 1 gets 16 > 10, so size is 10
						// and the page holds indexes 8 and 9.
						if ((i*8+8)<=photos.size()) {
							size=(i*8+8);
						}else {
							size=photos.size();
						}
						List<UserPhotoInfo> info = new ArrayList<UserPhotoInfo>();
						for (int j = (i * 8); j < size; j++) {
							info.add(photos.get(j));
						}
						// Only the last page gets the tile with upid 0, which MyGridViewAdapter
						// draws as the add button; the +1 in the page count keeps each page at
						// eight tiles or fewer.
						if ((i + 1) == length) {// 添加加号按钮
							UserPhotoInfo userPhotoInfo = new UserPhotoInfo();
							userPhotoInfo.setUpid(0l);
							info.add(userPhotoInfo);
						}
						MyGridViewAdapter adapter = new MyGridViewAdapter(info);
						gridView.setAdapter(adapter);
						views.add(gridView);
					}

					PhotoWallPagerAdapter adapter = new PhotoWallPagerAdapter();
					adapter.setView(views);
					mViewPager.setAdapter(adapter);
					single_friend_id.setText(myuser.getName());
					// Both online views show the same value; they differ only in the ranking tab
					// they open (see initView).
					single_friend_online_time.setText(""+myuser.getOnline()+"小时");
					single_friend_online_timeaaa.setText(""+myuser.getOnline()+"小时");
					fengtu_dou.setText(""+myuser.getPoint()+"豆");
					
					// The title falls back to the login name when nick is empty or the text
					// "null", which org.json's getString returns for a JSON null.
					if (!"".equals(myuser.getNick())&&!"null".equals(myuser.getNick())) {
						titleTv.setText(myuser.getNick());
					}else {
						titleTv.setText(myuser.getName());
					}
					
					// The location row shows the application's current city, not a field from the
					// profile reply.
					single_friend_location.setText(DGApplication.getInstance().getCity());
					qian_ming.setText(myuser.getSignature());
					// A bound phone shows the number plus an underlined edit link, otherwise a
					// bind link; both open the same update screen. The email block below follows
					// the same rule.
					if (!myuser.getPhone().equals("")&&!"null".equals(myuser.getPhone())&&myuser.getPhone().length()>0) {
						shou_ji.setText(""+myuser.getPhone()+"　");
						user_info_update_phone.setText(Html.fromHtml("<u>"+"修改"+"</u>"));
					}else {
						user_info_update_phone.setText(Html.fromHtml("<u>"+"绑定"+"</u>"));
					}
					if (!myuser.getEmail().equals("")&&!"null".equals(myuser.getEmail())&&myuser.getEmail().length()>0) {
						you_xiang.setText(""+myuser.getEmail()+"　");
						user_info_update_email.setText(Html.fromHtml("<u>"+"修改"+"</u>"));
					}else {
						user_info_update_email.setText(Html.fromHtml("<u>"+"绑定"+"</u>"));
					}
					
					// hide values 0 to 3 map to the four visibility labels; any other value leaves
					// the row's earlier text.
					if (myuser.getHide()==0) {
						single_friend_findhim.setText("我在线上");
					}else if (myuser.getHide()==1) {
						single_friend_findhim.setText("好友可见");
					}
					if (myuser.getHide()==2) {
						single_friend_findhim.setText("隐身");
					}
					if (myuser.getHide()==3) {
						single_friend_findhim.setText("完全消失");
					}
					
					
					// sex 0 gets the female icon on a red background; any other value gets the
					// male icon on blue.
					if (myuser.getSex()==0) {
						single_friend_sex.setImageResource(R.drawable.female);
						findViewById(R.id.single_friend_sex_bg).setBackgroundResource(R.drawable.red_round_bg);
					}else {
						single_friend_sex.setImageResource(R.drawable.male);
						findViewById(R.id.single_friend_sex_bg).setBackgroundResource(R.drawable.blue_round_bg);
					}
					if (!"".equals(myuser.getPlace())&&!"null".equals(myuser.getPlace())) {
						single_friend_place.setText(myuser.getPlace());
					}else {
						single_friend_place.setText("此人很懒没有区域噢");
					}
					// birthday is epoch milliseconds, with -1 meaning unset. The age divides the
					// elapsed seconds by 365-day years and floors the result: 946,080,000 s /
					// 31,536,000 gives 30.
					if(myuser.getBirthday() != -1){
						Long birthday = myuser.getBirthday();
						Date dat = new Date(System.currentTimeMillis());
						Long time = (dat.getTime() - birthday) / 1000;
						Long age = time / 365 / 24 / 3600;
						single_friend_age.setText(age + "");
					}else {
						single_friend_age.setText("88");
					}
					
					// The adapter is rebuilt on each reply, using the listsf filled by MyCallBack
					// just before this message was sent.
					SportInfoAdapter sfadapter=new SportInfoAdapter(getApplicationContext(),listsf);
					single_firent_grade_listview.setAdapter(sfadapter);
					single_firent_grade_listview.setDividerHeight(0);
					Tools.setListViewHeightBasedOnChildren(single_firent_grade_listview);
				}

				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		// Registers this screen in the application's activity list.
		DGApplication.getInstance().addActivity(this);

		mService = new NetworkService(this);

		TGANAME = UserInfoActivity.class.getSimpleName();
		// Automatic duration tracking is turned off, so page timing comes from the manual
		// onPageStart/onPageEnd pairs in onResume and onPause.
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);

		user2 = DGApplication.getInstance().getUserEntity();

		bp = FinalBitmap.create(this);
		ShareSDK.initSDK(this);

		// The loader has to be initialized before MyGridViewAdapter calls displayImage.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));

		// Runs before the first onResume, so xing_qu and the other views exist when the profile
		// callback writes to them.
		initView();
		
		
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads on every resume, so changes made in the edit screens show up when the user comes
		// back; each call shows a new loading dialog.
		initData();

		MobclickAgent.onPageStart(TGANAME);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
	}
	/**
	 * index picks the ranking tab: "0" for beans, "1" for weekly online time and "2" for total
	 * online time, as listed in initView.
	 */
	public void skip(String index){
		Intent intent=new Intent(this,PointsRanking.class);
		intent.putExtra("index", index);
		startActivity(intent);
	}
	private void initView() {
		 single_friend_place = (TextView) findViewById(R.id.single_friend_place);
		 single_friend_location = (TextView) findViewById(R.id.single_friend_location);
		 single_friend_findhim = (TextView) findViewById(R.id.single_friend_findhim);

         update_passwrod = (TextView) findViewById(R.id.update_passwrod);
         update_passwrod.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserInfoActivity.this,UpdatePassWord.class));
				
			}
		});
         single_firent_grade_listview = (ListView) findViewById(R.id.single_firent_grade_listview);
		fengtu_dou = (TextView) findViewById(R.id.fengtu_dou);
		
		TextView xingquadd = (TextView) findViewById(R.id.xingqu_add);
		xingquadd.setText(Html.fromHtml("<u>"+"添加"+"</u>"));
		// Sends the same extras as the xing_qu row below; request code 1 is the case
		// onActivityResult reads.
		xingquadd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Gson g=new Gson();
				String json=g.toJson(xingqulist);
				Intent intent=new Intent(UserInfoActivity.this,HobbiesInterestsActivity.class);
				intent.putExtra("indexs", "1");
				intent.putExtra("json", json);
				startActivityForResult(intent, 1);

			}
		});
		 single_friend_sex = (ImageView) findViewById(R.id.single_friend_sex);
		 single_friend_age = (TextView) findViewById(R.id.single_friend_age);
		 button_share = (Button) findViewById(R.id.button_share);
		 button_share.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// Throttles sharing. The first click shares at once; later clicks share only when
				// more than 3000 ms have passed since the last share. For example, clicks at 0,
				// 2000 and 3500 ms share at 0 and 3500.
				if(count == 0){
					count++;
					startTime = System.currentTimeMillis();
					fenxiang();
				} else {
					if(System.currentTimeMillis() - startTime > 3000){
						startTime = System.currentTimeMillis();
						fenxiang();
					}
				}
				
			}
		});
		
		
		 single_friend_id = (TextView) findViewById(R.id.single_friend_id);
		 single_friend_online_time = (TextView) findViewById(R.id.single_friend_online_time);
		 single_friend_online_timeaaa = (TextView) findViewById(R.id.single_friend_online_timeaaa);
		// 排行榜: 疯兔豆 0, 周在线时间 1, 总在线时间 2
		OnClickListener ranking = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tab is chosen by which view was clicked, so all three views can share one
				// listener.
				skip(v == fengtu_dou ? "0" : v == single_friend_online_timeaaa ? "1" : "2");
			}
		};
		fengtu_dou.setOnClickListener(ranking);
		single_friend_online_timeaaa.setOnClickListener(ranking);
		single_friend_online_time.setOnClickListener(ranking);

		titleTv = (TextView) findViewById(R.id.header_title);
		qian_ming = (TextView) findViewById(R.id.qian_ming);
		shou_ji = (TextView) findViewById(R.id.shou_ji);
		you_xiang = (TextView) findViewById(R.id.you_xiang);
		xing_qu = (TextView) findViewById(R.id.xing_qu);
		
		xing_qu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Gson g=new Gson();
				String json=g.toJson(xingqulist);
				Intent intent=new Intent(UserInfoActivity.this,HobbiesInterestsActivity.class);
				intent.putExtra("indexs", "1");
				intent.putExtra("json", json);
				startActivityForResult(intent, 1);

			}
		});
		user_info_certification_level = (TextView) findViewById(R.id.user_info_certification_level);
		user_info_certification_level.setText(Html.fromHtml("<u>"+"申请认证"+"</u>"));
		
		zhu_xiao = (TextView) findViewById(R.id.zhu_xiao);
		zhu_xiao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				zhuxiao();
			}
		});
		user_info_update_phone = (TextView) findViewById(R.id.user_info_update_phone);
		user_info_update_phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserInfoActivity.this, UserInfoUpdatePhoneActivity.class);
				startActivity(intent);
			}
		});
		
		user_info_update_email = (TextView) findViewById(R.id.user_info_update_email);
		user_info_update_email.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserInfoActivity.this, UserInfoUpdateEmailActivity.class);
				startActivity(intent);
			}
		});

		mIconImg = (ImageView) findViewById(R.id.user_info_iconimg);
		// A gray MULTIPLY filter darkens the header image.
		mIconImg.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY); 
	
		RelativeLayout layout=(RelativeLayout) findViewById(R.id.user_info_re);
		// Makes the header square by setting its width and height to the screen width in pixels;
		// the cast requires its parent to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();  
		  
		WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);    
		int width = wm.getDefaultDisplay().getWidth();  //宽度
		params.width = width;	
		params.height = width;  
		layout.setLayoutParams(params);  

		
		findViewById(R.id.user_info_personaldata).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent=new Intent(UserInfoActivity.this, PersonalDataActivity.class);
						// index "1" is passed to PersonalDataActivity.
						intent.putExtra("index", "1");
						startActivity(intent);
					}
				});
		
		
		
		findViewById(R.id.user_info_privacy_settings)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(UserInfoActivity.this,
								UserPrivacyActivity.class));
					}
				});

		findViewById(R.id.user_info_blacklist).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(UserInfoActivity.this,
								UserBlackListActivity.class));
					}
				});

		findViewById(R.id.user_info_orcode).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Before the first profile reply, myuser and xingqulist are null, and Gson
						// writes them as "null".
						Gson g=new Gson();
						String json=g.toJson(xingqulist);
						String myuserjson=g.toJson(myuser);
						
						Intent intent=new Intent(UserInfoActivity.this, UserOrCodeActivity.class);
						intent.putExtra("json", json);
						intent.putExtra("myuser", myuserjson);
						startActivity(intent);
					}
				});

		// This is the same view held in user_info_certification_level, whose link text is set
		// above.
		findViewById(R.id.user_info_certification_level).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(UserInfoActivity.this,
								UserInfoCertificationLevelActivity.class));
					}
				});

		findViewById(R.id.header_menu_or_return).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mViewPager = (ViewPager) findViewById(R.id.user_info_viewpager);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent with data is used, whatever resultCode is; a cancel without data is
		// ignored.
		if (data!=null) {
			switch (requestCode) {

			case 1:

				// The "xingqu" extra is a JSON ChannelItem list. Its names are joined with "|", so
				// ["A","B","C"] shows as "A|B|C".
				String xingqu=data.getStringExtra("xingqu");
				Gson g =new Gson();
				Type listType=new TypeToken<List<ChannelItem>>(){}.getType();
				xingqulist=g.fromJson(xingqu,listType);
				
				String xq="";
				
				for (int i = 0; i < xingqulist.size(); i++) {
					
					if(i!=(xingqulist.size()-1)){
						xq+=xingqulist.get(i).getName()+"|";
					}else {
						xq+=xingqulist.get(i).getName();
					}
					
				}
				xing_qu.setText(xq+"  　");
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * 分享
	 */
	public void fenxiang(){
		// Does nothing until a profile has loaded. The message uses nick, or the name when nick is
		// empty; the link is built from the session user's name in user2.
		if (myuser != null) {
			String text = "";
			String nick = myuser.getNick();
			if("".equals(nick)) {
				text = "[疯兔用户]["+myuser.getName()+"]"+"正愉快的在疯兔APP上玩耍，赶紧去看看他吧。";
			} else {
				text = "[疯兔用户]["+myuser.getNick()+"]"+"正愉快的在疯兔APP上玩耍，赶紧去看看他吧。";
			}

			text += "http://share.app.example/ur/"+user2.getName()+".html";

			ShareUtil.showShare(UserInfoActivity.this, text, "");

		}
	}
	/**
	 * Posts the logout request, then clears the application's login state without waiting for the
	 * reply: it turns off auto-login, opens LoginActivity with sso "no", and finishes, so
	 * My2CallBack only parses the reply.
	 */
	private void zhuxiao(){
		dialog=new ActivityLoadDialog(this);
		dialog.show();
		
		// user2 was captured in onCreate, so this is the session that was current when the screen
		// opened.
		String sessionId = user2.getSessionId();

		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("sessionid", sessionId);

		My2CallBack callback = new My2CallBack();

		mService.postNetwor(mService.getUrl("logout"), ajaxParams, callback);
		DGApplication.getInstance().logout(null);
		 utils.setAutoLogin(this.getApplicationContext(), false);
		 DGApplication.getInstance().setUser(null);
		Intent intent=new Intent(UserInfoActivity.this,LoginActivity.class);
		intent.putExtra("sso", "no");
		startActivity(intent);
		dialog.dismiss();
		finish();
	}
	
	
	 
	

	/**
	 * 解析用户数据
	 */
	private void initData() {
		// Both parameters come from getUserEntity(), which must be non-null while this screen is
		// shown.
		dialog=new ActivityLoadDialog(this);
		// The session id and name are read again from the application on each call, not from
		// user2.
		dialog.show();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams
				.put("sessionid", DGApplication.getInstance().getUserEntity().getSessionId());
		ajaxParams.put("name", DGApplication.getInstance().getUserEntity().getName());

		MyCallBack callback = new MyCallBack();

		mService.postNetwor("https://api123.app.example/boss-api/user/getprofile", ajaxParams, callback);

	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/**
	 * Handles the profile reply; everything it sets up is used by mhandler's case 0.
	 */
	public class MyCallBack extends AjaxCallBack<String> {

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			// Closes both this screen's dialog and the shared LoadDialog before showing the
			// network-error toast.
			super.onFailure(t, strMsg);
			
			if (dialog!=null) {
				dialog.dismiss();
			}
		
			Toast.makeText(UserInfoActivity.this.getApplicationContext(),
					"当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
			LoadDialog.getInstance().dismiss();
		}

		@Override
		public void onSuccess(String response) {
			LoadDialog.getInstance().dismiss();
			if (dialog!=null) {
				dialog.dismiss();
			}
			
			try {
				JSONObject parseJson = ResultObject.getInstance().parseJson(
						response);
				// resultCode is state on the ResultObject singleton that parseJson sets, so it
				// must be read after that call.
				if (ResultObject.getInstance().resultCode == 0) {
					
					// org.json's getJSONArray throws on a missing key. The catch at the bottom
					// swallows that, so no profile reaches mhandler.
					JSONArray jsonArray =	parseJson.getJSONArray("userSportLevel");
					if(jsonArray!=null){
						listsf=new ArrayList<SportInfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject oo = jsonArray.getJSONObject(i);
							SportInfo sf=new SportInfo();
							int sid=oo.getInt("spcid");
							String sportname=oo.getString("sportname");
							sf.setSpcid(sid);
							sf.setSportname(sportname);
							List<Sportlevelinfos> sfinfo =new ArrayList<Sportlevelinfos>();
							
							JSONArray jsar=oo.getJSONArray("sportlevelinfos");
							for (int j = 0; j < jsar.length(); j++) {
								JSONObject o = jsar.getJSONObject(j);
								Sportlevelinfos info=new Sportlevelinfos();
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
					
					

					// Every userInfo key below is required; one missing key aborts the whole
					// update. picsrc is stored as both url and picsrc.
					JSONObject json = parseJson.getJSONObject("userInfo");
					
					UserEntity user = new UserEntity();
					user.setPlace(json.getString("place"));
					user.setNick(json.getString("nick"));
					user.setName(json.getString("name"));
					user.setSex(json.getInt("sex"));
					user.setUrl(json.getString("picsrc"));
					user.setPicsrc(json.getString("picsrc"));
					user.setPhone(json.getString("phone"));
					user.setSignature(json.getString("signature"));
					user.setEmail(json.getString("email"));
					user.setHide(json.getInt("hide"));
					user.setSex(json.getInt("sex"));
					user.setOnline(json.getInt("online"));
					user.setPoint(json.getInt("point"));
					user.setBirthday(json.getLong("birthday"));
					// The field is replaced before the message is sent, because mhandler builds
					// the pages from this field rather than from the message.
					photos = new ArrayList<UserPhotoInfo>();
					JSONArray jsonArray2 = parseJson.getJSONArray("userphotos");
					for (int i = 0; i < jsonArray2.length(); i++) {
						UserPhotoInfo photo = new UserPhotoInfo();// upid url
																	// createtime
						// {"upid":2,"url":"/upload/1/photo/2ee9d334f9bb434a012c.jpg","createtime":1425280722248}
						JSONObject jsonObject = jsonArray2.getJSONObject(i);
						photo.setUpid(jsonObject.getLong("upid"));
						photo.setUrl(jsonObject.getString("url"));
						photos.add(photo);
					}
					JSONArray jn = parseJson.getJSONArray("userPreferedSports");
			
					xingqulist=new ArrayList<ChannelItem>();
					if (jn!=null) {
						String xq = "";
						for (int i = 0; i < jn.length(); i++) {
							JSONObject o=jn.getJSONObject(i);
							// Constructed with fixed arguments, then name and spcid are
							// overwritten; spcid is stored as a string.
							ChannelItem c = new ChannelItem(1, "轮滑", 1, 1);
							c.setName(o.getString("name"));
							c.setSpcid(""+o.getInt("spcid"));
							xingqulist.add(c);
							
							
							if(i != (jn.length()-1)){
								xq += o.getString("name")+"|";
								
								
							} else {
								xq += o.getString("name");
								
							}
						}
						
						// The interests row is written directly here, not through mhandler, and
						// uses the same "|" join as onActivityResult.
						xing_qu.setText(xq+"  　");
					}
					
					
					

					// Sent last, so listsf, photos and xingqulist are already set when the handler
					// runs.
					Message message = mhandler.obtainMessage();
					message.what = 0;
					message.obj = user;
					mhandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	}
	/**
	 * Handles the logout reply, which may arrive after zhuxiao has already finished the activity.
	 */
	public class My2CallBack extends AjaxCallBack<String> {

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			
			if (dialog!=null) {
				dialog.dismiss();
			}
		
			Toast.makeText(UserInfoActivity.this,
					"当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(String response) {
			try {
				if (dialog!=null) {
					dialog.dismiss();
				}
				
				// The parsed result is not used; this call only updates ResultObject's state.
				ResultObject.getInstance().parseJson(response);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adapter for one pager page of up to eight tiles; getItemId returns upid, which is 0 for the
	 * add tile.
	 */
	class MyGridViewAdapter extends BaseAdapter {// 带照片的gridview适配器

		private List<UserPhotoInfo> list;

		public MyGridViewAdapter(List<UserPhotoInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return list.get(position).getUpid();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new view is inflated for every position; convertView is not reused.
			View mView = LayoutInflater.from(UserInfoActivity.this).inflate(
					R.layout.grid_item, null);

			ImageView iv = (ImageView) mView.findViewById(R.id.ItemImage);

			if (list.get(position).getUpid() == 0) {
				// 加号，添加视屏图片入口
				iv.setImageResource(R.drawable.addpic);
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
							Intent intent=new Intent(UserInfoActivity.this,UserInfoPhotoWallActivity.class);
							// The whole photos list, not just this page, goes through putExtra's
							// Serializable overload, so UserPhotoInfo must be serializable at
							// runtime.
							intent.putExtra("photos", photos);
							intent.putExtra("headimg", myuser.getPicsrc());
							startActivity(intent);
					}
				});
			} else {
				// Photo paths get the fixed server prefix and the shared Constant.options, but the
				// popup below receives the bare path.
				ImageLoader.getInstance().displayImage("https://api123.app.example/boss-api"+list.get(position).getUrl() , iv,Constant.options);
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageDialog dialog = new ImageDialog(
								UserInfoActivity.this,
								list.get(position).getUrl());
						dialog.showPopupWindow(v);
					}
				});
			}

			return mView;
		}
	}

	/**
	 * Works only as a first-click flag, going from 0 to 1 once; startTime holds the time in
	 * milliseconds of the last share for the 3000 ms check.
	 */
	private int count = 0;
	private long startTime = 0;
}
