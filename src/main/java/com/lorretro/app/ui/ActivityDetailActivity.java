/*
 * Shows one activity's details and lets the user sign up for it. onCreate reads the activity id
 * from the intent and, when it is non-zero, showView requests the details. GetActivitycallback
 * builds an ActivityEntity from the JSON, keeps it in detailEntity, loads the images into an
 * auto-advancing pager and fills the labels and enrolment state. The click handlers for the map,
 * the route, the participants and joining do nothing while detailEntity is null. Joining takes two
 * clicks on the join view: the first reveals the form rows that the signature flags require, and
 * the second validates them and posts through JoinActivitycallback.
 */
package com.lorretro.app.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.lorretro.app.R;
import com.lorretro.app.adapter.ImagePagerAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.ActivityEntity;
import com.lorretro.app.dialog.ActivityLoadDialog;
import com.lorretro.app.dialog.ORCodeDialog;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.utils.BaiduMapUtil;
import com.lorretro.app.utils.Md5Util;
import com.lorretro.app.utils.ShareUtil;
import com.lorretro.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for most views in the layout, and as the text watcher that keeps
 * the comment box's remaining-character count up to date.
 */
public class ActivityDetailActivity extends BaseDetailActivity implements OnClickListener, TextWatcher {
	private Button button_share;
	private TextView nameTv = null;
	private TextView distanceTv = null;
	private TextView goThereTv = null;
	private TextView beginTimeTv = null;
	private TextView endTimeTv = null;
	private TextView perCostTv = null;
	private TextView joinPersonNumTv = null;
	private TextView joinTv = null;
	private TextView deadLineTv = null;
	private TextView telephoneTv = null;
	private TextView addressTv = null;//集合地点
	private TextView locationTv = null;//查看地图
	private TextView activityContentTv = null;
	private TextView remainTextTv = null;
	private TextView applyResultTv = null;
	private TextView pubUserNameTv = null;

	private EditText nameEt = null;// 姓名
	private EditText sexEt = null;// 性别
	private EditText birthdayEt = null;// 生日
	private EditText telephoneEt = null;// 电话
	private EditText identityEt = null;// 身份证
	private EditText emailEt = null;// email
	private EditText postcodeEt = null;//邮编
	private EditText addressEt = null;// 地址

