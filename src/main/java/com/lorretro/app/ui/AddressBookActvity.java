/*
 * Shows phone contacts that arrive as a JSON string in the intent extra "list". onCreate stores
 * that string, initView binds the list and the header, and initData uses Gson to turn the string
 * into PhoneEntity objects for AddRessBookAdapter.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.adapter.AddRessBookAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.PhoneEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AddressBookActvity extends Activity {

	private ListView listview_phone;
	private TextView header_title;
	
	private String json = "";
	
	// 友盟
	private String TGANAME = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_book);
		DGApplication.getInstance().addActivity(this);
		json = getIntent().getStringExtra("list");
		
		
		// 友盟
		TGANAME = AddressBookActvity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);

		initView();
		// initData needs listview_phone, which initView assigns, so initView has to run first.
		initData();
	}

	/**
	 * 友盟
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}

	private void initData() {

		Gson g = new Gson();
		// The anonymous subclass keeps the generic type List<PhoneEntity>, so Gson builds
		// PhoneEntity elements instead of generic maps.
		TypeToken<List<PhoneEntity>> t1 = new TypeToken<List<PhoneEntity>>() {
		};
		List<PhoneEntity> list = g.fromJson(json, t1.getType());

		AddRessBookAdapter adapter = new AddRessBookAdapter(this, list);
		listview_phone.setAdapter(adapter);

	}

	private void initView() {
		listview_phone = (ListView) findViewById(R.id.listview_phone);
		header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText("手机通讯录");
		findViewById(R.id.header_menu_or_return).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
}
