/*
 * Shows one of three user leaderboards, chosen by the string extra "index": 0 for points, 1 for
 * weekly online time and 2 for total online time. initView builds the request path and title from
 * that value, and initData shows the load popup and fetches the path. MyCallBack closes the popup,
 * turns the response's data array into UserEntity objects and binds them to the list through a
 * RankingAdapter. The order initView then initData is required, because initData uses the path and
 * list view that initView sets.
 */
package com.lorretro.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.adapter.RankingAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointsRanking extends FragmentActivity {
	private ListView listview;

	private int index = 2;
	private String path;
	private String TGANAME = "";
	private NetworkService mNewService;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DGApplication.getInstance().addActivity(PointsRanking.this);
		// Integer.parseInt throws a NumberFormatException when the extra is missing or not
		// numeric, so callers must pass the index as a string.
		index = Integer.parseInt(getIntent().getStringExtra("index"));
		setContentView(R.layout.points_ranking);
		mNewService = NetworkService.getNetworkService(this);

		TGANAME = PointsRanking.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		initView();
		initData();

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

	/**
	 * 数据获取方法
	 */
	private void initData() {
		// Anchors the shared load popup to the list view, which initView has already looked up.
		LoadDialog.getInstance().showPopupWindow(listview, PointsRanking.this);
		MyCallBack mCallBack = new MyCallBack();
		mNewService.getNetwor(path, mCallBack);
	}

	private void initView() {
		TextView tvhead = (TextView) findViewById(R.id.header_title);
		// An index outside 0 to 2 leaves the path at this base and the title unchanged.
		path = "https://api.sample-app.example/boss-api/user/";
		if (index == 0) {
			path += "gettoppoint";
			tvhead.setText("疯兔豆排行榜");
		} else if (index == 1) {
			path += "gettoponlineaweek";
			tvhead.setText("周在线时间排行榜");
		} else if (index == 2) {
			path += "gettoponline";
			tvhead.setText("总在线时间排行榜");
		}
		listview = (ListView) findViewById(R.id.paixing_listview);
	}

	public class MyCallBack extends AjaxCallBack<String> {
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// A failed request only closes the popup, and the list stays empty.
			LoadDialog.getInstance().dismiss();
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);

		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// The popup is dismissed before parsing, so it closes even if parsing throws.
			LoadDialog.getInstance().dismiss();
			try {
				// Each element of the data array must carry all seven keys read below; otherwise
				// the catch drops the whole list and no adapter is set.
				JSONArray jsonArray = new JSONObject(t).getJSONArray("data");
				List<UserEntity> list = new ArrayList<UserEntity>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					System.out.println(object);
					UserEntity entity = new UserEntity();
					entity.setPicsrc(object.getString("picsrc"));
					entity.setName(object.getString("name"));
					entity.setSex(1);
					entity.setPoint(object.getInt("point"));
					entity.setOnline(object.getInt("online"));
					entity.setSex(object.getInt("sex"));
					entity.setNick(object.getString("nick"));
					list.add(entity);
				}
				RankingAdapter adapter = new RankingAdapter(PointsRanking.this,
						list, index);
				listview.setAdapter(adapter);

				if (ResultObject.getInstance().resultCode == 0) {
					System.out.println("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