	/**
	 * Image strings from the response's upPicturesGroup. loopPlay uses group.length to decide when
	 * to wrap, so group is filled before the loop is first posted.
	 */
	private String[] group;
	/**
	 * Kept in a field so that the date-set listener can dismiss the dialog it belongs to.
	 */
	private DatePickerDialog dialog;
	/**
	 * Passed to initSuperView. Nothing in this class changes it from 0.
	 */
	private int position = 0;
	/**
	 * Read from the intent. 0 means no activity was given, so nothing is requested.
	 */
	private int activityId = 0;
	/**
	 * Null until a detail response succeeds. Every handler that reads it checks for null first.
	 */
	private ActivityEntity detailEntity;
	/**
	 * count and startTime throttle the share button, as the button_share case in onClick shows.
	 */
	private int count;
	private Long startTime;
	/**
	 * Page name sent to analytics, set to the simple class name in onCreate.
	 */
	private String TGANAME = "";
	private ViewPager mViewPager = null;
	/**
	 * Created in onCreate, so loopPlay runs on the thread that created the activity.
	 */
	private Handler mHandler = null;
	/**
	 * Advances the image pager one page every 3000 ms and wraps from the last page back to page 0.
	 * With a single image it stays on page 0. It reposts itself, so it keeps running until onDestroy.
	 */
	Runnable loopPlay = new Runnable() {

		@Override
		public void run() {
			int position;
			position = mViewPager.getCurrentItem();
			if (position == group.length - 1) {
				position = 0;
				mViewPager.setCurrentItem(position);
			} else {
				position += 1;
				mViewPager.setCurrentItem(position);
			}
			mHandler.postDelayed(loopPlay, 3000);

		}
	};
	private ActivityLoadDialog loadDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_activity);
		ShareSDK.initSDK(this);
		DGApplication.getInstance().addActivity(this);
		TGANAME = ActivityDetailActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		// Automatic per-activity duration tracking is turned off, so page timing comes only from
		// the onPageStart and onPageEnd calls in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		loadDialog = new ActivityLoadDialog(this);
		// Created before showView issues the request, because the detail callback posts loopPlay
		// on it.
		mHandler = new Handler();
		initWidget();
		// A missing extra yields 0, which skips loading and leaves the screen unfilled.
		this.activityId = getIntent().getIntExtra("activityId", 0);
		if (activityId != 0) {
			showView(activityId);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same TGANAME.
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
	 * Binds the views the callbacks later write into and registers the listeners. sendTv,
	 * commentEt, refreshListView, board_expression and titleTv are not declared in this class, so
	 * they are inherited from BaseDetailActivity.
	 */
	private void initWidget() {
		titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(getResources().getString(R.string.activity));
		// The header's return view has its own listener that finishes the activity directly.
		findViewById(R.id.header_menu_or_return).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
			
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		button_share = (Button) findViewById(R.id.button_share);
		button_share.setOnClickListener(this);
		nameTv = (TextView) findViewById(R.id.single_activity_name);
		distanceTv = (TextView) findViewById(R.id.single_activity_distance);
		goThereTv = (TextView) findViewById(R.id.single_activity_findhere);
		beginTimeTv = (TextView) findViewById(R.id.single_activity_start_time);
		endTimeTv = (TextView) findViewById(R.id.single_activity_end_time);
		perCostTv = (TextView) findViewById(R.id.single_activity_per_spending);

		joinPersonNumTv = (TextView) findViewById(R.id.single_activity_person_info);
		joinTv = (TextView) findViewById(R.id.single_activity_join);
		deadLineTv = (TextView) findViewById(R.id.single_activity_deadline);
		telephoneTv = (TextView) findViewById(R.id.single_activity_telphone);
		addressTv = (TextView) findViewById(R.id.single_activity_location);
		locationTv = (TextView) findViewById(R.id.single_activity_location_map);
		activityContentTv = (TextView) findViewById(R.id.single_activity_description);
		remainTextTv = (TextView) findViewById(R.id.remain_text_count_textview);
		pubUserNameTv = (TextView) findViewById(R.id.single_activity_pub_username);
		applyResultTv = (TextView) findViewById(R.id.single_activity_enroll_result);
		nameEt = (EditText) findViewById(R.id.single_activity_username_edit);
		sexEt = (EditText) findViewById(R.id.single_activity_sex_edit);
		birthdayEt = (EditText) findViewById(R.id.single_activity_birthday_edit);
		telephoneEt = (EditText) findViewById(R.id.single_activity_phone_edit);
		identityEt = (EditText) findViewById(R.id.single_activity_identity_edit);
		emailEt = (EditText) findViewById(R.id.single_activity_email_edit);
		addressEt = (EditText) findViewById(R.id.single_activity_location_edit);
		postcodeEt = (EditText) findViewById(R.id.single_activity_postcode_edit);
		
		sendTv = (TextView) findViewById(R.id.message_board_send);
		commentEt = (EditText) findViewById(R.id.message_board_content);
		refreshListView = (ListView) findViewById(R.id.message_board_listview);
		board_expression = (ImageView) findViewById(R.id.message_board_expression);
		findViewById(R.id.single_info_orcode).setOnClickListener(this);
		board_expression.setOnClickListener(this);
		// Every edit of the comment box reaches afterTextChanged, which updates the remaining
		// count.
		commentEt.addTextChangedListener(this);
		sendTv.setOnClickListener(this);
		goThereTv.setOnClickListener(this);
		locationTv.setOnClickListener(this);
		joinTv.setOnClickListener(this);
		joinPersonNumTv.setOnClickListener(this);
		birthdayEt.setOnClickListener(this);
	}

	/**
	 * Sends the activity id, the user's session id and the application's stored longitude and
	 * latitude. The loading dialog opens right after the request is issued and is closed by
	 * GetActivitycallback.
	 */
	private void showView(int actId) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("acid", actId + "");
		ajaxParams.put("sessionId", DGApplication.getInstance().getUserEntity().getSessionId() + "");
		ajaxParams.put("longitude", DGApplication.getInstance().longitude + "");
		ajaxParams.put("latitude", DGApplication.getInstance().latitude + "");
		mService.getNetwor("https://api.example/boss-api/activity/getActivity",
				ajaxParams, new GetActivitycallback());
		loadDialog.show();
	}

	/**
	 * Turns the detail response into detailEntity and the screen state. On failure it shows a
	 * network toast and closes the loading dialog.
	 */
	class GetActivitycallback extends AjaxCallBack<String> {
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Toast.makeText(getApplicationContext(), "当前网络不可用,请检查您的网络设置",
					Toast.LENGTH_SHORT).show();
			loadDialog.dismiss();
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(String t) {
			JSONObject json;
			try {
				// resultCode is read from the shared ResultObject instance right after parseJson.
				// 0 means success, and any other value shows resultMsg instead.
				json = ResultObject.getInstance().parseJson(t);
				if (ResultObject.getInstance().resultCode == 0) {
					ActivityEntity entity = new ActivityEntity();
					entity.setLatitude(json.getDouble("latitude"));
					entity.setLongitude(json.getDouble("longitude"));
					entity.setName(json.getString("name"));
					// Each array entry becomes one pager page, and the array length fixes group's
					// size.
					JSONArray array = json.getJSONArray("upPicturesGroup");
					group = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						group[i] = array.getString(i);
					}
					entity.setUpPicturesGroup(group);
					entity.setStartTime(json.getString("starttime"));
					entity.setEndTime(json.getString("endtime"));
					entity.setLocation(json.getString("address"));
					entity.setDistance(json.getInt("dis"));
					entity.setPersonNum(json.getString("activityUserNum"));
					entity.setIfIEnter(json.getInt("ifIEnter"));
					// lastTime and deadline are both filled from the same deadline field.
					entity.setLastTime(json.getString("deadline"));
					entity.setFee(json.getInt("fee"));
					entity.setLimitnum(json.getInt("limitnum"));
					entity.setDeadline(json.getString("deadline"));
					entity.setPubUserPhone(json.getString("phone"));
					entity.setIntro(json.getString("intro"));
					entity.setId(json.getInt("acid"));
					entity.setSpcid(json.getInt("spcid"));
					entity.setSignature(json.getString("signinfo"));
					entity.setIsverify(json.getInt("isverify"));
					entity.setIfICreate(json.getInt("ifICreate"));
					entity.setPubUserNick(json.getString("userNick"));
					entity.setPubUserName(json.getString("userName"));
					detailEntity = entity;
					
					group = entity.getUpPicturesGroup();
					ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(ActivityDetailActivity.this);

					mViewPager.setAdapter(pagerAdapter);
					pagerAdapter.setData(group);
					pagerAdapter.notifyDataSetChanged();
					// Starts auto-advance 3000 ms after the adapter gets its data. onDestroy
					// removes it.
					mHandler.postDelayed(loopPlay, 3000);

					nameTv.setText(entity.getName());
					// setFlags replaces all of the paint's flags with the underline flag alone.
					pubUserNameTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					pubUserNameTv.setText("活动发布者:  " + entity.getPubUserNick());
					// Opens the publisher's profile, passing the publisher's userName under name
					// and the fixed value near under position.
					pubUserNameTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent userInfoIntent = new Intent(ActivityDetailActivity.this,FriendDetailActivity.class);
							userInfoIntent.putExtra("position", "near");
							userInfoIntent.putExtra("name", detailEntity.getPubUserName());
							startActivity(userInfoIntent);
						}
					});
					// Integer division truncates: dis 2500 shows 2 千米, and dis 999 shows 999 米.
					if (entity.getDistance() >= 1000) {
						int km = entity.getDistance() / 1000;
						distanceTv.setText(km + "千米");
					} else {
						distanceTv.setText(entity.getDistance() + "米");
					}

					beginTimeTv.setText(StringUtils.getStringByResouce(ActivityDetailActivity.this, R.string.start_xx_time, entity.getStartTime()));
					endTimeTv.setText(StringUtils.getStringByResouce(ActivityDetailActivity.this, R.string.end_xx_time, entity.getEndTime()));
					perCostTv.setText(StringUtils.getStringByResouce(ActivityDetailActivity.this, R.string.per_spending_xx, entity.getFee()+""));
					
					String personInfoFormat = getResources().getString(R.string.enroll_person_info);
					// The enroll_person_info format takes two string arguments, the enrolled count
					// followed by the limit.
					String personInfoLabel = String.format(personInfoFormat, entity.getPersonNum()+"",entity.getLimitnum()+"");
					joinPersonNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					joinPersonNumTv.setText(personInfoLabel);
					
					deadLineTv.setText(entity.getDeadline());
					telephoneTv.setText(" " + entity.getPubUserPhone());
					addressTv.setText("集合地点: " + entity.getLocation());
					activityContentTv.setText(entity.getIntro());
					remainTextTv.setText("还可以输入300个字");
					//报名是否已截止
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// Formatting now and parsing it back drops the milliseconds, so both times are
					// compared at whole seconds. The deadline must match this same pattern, or
					// parse throws and the catch below ends the handler.
					String nowDate = format.format(new Date());
					String endDate = entity.getDeadline();
					Calendar c1 = Calendar.getInstance();
					Calendar c2 = Calendar.getInstance();
					c1.setTime(format.parse(nowDate));
					c2.setTime(format.parse(endDate));
					// A negative result means the deadline is before now. A deadline equal to the
					// current second still counts as open.
					int result = c2.compareTo(c1);
					if (result < 0) {
						joinTv.setVisibility(View.GONE);
						applyResultTv.setVisibility(View.VISIBLE);
						applyResultTv.setText("报名已截止");
					} else {
						// ifIEnter -1 offers signing up, 0 shows a pending review, 1 shows
						// approval, and 2 shows the refusal together with a button to apply again.
						// Other values leave both views unchanged.
						switch (entity.getIfIEnter()) {
						case -1:
							joinTv.setText("我要报名");
							joinTv.setVisibility(View.VISIBLE);
							break;
						case 0:
							joinTv.setVisibility(View.GONE);
							applyResultTv.setText("已报名(审核中)");
							applyResultTv.setVisibility(View.VISIBLE);
							break;
						case 1:
							joinTv.setVisibility(View.GONE);
							applyResultTv.setText("已报名(通过审核)");
							applyResultTv.setVisibility(View.VISIBLE);
							break;
						case 2:
							applyResultTv.setText("拒绝");
							applyResultTv.setVisibility(View.VISIBLE);
							joinTv.setVisibility(View.VISIBLE);
							joinTv.setText("重新报名");
							break;

						default:
							break;
						}
					}

					// Runs only after detailEntity is assigned, so the base class receives the
					// filled entity.
					initSuperView(ActivityDetailActivity.this.detailEntity, ActivityDetailActivity.this.position);
					if (loadDialog != null) {
						loadDialog.dismiss();
					}
					// Comments are requested only after the details are shown and the loading
					// dialog is closed.
					getComment();
				} else {
					Toast.makeText(ActivityDetailActivity.this, ResultObject.getInstance().resultMsg,
							Toast.LENGTH_SHORT).show();
					loadDialog.dismiss();
				}
			} catch (Exception ex) {
				// A missing JSON key or an unparseable deadline ends up here, with only the views
				// set before the failing step filled.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Handles the join request. On success the form is hidden and the pending status replaces the
	 * join view.
	 */
	class JoinActivitycallback extends AjaxCallBack<String> {
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Toast.makeText(getApplicationContext(), "当前网络不可用,请检查您的网络设置",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(String t) {
			try {
				ResultObject.getInstance().parseJson(t);
				if (ResultObject.getInstance().resultCode == 0) {
					findViewById(R.id.single_activity_join).setVisibility(View.GONE);
					// Hides the whole sign-up form container, not only the rows that initStatus
					// revealed.
					findViewById(R.id.single_activity_ll).setVisibility(View.GONE);
					applyResultTv.setVisibility(View.VISIBLE);
					applyResultTv.setText("已报名(审核中)");
				} else {
					Toast.makeText(ActivityDetailActivity.this, ResultObject.getInstance().resultMsg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The base class sees each click first, then this switch handles this screen's own ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.header_menu_or_return:
			finish();
			break;
		case R.id.header_add:
			Intent intent = new Intent(ActivityDetailActivity.this,AddActivityActivity.class);
			startActivity(intent);
			break;
		case R.id.button_share:
			// The first click shares at once. Later clicks share only when more than 3000 ms have
			// passed since the last share, so clicks at 0, 1000 and 3500 ms share at 0 and 3500.
			if (this.count == 0) {
				this.count++;
				this.startTime = Long.valueOf(System.currentTimeMillis());
				fenxiang();
			} else if (System.currentTimeMillis() - this.startTime.longValue() > 3000L) {
				this.startTime = Long.valueOf(System.currentTimeMillis());
				fenxiang();
			}
			break;
		case R.id.single_activity_birthday_edit:
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int year = calendar.get(Calendar.YEAR);
			int monthOfYear = calendar.get(Calendar.MONTH);
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			// The picker opens at today's date.
			dialog = new DatePickerDialog(
					ActivityDetailActivity.this,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Calendar months start at 0, hence the +1. There is no zero padding,
							// so month index 2 and day 7 end the text in -3-7.
							String time = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth;
							birthdayEt.setText(time);
							dialog.dismiss();
						}
					}, year, monthOfYear, dayOfMonth);
			dialog.show();
			break;
			
		// The first click reveals the required form rows and swaps joinTv's listener, so the next
		// click submits the form.
		case R.id.single_activity_join:
			if (detailEntity == null)
				break;
			initStatus();
			joinTv.setText("确认报名");
			// From now on, clicks on joinTv go to this listener and no longer reach this
			// activity's onClick.
			joinTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AjaxParams ajaxParams = new AjaxParams();
					ajaxParams.put("acid", detailEntity.getId() + "");
					ajaxParams.put("sessionId", DGApplication.getInstance().getUserEntity().getSessionId());
					ajaxParams.put("spcid", detailEntity.getSpcid() + "");
					ajaxParams.put("activityName", detailEntity.getName());
					ajaxParams.put("status", detailEntity.getIsverify() + "");
					String name = nameEt.getText().toString().trim();
					String sex = sexEt.getText().toString().trim();
					String birthday = birthdayEt.getText().toString().trim();
					String phone = telephoneEt.getText().toString().trim();
					String id = identityEt.getText().toString().trim();
					String email = emailEt.getText().toString().trim();
					String address = addressEt.getText().toString().trim();
					String postcode = postcodeEt.getText().toString().trim();
					// The signature is a comma-separated list of flags. A 1 at index 0 to 7 marks
					// name, sex, birthday, phone, id, email, address and postcode as required. A
					// field whose flag is not 1 is not sent, even when it is filled.
					String[] signinfo = detailEntity.getSignature().split(",");
					if (signinfo.length >= 8) {
						if ("1".equals(signinfo[0])) {
							// The first empty required field shows a toast and returns before
							// anything is sent.
							if ("".equals(name)) {
								Toast.makeText(ActivityDetailActivity.this, "请输入姓名!", Toast.LENGTH_SHORT).show();
								return;
							} else {
								ajaxParams.put("name", name);
							}
						}

						if ("1".equals(signinfo[1])) {
							if ("".equals(sex)) {
								Toast.makeText(ActivityDetailActivity.this, "请输入性别!", Toast.LENGTH_SHORT).show();
								return;
							} else {
								ajaxParams.put("sex", sex);
							}
						}
						if ("1".equals(signinfo[2])) {
							if ("".equals(birthday)) {
								Toast.makeText(ActivityDetailActivity.this, "请输入生日!", Toast.LENGTH_SHORT).show();
								return;
							} else {
								ajaxParams.put("birthday", birthday);
							}
						}

						if ("1".equals(signinfo[3])) {
							if ("".equals(phone)) {
								Toast.makeText(ActivityDetailActivity.this, "请输入电话!", Toast.LENGTH_SHORT).show();
								return;
							} else {
								ajaxParams.put("phone", phone);
							}
						}
						if ("1".equals(signinfo[4])) {
							if ("".equals(id)) {
								Toast.makeText(ActivityDetailActivity.this, "请输入身份证!", Toast.LENGTH_SHORT).show();
								return;
							} else {
								ajaxParams.put("id", id);
							}
						}
						if ("1".equals(signinfo[5])) {
							if ("".equals(email)) {
								Toast.makeText(ActivityDetailActivity.this, "请输入邮箱!", Toast.LENGTH_SHORT).show();
								return;
							} else {
								ajaxParams.put("email", email);
							}
						}
						if ("1".equals(signinfo[6])) {
							if ("".equals(address)) {
								Toast.makeText(ActivityDetailActivity.this, "请输入地址!", Toast.LENGTH_SHORT).show();
								return;
							} else {
								ajaxParams.put("address", address);
							}
						}
						if ("1".equals(signinfo[7])) {
							if ("".equals(postcode)) {
								Toast.makeText(ActivityDetailActivity.this, "请输入邮编!", Toast.LENGTH_SHORT).show();
								return;
							} else {
								// The postcode is sent under the key telcom.
								ajaxParams.put("telcom", postcode);
							}
						}
						JoinActivitycallback callback = new JoinActivitycallback();
						// Reached only when the signature has at least eight flags and every
						// required field is filled.
						mService.postNetwor(mService.getActivityUrl("joinActivity"), ajaxParams, callback);
					}
				}
			});
			break;
		case R.id.single_activity_location_map:
			if (detailEntity == null)
				break;
			loaction(detailEntity);
			break;
		case R.id.single_activity_findhere:
			if (detailEntity == null)
				break;
			// Passes the application's stored coordinates first and the activity's coordinates
			// second.
			BaiduMapUtil.startBaiDuMapApp(this,DGApplication.getInstance().latitude,DGApplication.getInstance().longitude,detailEntity.getLatitude(),detailEntity.getLongitude());
			break;
		case R.id.single_activity_person_info:
			if (detailEntity == null)
				break;
			// Opens the participant list with this screen's activityId, the activity name and the
			// ifICreate value.
			Intent intent1 = new Intent(ActivityDetailActivity.this,ApprovalActivity.class);	
			intent1.putExtra("acid", activityId);
			intent1.putExtra("name", detailEntity.getName());
			intent1.putExtra("ifICreate", detailEntity.getIfICreate());
			startActivity(intent1);
			break;
		case R.id.single_info_orcode:
			// Shows a popup anchored to the tapped view for this activityId, with the second
			// argument fixed at 1.
			ORCodeDialog dialog = new ORCodeDialog(ActivityDetailActivity.this, activityId, 1);
			dialog.showPopupWindow(v);
		default:
			break;

		}
	}

	/**
	 * Shares the text currently in nameTv along with a link built from activityId, then hands both
	 * to ShareUtil.
	 */
	public void fenxiang() {
		String groupName = nameTv.getText().toString();
		String info = "[疯兔活动][" + groupName + "]非常好的活动，快去疯兔APP里看看吧。";
		String url = "http://share.example/hd/";
		// Keeps characters 8 through 23 of the Md5Util result, 16 characters in all. For
		// activityId 42 the link ends in those 16 characters followed by 42.html.
		String afterMd5 = Md5Util.md5(activityId+"", "UTF-8").substring(8, 24);
		url = url + afterMd5 + activityId + ".html";
		info = info + url;
		ShareUtil.showShare(ActivityDetailActivity.this, info, "");
	}

	/**
	 * Opens the map screen with the whole entity as an extra. ActivityEntity must therefore be
	 * Serializable or Parcelable for this putExtra call to compile.
	 */
	private void loaction(ActivityEntity entity) {
		Intent intent = new Intent(ActivityDetailActivity.this,
				MapLocationActivity.class);
		intent.putExtra("tag", ACTIVITY_TYPE_CODE);
		intent.putExtra("detailEntity", entity);
		startActivity(intent);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The count is 300 minus the current length, so a 20-character comment shows 280.
		int remainNum = 300 - s.length();
		remainTextTv.setText(StringUtils.getStringByResouce(this,
				R.string.remain_text_count, String.valueOf(remainNum)));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Shows the form row for each signature flag equal to 1, with index 0 to 7 mapping to rows ll1
	 * to ll8. Indices past 7 are ignored, and rows whose flag is not 1 keep their visibility.
	 */
	private void initStatus() {
		String[] signinfo;
		signinfo = detailEntity.getSignature().split(",");
		for (int i = 0; i < signinfo.length; i++) {
			if (i == 0 && "1".equals(signinfo[i])) {
				findViewById(R.id.single_activity_ll1).setVisibility(
						View.VISIBLE);
			} else if (i == 1 && "1".equals(signinfo[i])) {
				findViewById(R.id.single_activity_ll2).setVisibility(
						View.VISIBLE);
			} else if (i == 2 && "1".equals(signinfo[i])) {
				findViewById(R.id.single_activity_ll3).setVisibility(
						View.VISIBLE);
			} else if (i == 3 && "1".equals(signinfo[i])) {
				findViewById(R.id.single_activity_ll4).setVisibility(
						View.VISIBLE);
			} else if (i == 4 && "1".equals(signinfo[i])) {
				findViewById(R.id.single_activity_ll5).setVisibility(
						View.VISIBLE);
			} else if (i == 5 && "1".equals(signinfo[i])) {
				findViewById(R.id.single_activity_ll6).setVisibility(
						View.VISIBLE);
			} else if (i == 6 && "1".equals(signinfo[i])) {
				findViewById(R.id.single_activity_ll7).setVisibility(
						View.VISIBLE);
			} else if (i == 7 && "1".equals(signinfo[i])) {
				findViewById(R.id.single_activity_ll8).setVisibility(
						View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Removing loopPlay stops the self-reposting loop, so it no longer touches the pager after
		// the activity is destroyed.
		ShareSDK.stopSDK(this);
		mHandler.removeCallbacks(loopPlay);
		super.onDestroy();
	}
}
