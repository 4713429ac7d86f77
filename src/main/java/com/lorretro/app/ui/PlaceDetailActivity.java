/*
 * Shows one place's details. onCreate reads a non-zero placeId from the intent, and showView
 * requests that place from the server while a load dialog is shown. GetPlacecallback turns the
 * JSON into a PlaceEntity stored in detailEntity, fills the text views, starts the image carousel
 * and then loads comments. Click handlers that need the place do nothing until detailEntity is
 * set. The follow button posts the current status to the userPlace endpoint, and UserPlacecallback
 * flips status and its label only on a zero result code.
 */
package com.lorretro.app.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.lorretro.app.R;
import com.lorretro.app.adapter.ImagePagerAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.PlaceEntity;
import com.lorretro.app.dialog.ActivityLoadDialog;
import com.lorretro.app.dialog.ORCodeDialog;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.utils.BaiduMapUtil;
import com.lorretro.app.utils.Md5Util;
import com.lorretro.app.utils.ShareUtil;
import com.lorretro.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons and as the text watcher of the comment box,
 * whose remaining-character label it keeps up to date.
 */
public class PlaceDetailActivity extends BaseDetailActivity implements
		View.OnClickListener, TextWatcher {
	private TextView distanceTv = null;// 距离
	private TextView placeNameTv = null;// 场所名称
	private TextView personNumTv = null;// 可容纳人数
	private TextView aroundPersonNumTv = null;// 在场所人数
	private TextView addressTv = null;// 地址
	private TextView mapTv = null;// 查看地图
	private TextView goThereTv = null;// 查看路线
	private TextView careTv = null;// 关注
	private TextView introduceTv = null;// 介绍
	private TextView remainTextCountTv = null;// 输入框剩余数字
	private TextView phoneTv = null;
	private PopupWindow window;
	private PlaceEntity detailEntity = null;
	private int placeId;
	private int position = 1;
	/**
	 * Follow state taken from the server's ifIFocus, where 0 means not followed and 1 followed; it
	 * is sent as-is in the userPlace request and toggled only after that request succeeds.
	 */
	private int status = 0;// 代表没关注
	/**
	 * Stays zero until the first share click; after that, shares are throttled against startTime.
	 */
	private int count;
	/**
	 * Time in milliseconds of the last accepted share click; it is only read once count is
	 * non-zero, by which point it has been set.
	 */
	private Long startTime;
	private String TGANAME = "";

	private Button button_share;
	private ActivityLoadDialog dg;

	/**
	 * Image URLs for the carousel, split from the place's comma-separated picsrc; null until the
	 * detail response arrives.
	 */
	private String group[];
	private Handler mHandler = null;
	private ViewPager mViewPager = null;

	/**
	 * Advances the image pager one page every 3000 ms and reposts itself, so it keeps running until
	 * onDestroy. From the last page it wraps to the first. With 3 images it shows 0, 1, 2, 0, ... It
	 * must not run before group is set.
	 */
	Runnable loopPlay = new Runnable() {

		@Override
		public void run() {
			int index = mViewPager.getCurrentItem();
			if (index == group.length - 1) {
				index = 0;
				mViewPager.setCurrentItem(index);
			} else {
				mViewPager.setCurrentItem(++index);
			}
			mHandler.postDelayed(loopPlay, 3000);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_place);
		DGApplication.getInstance().addActivity(PlaceDetailActivity.this);
		TGANAME = PlaceDetailActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		ShareSDK.initSDK(this);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		dg = new ActivityLoadDialog(this);
		mHandler = new Handler();
		// initWidget must run before showView, because the response callbacks write into the views
		// it looks up.
		initWidget();
		// Without a non-zero placeId extra no request is made, and the screen keeps its empty
		// views.
		if (getIntent().getIntExtra("placeId", 0) != 0)
			placeId = getIntent().getIntExtra("placeId", 0);
		if (placeId != 0)
			showView(placeId);
	}

	public void onResume() {

		super.onResume();
		MobclickAgent.onPageStart(TGANAME);
		MobclickAgent.onResume(this); // 统计时长

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		// Stops the carousel; loopPlay reposts itself, so without this it would keep firing after
		// the activity is gone.
		mHandler.removeCallbacks(loopPlay);
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {

		findViewById(R.id.single_info_orcode).setOnClickListener(this);
		button_share = (Button) findViewById(R.id.button_share);
		button_share.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(getResources().getString(R.string.place));
		findViewById(R.id.header_menu_or_return).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		phoneTv = (TextView) findViewById(R.id.single_place_phone);
		distanceTv = (TextView) findViewById(R.id.single_place_distance);
		placeNameTv = (TextView) findViewById(R.id.single_place_name);
		personNumTv = (TextView) findViewById(R.id.single_place_contain_persion);
		aroundPersonNumTv = (TextView) findViewById(R.id.single_place_around_persion);
		addressTv = (TextView) findViewById(R.id.single_place_location);
		mapTv = (TextView) findViewById(R.id.single_place_location_map);
		goThereTv = (TextView) findViewById(R.id.single_place_findhere);
		careTv = (TextView) findViewById(R.id.single_place_care_textview);
		introduceTv = (TextView) findViewById(R.id.single_place_introduce);
		remainTextCountTv = (TextView) findViewById(R.id.remain_text_count_textview);
		sendTv = (TextView) findViewById(R.id.message_board_send);
		commentEt = (EditText) findViewById(R.id.message_board_content);
		refreshListView = (ListView) findViewById(R.id.message_board_listview);
		board_expression = (ImageView) findViewById(R.id.message_board_expression);
		board_expression.setOnClickListener(this);
		commentEt.addTextChangedListener(this);
		sendTv.setOnClickListener(this);
		aroundPersonNumTv.setOnClickListener(this);
		mapTv.setOnClickListener(this);
		goThereTv.setOnClickListener(this);
		careTv.setOnClickListener(this);
		phoneTv.setOnClickListener(this);
		// Starts the counter at the full 300 characters before anything is typed.
		remainTextCountTv.setText(StringUtils.getStringByResouce(this,
				R.string.remain_text_count, "300"));
	}

	private void showView(int placeId) {
		dg.show();
		// The request carries the session id, the place id and the device coordinates held by the
		// application.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("sessionId", DGApplication.getInstance().getUserEntity()
				.getSessionId() + "");
		ajaxParams.put("pid", placeId + "");
		ajaxParams.put("latitude", DGApplication.getInstance().latitude + "");
		ajaxParams.put("longitude", DGApplication.getInstance().longitude + "");
		mService.getNetwor("https://api.sample-app.example/boss-api/place/getPlace", ajaxParams,
				new GetPlacecallback());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.header_menu_or_return:
			finish();
			break;
		case R.id.header_add:
			addPlace();
			break;
		case R.id.button_share:
			// The first click always shares; later clicks share only when more than 3000 ms have
			// passed since the last accepted one. For example, clicks at 0 ms and 2000 ms give one
			// share, and a third click at 3500 ms gives a second.
			if (count == 0) {
				count++;
				startTime = System.currentTimeMillis();
				fenxiang();
			} else if (System.currentTimeMillis() - startTime > 3000) {
				startTime = System.currentTimeMillis();
				fenxiang();
			}

			break;
		case R.id.single_info_orcode:
			ORCodeDialog dialog = new ORCodeDialog(PlaceDetailActivity.this,
					placeId, 2);
			dialog.showPopupWindow(v);

			break;
		case R.id.single_place_findhere:
			// This case and those below need the loaded place, so they ignore clicks until the
			// detail response has set detailEntity.
			if (detailEntity == null)
				break;

			BaiduMapUtil.startBaiDuMapApp(PlaceDetailActivity.this,
					DGApplication.getInstance().latitude, DGApplication
							.getInstance().longitude,
					detailEntity.getLatitude(), detailEntity.getLongitude());
			break;
		case R.id.single_place_around_persion:
			if (detailEntity == null)
				break;
			Intent intent = new Intent(PlaceDetailActivity.this,
					AroundActivity.class);
			intent.putExtra("pid", detailEntity.getId());
			intent.putExtra("placeName", detailEntity.getName());
			intent.putExtra("userNum", detailEntity.getUsernum());
			startActivity(intent);
			break;
		case R.id.single_place_location_map:
			if (detailEntity == null)
				break;
			loaction(detailEntity);
			break;
		case R.id.single_place_phone:
			if (detailEntity == null)
				break;
			// A phone value of "无" is shown as text but not dialled; any other value opens the
			// dialer with a tel: URI built from it.
			if (!"无".equals(detailEntity.getPhone())) {
				Intent intentphone = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + detailEntity.getPhone()));
				intentphone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentphone);
			}
			break;
		case R.id.single_place_care_textview:
			if (detailEntity == null)
				break;
			// The follow request is sent with the current status only when Mark is 0; otherwise a
			// toast asks the user to log in first.
			if (DGApplication.getInstance().Mark == 0) {
				AjaxParams ajaxParam = new AjaxParams();
				ajaxParam.put("sessionId", DGApplication.getInstance()
						.getUserEntity().getSessionId());
				ajaxParam.put("pid", detailEntity.getId() + "");
				ajaxParam.put("spcid", detailEntity.getSpcid() + "");
				ajaxParam.put("name", detailEntity.getName());
				ajaxParam.put("status", status + "");
				mService.postNetwor(mService
						.getPlaceUrl("userPlace"), ajaxParam,
						new UserPlacecallback());
			} else {
				Toast.makeText(PlaceDetailActivity.this, "游客禁止次操作,请先登录!",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the share text from the name currently shown in placeNameTv. The link is characters 8
	 * to 23 of Md5Util.md5 of the id string, followed by the id itself, so id 42 gives .../cs/<16
	 * chars>42.html.
	 */
	public void fenxiang() {
		String cs = placeNameTv.getText().toString();
		String sx = "[疯兔场所][" + cs + "]非常好的场所，快去疯兔APP里看看吧。";
		sx += "http://share.sample-app.example/cs/"
				+ Md5Util.md5(placeId + "", "UTF-8").substring(8, 24) + placeId
				+ ".html";
		ShareUtil.showShare(this, sx, "");
	}

	// 跳到地图界面
	private void loaction(PlaceEntity entity) {
		Intent intent = new Intent(PlaceDetailActivity.this,
				MapLocationActivity.class);
		// Hands the whole PlaceEntity to MapLocationActivity as an extra, tagged with
		// PLACE_TYPE_CODE.
		intent.putExtra("tag", PLACE_TYPE_CODE);
		intent.putExtra("detailEntity", entity);
		startActivity(intent);
	}

	// 添加场所
	private void addPlace() {
		Intent intent = new Intent(PlaceDetailActivity.this,
				AddPlaceActivity.class);
		startActivity(intent);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Counts down from 300 on each edit, so 20 typed characters show 280.
		int remainNum = 300 - s.length();
		remainTextCountTv.setText(StringUtils.getStringByResouce(
				PlaceDetailActivity.this, R.string.remain_text_count,
				String.valueOf(remainNum)));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * 按返回键时先关闭正在显示的弹出窗口
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes a showing popup and consumes the key; the default back handling
			// runs only when no popup is showing.
			if (window != null && window.isShowing()) {
				window.dismiss();
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	// 获取场所详情的Callback
	class GetPlacecallback extends AjaxCallBack<String> {

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Toast.makeText(getApplicationContext(), "当前网络不可用,请检查您的网络设置",
					Toast.LENGTH_SHORT).show();
			// A network failure closes the dialog and leaves detailEntity null, so the
			// place-dependent buttons stay inactive.
			dg.dismiss();
		}

		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(String t) {
			try {
				// The shared ResultObject's resultCode is read right after parsing, so it reflects
				// this response.
				JSONObject jsonObject = ResultObject.getInstance().parseJson(t);
				if (ResultObject.getInstance().resultCode == 0) {
					PlaceEntity entity = new PlaceEntity();
					// Every key below is required: a missing or mistyped one throws a
					// JSONException, which the catch prints, leaving detailEntity and the views
					// unchanged.
					entity.setId(jsonObject.getInt("pid"));
					entity.setName(jsonObject.getString("name"));
					entity.setCounty(jsonObject.getString("county"));
					entity.setCapacity(jsonObject.getString("capacity"));
					entity.setUsernum(jsonObject.getInt("usernum"));
					entity.setAddress(jsonObject.getString("address"));
					entity.setLatitude(jsonObject.getDouble("latitude"));
					entity.setLongitude(jsonObject.getDouble("longitude"));
					entity.setDis(jsonObject.getInt("dis"));
					entity.setPicsrc(jsonObject.getString("picsrc"));
					entity.setSpcid(jsonObject.getInt("spcid"));
					entity.setIfIFocus(jsonObject.getInt("ifIFocus"));
					entity.setPhone(jsonObject.getString("phone"));
					entity.setIntro(jsonObject.getString("intro"));
					// Set before the views are filled; this enables the click handlers that check
					// it for null.
					detailEntity = entity;

					// Uses integer division, so a dis of 2500 shows as 2千米 and 800 shows as 800米.
					if (entity.getDis() >= 1000) {
						distanceTv.setText(entity.getDis() / 1000 + "千米");
					} else {
						distanceTv.setText(entity.getDis() + "米");
					}
					placeNameTv.setText(entity.getName());
					// A picsrc of "a.jpg,b.jpg" gives two pages; group must be set before loopPlay
					// is first posted below.
					group = entity.getPicsrc().split(",");
					ImagePagerAdapter mImagePagerAdapter = new ImagePagerAdapter(
							PlaceDetailActivity.this);
					mViewPager.setAdapter(mImagePagerAdapter);
					mImagePagerAdapter.setData(group);
					mImagePagerAdapter.notifyDataSetChanged();
					// The first page advance happens 3000 ms after the images are set.
					mHandler.postDelayed(loopPlay, 3000);

					phoneTv.setText(entity.getPhone());
					personNumTv.setText(StringUtils.getStringByResouce(
							PlaceDetailActivity.this,
							R.string.contain_xx_persion,
							entity.getCapacity() + ""));
					// Underlines the around-people count, which is clickable and opens
					// AroundActivity.
					aroundPersonNumTv.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG);
					aroundPersonNumTv.setText(StringUtils.getStringByResouce(
							PlaceDetailActivity.this,
							R.string.around_xx_persion,
							String.valueOf(entity.getUsernum())));
					addressTv.setText(StringUtils.getStringByResouce(
							PlaceDetailActivity.this, R.string.location_xx,
							entity.getAddress()));
					// An ifIFocus other than 0 or 1 leaves status and the label as they were.
					switch (entity.getIfIFocus()) {
					case 0:
						status = 0;
						careTv.setText("关注");
						break;
					case 1:
						status = 1;
						careTv.setText("取消关注");
						break;

					default:
						break;
					}
					introduceTv.setText(entity.getIntro());
					initSuperView(entity, position);
					// The load dialog is dismissed here, on a non-zero result code and on a failure.
					if (dg != null) {
						dg.dismiss();
					}
					// Comments are requested only after a successful detail load.
					getComment();
				} else if (dg != null) {
					dg.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	class UserPlacecallback extends AjaxCallBack<String> {

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// On failure, status and the follow label keep their previous values.
			Toast.makeText(getApplicationContext(), "当前网络不可用,请检查您的网络设置",
					Toast.LENGTH_SHORT).show();
		}

		public void onLoading(long count, long current) {
			super.onLoading(count, current);

		}

		@Override
		public void onSuccess(String t) {
			try {
				ResultObject.getInstance().parseJson(t);
				if (ResultObject.getInstance().resultCode == 0) {

					// Flips status and its label once the server accepts the request, so status 0
					// becomes 1 with the label 取消关注. A non-zero result code or a parse error
					// leaves both unchanged.
					switch (status) {
					case 0:
						careTv.setText("取消关注");
						status = 1;
						break;
					case 1:
						status = 0;
						careTv.setText("关注");
						break;

					default:
						break;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
