/*
 * Shows a map centred on coordinates passed in the launching intent, with a header button that
 * closes the screen. Resume, pause and destroy are forwarded to the MapView, which relies on these
 * calls to manage its own state.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.lorretro.app.R;

/**
 * 离线地图预览: 地图以传入的坐标为中心 (extras "x" 经度, "y" 纬度)
 */
public class BaseMapDemo extends Activity {
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap);
		((TextView) findViewById(R.id.header_title)).setText("离线地图");
		findViewById(R.id.header_menu_or_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMapView = (MapView) findViewById(R.id.bmapView);
		double x = getIntent().getDoubleExtra("x", 0);
		double y = getIntent().getDoubleExtra("y", 0);
		// LatLng takes latitude first, so "y" is passed before "x". A missing extra defaults to 0.
		mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(y, x)));
	}

	@Override
	protected void onResume() {
		// The MapView is told before the activity's own resume and before the activity's own pause
		// and destroy.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
