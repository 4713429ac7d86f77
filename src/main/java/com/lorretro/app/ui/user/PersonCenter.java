/*
 * Shows a page with a header title and a return control that closes it, and reports its visible
 * time to MobclickAgent under a label taken from the class. onCreate turns off automatic activity
 * tracking, so the paired onPageStart and onPageEnd calls in onResume and onPause are the only
 * page records.
 */
package com.lorretro.app.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.ui.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * @describe 个人主页
 */
public class PersonCenter extends BaseTitleActivity implements View.OnClickListener {
	protected TextView titleTv = null;
	private	String TGANAME="";		//友盟需要的
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_friend);
		
		// Set in onCreate, before any onResume runs, so onPageStart and onPageEnd always receive
		// the same label.
		TGANAME=PersonCenter.class.getSimpleName();
		//友盟相关
		MobclickAgent.setDebugMode(true);	//设置调试模式	
		MobclickAgent.openActivityDurationTrack(false);	//禁止默认的页面统计方式，这样将不会再自动统计Activity。
		MobclickAgent.updateOnlineConfig(this);

		initView();
	}
	

	/**
	 * 加载View
	 */
	private void initView() {
		titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(getResources().getString(R.string.person_center));
		findViewById(R.id.header_menu_or_return).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						finish();
					}

				});
		
		
	}

	public void onClick(View v) {
		
	}
	
	
    //友盟相关
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same TGANAME, so one page visit is measured
		// from resume to pause.
		MobclickAgent.onPageStart(TGANAME);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
	}

}
