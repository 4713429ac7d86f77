/*
 * Shows one seller's details, loaded by the seller id passed in the launching intent. onCreate
 * binds the views and sends a getBiz request, and GetBizcallback fills the views, keeps the parsed
 * SellerEntity in detailEntity and starts loopPlay to rotate the pictures. Click handlers for
 * navigation, the map, the phone and follow use detailEntity. The follow toggle sends the current
 * status, and UserSellercallback flips status and the label once the server accepts it. onDestroy
 * removes the pending loopPlay callback.
 */
package com.lorretro.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.lorretro.app.R;
import com.lorretro.app.adapter.ImagePagerAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.SellerEntity;
import com.lorretro.app.dialog.ActivityLoadDialog;
import com.lorretro.app.dialog.ORCodeDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.utils.BaiduMapUtil;
import com.lorretro.app.utils.Md5Util;
import com.lorretro.app.utils.ShareUtil;
import com.lorretro.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SellerDetailActivity extends BaseAddActivity implements View.OnClickListener{
	private TextView nameTv = null;
	private TextView distanceTv = null;
	private TextView goThereTv = null;
	private TextView careTv = null;
	private TextView addressTv = null;
	private TextView phoneTv = null;
	private TextView webAddressTv = null;
	private TextView introduceTv = null;
	private TextView mapTv = null;
	private Button button_share;
	/**
	 * Read from the "sellerId" extra, where 0 is the default; with 0 no request is sent and the
	 * views keep their layout content.
	 */
	private int sellerId;

	/**
	 * count and startTime throttle sharing: the first tap always shares, and later taps share only
	 * when more than 3000 ms have passed since the last share.
	 */
	private int count;
	private Long startTime;
	/**
	 * Stays null until a getBiz response with resultCode 0 parses fully, so the detail click cases
	 * break out early before then.
	 */
	private SellerEntity detailEntity = null;
	private ActivityLoadDialog dg;
	private int position = 1;
	/**
	 * 0 means not followed and 1 means followed; set from ifIFocus, sent unchanged in the follow
	 * request and flipped only after the server accepts it.
	 */
	private int status = 0;
	/**
	 * Sent as the "tag" extra so MapLocationActivity can tell this caller apart.
	 */
	public static final int SELLER_TYPE_CODE = -3;
	private String TGANAME="";
	/**
	 * The picsrc value split on commas, so "a.jpg,b.jpg" gives two pages; loopPlay reads its
	 * length to know when to wrap.
	 */
	private String[] group;
	private ViewPager mViewPager = null;
	private Handler mHandler = null;
	/**
	 * Advances the pager every 3000 ms and reposts itself, so it keeps running until onDestroy. It is
	 * posted only after group has been set from a successful getBiz response.
	 */
	Runnable loopPlay = new Runnable() {
		
		@Override
		public void run() {
			// Trace with three images: item 0 goes to 1, 1 goes to 2, and 2 wraps back to 0.
			int position = mViewPager.getCurrentItem();
			if (position == group.length - 1) {
				position = 0;
				mViewPager.setCurrentItem(position);
			} else {
				mViewPager.setCurrentItem(++position);
			}
			mHandler.postDelayed(loopPlay, 3000);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_seller);
		ShareSDK.initSDK(this);
		DGApplication.getInstance().addActivity(this);
		//友盟调试模式
		MobclickAgent.setDebugMode( true );		
		MobclickAgent.openActivityDurationTrack(false);//统计页面生命周期，可以统计到用户在哪一个页面停留的时间；
		MobclickAgent.updateOnlineConfig( this );
		//加载框
		dg = new ActivityLoadDialog(this);
		// Created in onCreate on the main thread, so loopPlay runs there and can touch views; it
		// must exist before any response posts loopPlay.
		mHandler = new Handler();
		initWidget();
		Intent intent = getIntent();
		sellerId = intent.getIntExtra("sellerId", 0);
		if (sellerId != 0) {
			showView(sellerId);
		}
		
	}
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		// Without this, the self-reposting loopPlay would keep running and driving the pager after
		// the activity is gone.
		mHandler.removeCallbacks(loopPlay);
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME); // onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Must run before showView, because it creates mService, which the request uses, and binds the
	 * views that the callback writes to.
	 */
	private void initWidget() {
		findViewById(R.id.single_info_orcode).setOnClickListener(this);
		button_share = (Button) findViewById(R.id.button_share);
		button_share.setOnClickListener(this);
		mService = new NetworkService(this);
		titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(getResources().getString(R.string.seller));
		findViewById(R.id.header_menu_or_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		nameTv = (TextView) findViewById(R.id.single_seller_name);
		distanceTv =(TextView) findViewById(R.id.single_seller_distance);
		goThereTv = (TextView) findViewById(R.id.single_seller_findhere);
		careTv = (TextView) findViewById(R.id.single_seller_care);
		addressTv = (TextView) findViewById(R.id.single_seller_location);
		mapTv = (TextView) findViewById(R.id.single_seller_location_map);
		phoneTv = (TextView) findViewById(R.id.single_seller_phone);
		webAddressTv = (TextView) findViewById(R.id.single_seller_website);
		introduceTv = (TextView) findViewById(R.id.single_seller_introduction);
		goThereTv.setOnClickListener(this);
		careTv.setOnClickListener(this);
		mapTv.setOnClickListener(this);
		phoneTv.setOnClickListener(this);
	}
	private void showView(int sellerId) {
		AjaxParams ajaxParams = new AjaxParams();
		// Numeric values go as strings; the device coordinates let the server return the seller's
		// distance as dis.
		ajaxParams.put("bid", sellerId+"");
		ajaxParams.put("sessionId", DGApplication.getInstance().getUserEntity().getSessionId());
		//当前客户经纬度，便于计算距离
		ajaxParams.put("latitude", DGApplication.getInstance().latitude+"");
		ajaxParams.put("longitude", DGApplication.getInstance().longitude+"");
		mService.getNetwor("https://api123.app.example/boss-api/biz/getBiz", ajaxParams, new GetBizcallback());
	}
	/**
	 * Fills the views only when resultCode is 0, and only then (or on a failure) dismisses the
	 * loading dialog. A missing JSON key throws and is caught below, so fields set before that key stay shown.
	 */
	class GetBizcallback extends AjaxCallBack<String>{

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Toast.makeText(getApplicationContext(), "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
			dg.dismiss();
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(String s) {
			try {
				JSONObject jsonObject = ResultObject.getInstance().parseJson(s);
				if (ResultObject.getInstance().resultCode == 0) {
					SellerEntity sellerEntity = new SellerEntity();
					sellerEntity.setId(jsonObject.getInt("bid"));
					sellerEntity.setName(jsonObject.getString("name"));
					sellerEntity.setAddress(jsonObject.getString("address"));
					sellerEntity.setLatitude(jsonObject.getDouble("latitude"));
					sellerEntity.setLongitude(jsonObject.getDouble("longitude"));
					sellerEntity.setPicsrc(jsonObject.getString("picsrc"));
					sellerEntity.setDis(jsonObject.getInt("dis"));
					sellerEntity.setSpcid(jsonObject.getInt("spcid"));
					sellerEntity.setIfIFocus(jsonObject.getInt("ifIFocus"));
					sellerEntity.setPhone(jsonObject.getString("phone"));
					sellerEntity.setIntro(jsonObject.getString("intro"));
					sellerEntity.setWebsite(jsonObject.getString("website"));
					detailEntity = sellerEntity;
					nameTv.setText(sellerEntity.getName());
					// Distances of 1000 or more are shown in whole kilometres by integer division,
					// so 2500 shows as 2 km and 800 shows as 800 m.
					if (sellerEntity.getDis() >= 1000) {
						distanceTv.setText(sellerEntity.getDis()/1000 + "千米");
					}else
						distanceTv.setText(sellerEntity.getDis() + "米");
					//轮播图片
					group = sellerEntity.getPicsrc().split(",");
					ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(SellerDetailActivity.this);
					mViewPager.setAdapter(pagerAdapter);
					pagerAdapter.setData(group);
					pagerAdapter.notifyDataSetChanged();
					// The first tick comes 3000 ms after the pages are set, and loopPlay reposts
					// itself from then on.
					mHandler.postDelayed(loopPlay, 3000);
					
					int markint = sellerEntity.getIfIFocus();
					// Any value other than 0 or 1 leaves status and the label as they were.
					switch (markint) {
					case 0:
						status = 0;
						careTv.setText("关注");
						break;
					case 1:
						status = 1;
						careTv.setText("取消关注");
						break;
					}
					webAddressTv.setText(sellerEntity.getWebsite());
					webAddressTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Uri uriUrl = Uri.parse(webAddressTv.getText().toString());
							if (uriUrl.toString().contains("http://") || uriUrl.toString().contains("https://")) {
								Intent intent = new Intent(Intent.ACTION_VIEW,uriUrl);
								startActivity(intent);
							}
						}
					});
					// The address goes through the location_xx string resource rather than being
					// shown raw.
					addressTv.setText(StringUtils.getStringByResouce(SellerDetailActivity.this, R.string.location_xx, sellerEntity.getAddress()));
					phoneTv.setText(sellerEntity.getPhone());
					introduceTv.setText(sellerEntity.getIntro());
					if (dg != null) {
						dg.dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_menu_or_return:
			finish();
			break;
		case R.id.header_add:
			Intent intent1 = new Intent(SellerDetailActivity.this,AddSellerActivity.class);
			startActivity(intent1);
			break;
		case R.id.button_share:
			// Trace: a first tap at t=0 shares, a tap at 2000 ms is ignored, and a tap at 3500 ms
			// shares and restarts the window.
			if(count==0){
			    count++;
				startTime = System.currentTimeMillis();
				fenxiang();
			}else {
				if((System.currentTimeMillis()-startTime)>3000){
					startTime = System.currentTimeMillis();
					fenxiang();
				}
			}
			break;
         case R.id.single_info_orcode:
        	 ORCodeDialog dialog = new ORCodeDialog(this, sellerId, 3);
        	 dialog.showPopupWindow(v);
			break; 	
		case R.id.single_seller_findhere:
			if (detailEntity == null)
				break;
			// Starts navigation from the device's coordinates to the seller's stored coordinates.
			BaiduMapUtil.startBaiDuMapApp(SellerDetailActivity.this,DGApplication.getInstance().latitude, DGApplication.getInstance().longitude,
					detailEntity.getLatitude(), detailEntity.getLongitude());
			break;
		case R.id.single_seller_location_map:
			if (detailEntity == null)
				break;
			loaction(detailEntity);
			break;
		case R.id.single_seller_phone:
			if (detailEntity == null)
				break;
			//拨打商家电话
			if (!"无".equals(detailEntity.getPhone())) {
				Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + detailEntity.getPhone()));
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent2);
			}
			break;
		case R.id.single_seller_care:
			if (detailEntity == null)
				break;
			// Only a Mark of 0 sends the request; any other value shows a toast asking the user to
			// log in.
			if (DGApplication.getInstance().Mark == 0) {
				AjaxParams ajaxParam = new AjaxParams();
				ajaxParam.put("sessionId", DGApplication.getInstance().getUserEntity().getSessionId());
				ajaxParam.put("bid", detailEntity.getId()+"");
				//0为未关注，1为已关注
				ajaxParam.put("status", status+"");
				ajaxParam.put("name", detailEntity.getName());
				ajaxParam.put("spcid", detailEntity.getSpcid()+"");
				mService.postNetwor(mService.getSellerUrl("userBiz"), ajaxParam, new UserSellercallback());
			}else {
				Toast.makeText(this, "游客禁止次操作,请先登录!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	//分享
	public void fenxiang(){
		   String sj=nameTv.getText().toString();
		   String text = "[示例商家]["+sj+"]有非常多的商品，快去示例APP里看看吧。";
		   text+="http://share.app.example/sj/"+Md5Util.md5(sellerId+"","UTF-8").substring(8, 24)+sellerId+".html";
		   ShareUtil.showShare(SellerDetailActivity.this, text,"");
	 }
	
	/**
	 * Hands the whole entity to MapLocationActivity as an extra, together with SELLER_TYPE_CODE as
	 * the tag.
	 */
	private void loaction(SellerEntity detailEntity) {
		Intent intent = new Intent(SellerDetailActivity.this,MapLocationActivity.class);
		intent.putExtra("tag", SELLER_TYPE_CODE);
		intent.putExtra("detailEntity", detailEntity);
		startActivity(intent);
	}
	
	/**
	 * Handles the follow request. Only a resultCode of 0 flips status and the label, and a network
	 * failure leaves both unchanged, so they keep matching the server.
	 */
	class UserSellercallback extends AjaxCallBack<String>{

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Toast.makeText(getApplicationContext(), "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(String s) {
			try {
				ResultObject.getInstance().parseJson(s);
				if (ResultObject.getInstance().resultCode == 0) {
					// Trace: status 0 becomes 1 with the unfollow label, and status 1 becomes 0
					// with the follow label.
					switch (status) {
					case 0:
						careTv.setText("取消关注");
						status = 1;
						break;
					case 1:
						status = 0;
						careTv.setText("关注");
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
