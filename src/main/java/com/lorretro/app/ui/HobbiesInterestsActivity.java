/*
 * Lets the user pick sport categories by moving items between two grids: userList for chosen items
 * and otherList for the rest. Each grid's adapter wraps its list directly. On creation, an
 * optional JSON list from the caller pre-fills the chosen items, then a request with callback
 * index 0 loads the chosen and all categories from the server. Save joins the chosen ids and posts
 * them with callback index 1. On success the list is either returned to the caller or the user
 * goes on to personal data. Both requests carry the session id from the app's user or, failing
 * that, from shared preferences.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.ChannelItem;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.user.PersonalDataActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兴趣爱好：上面是自己选中的运动分类，下面是其余的分类，点一下在两边之间移动，保存后提交到服务器。
 * "indexs" "1"（个人资料）带 "json" 进来，保存后以 "xingqu" 交回；注册后（"0"）或隐私声明（无参数）进入完善资料。
 */
public class HobbiesInterestsActivity extends Activity {

	private String TGANAME = "";
	private NetworkService mService;
	private String indexs;
	private GridView userGridView;
	private GridView otherGridView;
	/**
	 * The adapters hold these same list objects, so changes here show after notifyDataSetChanged.
	 */
	private List<ChannelItem> userList = new ArrayList<ChannelItem>();
	private List<ChannelItem> otherList = new ArrayList<ChannelItem>();
	private ChannelAdapter userAdapter;
	private ChannelAdapter otherAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hobbies_interests);
		DGApplication.getInstance().addActivity(this);
		TGANAME = HobbiesInterestsActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		mService = NetworkService.getNetworkService(this);
		indexs = getIntent().getStringExtra("indexs");
		initView();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
	}

	private void initView() {
		((TextView) findViewById(R.id.header_title)).setText("兴趣爱好");
		findViewById(R.id.header_menu_or_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		userGridView = (GridView) findViewById(R.id.userGridView);
		otherGridView = (GridView) findViewById(R.id.otherGridView);
		userAdapter = new ChannelAdapter(userList);
		otherAdapter = new ChannelAdapter(otherList);
		userGridView.setAdapter(userAdapter);
		otherGridView.setAdapter(otherAdapter);
		// 点选中的去掉，点其余的加入
		userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Moves the tapped item to the end of the other list. Both adapters are notified
				// because both lists changed.
				otherList.add(userList.remove(position));
				userAdapter.notifyDataSetChanged();
				otherAdapter.notifyDataSetChanged();
			}
		});
		otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				userList.add(otherList.remove(position));
				userAdapter.notifyDataSetChanged();
				otherAdapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.hobbies_save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						save(v);
					}
				});
	}

	private void initData() {
		// 个人资料带来的当前兴趣先选上
		String json = getIntent().getStringExtra("json");
		// Only the personal-data entry ("1") pre-fills. A non-empty userList later makes the
		// callback skip the server's selected list.
		if ("1".equals(indexs) && json != null) {
			List<ChannelItem> list = new Gson().fromJson(json,
					new TypeToken<List<ChannelItem>>() {
					}.getType());
			if (list != null) {
				userList.addAll(list);
			}
		}
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("sessionid", getSessionId());
		mService.postNetwor(mService.getUrl("getselectedandtotalsportcates"),
				ajaxParams, new MyCallBack(0));
	}

	private String getSessionId() {
		UserEntity user = DGApplication.getInstance().getUserEntity();
		if (user != null) {
			return user.getSessionId();
		}
		// Fallback when the app holds no user entity, for example after the process was restarted.
		return new SharedPreferenceUtils().getSessionID(this);
	}

	private void save(View v) {
		// spcids 形如 "1,2,3"
		String spcids = "";
		for (int i = 0; i < userList.size(); i++) {
			if (i != 0) {
				spcids += ",";
			}
			spcids += userList.get(i).getSpcid();
		}
		// The loading dialog stays up until callback index 1 dismisses it, on either success or
		// failure.
		LoadDialog.getInstance().showPopupWindow(v, this);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("sessionid", getSessionId());
		ajaxParams.put("spcids", spcids);
		mService.postNetwor(mService.getUrl("saveuserpreferedsports"),
				ajaxParams, new MyCallBack(1));
	}

	private boolean isSelected(String spcid) {
		for (ChannelItem c : userList) {
			// Compares ids as strings, so the server's ints go through toChannelItem's string
			// form.
			if (spcid.equals(c.getSpcid())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The order is the item's position in the server array, and the last argument is 1 for chosen
	 * items and 0 for the rest. The id is stored both as an int and as a string.
	 */
	private ChannelItem toChannelItem(JSONObject o, int order, int selected) throws Exception {
		ChannelItem c = new ChannelItem(o.getInt("spcid"), o.getString("name"), order, selected);
		c.setSpcid("" + o.getInt("spcid"));
		return c;
	}

	/**
	 * index 0：分类列表；index 1：保存兴趣
	 */
	public class MyCallBack extends AjaxCallBack<String> {
		private int index;

		public MyCallBack(int i) {
			this.index = i;
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// Runs for both requests. Dismissing when no dialog was shown is assumed harmless.
			LoadDialog.getInstance().dismiss();
			Toast.makeText(HobbiesInterestsActivity.this, "当前网络不可用,请检查您的网络设置",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// 分类列表的 data 是对象，保存兴趣返回的 data 是所选的列表
			JSONObject jsonObject = null;
			if (index == 0) {
				// Category data is an object, while the save reply's data is an array that is
				// parsed only to fill the shared result code and message.
				jsonObject = ResultObject.getInstance().parseJson(t);
			} else {
				ResultObject.getInstance().parseJsonArray(t);
			}
			// ResultObject is a shared instance, so these fields come from the parse just above.
			int resultCode = ResultObject.getInstance().resultCode;
			if (index == 1) {
				LoadDialog.getInstance().dismiss();
			}
			if (resultCode != 0) {
				Toast.makeText(HobbiesInterestsActivity.this,
						ResultObject.getInstance().resultMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				if (index == 0) {
					// Pre-filled items from the caller take priority over the server's selection.
					if (userList.size() == 0) {
						JSONArray userselectsports = jsonObject.getJSONArray("userselectsports");
						for (int i = 0; i < userselectsports.length(); i++) {
							userList.add(toChannelItem(userselectsports.getJSONObject(i), i, 1));
						}
					}
					JSONArray totalSportCats = jsonObject.getJSONArray("totalSportCats");
					for (int i = 0; i < totalSportCats.length(); i++) {
						ChannelItem c = toChannelItem(totalSportCats.getJSONObject(i), i, 0);
						// Keeps each category on only one side, even if the server's full list
						// repeats chosen ones.
						if (!isSelected(c.getSpcid())) {
							otherList.add(c);
						}
					}
					userAdapter.notifyDataSetChanged();
					otherAdapter.notifyDataSetChanged();
				} else if (index == 1) {
					// The personal-data caller gets the chosen list back as JSON under "xingqu".
					// Any other entry continues to personal data with "index" "0". The screen
					// finishes in both cases.
					if ("1".equals(indexs)) {
						Intent data = new Intent();
						data.putExtra("xingqu", new Gson().toJson(userList));
						setResult(RESULT_OK, data);
					} else {
						// 注册流程：接着完善个人资料
						Intent intent = new Intent(HobbiesInterestsActivity.this,
								PersonalDataActivity.class);
						intent.putExtra("index", "0");
						startActivity(intent);
					}
					finish();
				}
			} catch (Exception e) {
				// Missing keys or bad JSON are only printed, so the lists stay as they were and
				// the screen stays open.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a list of ChannelItem as a grid of names. The item id is simply the position.
	 */
	class ChannelAdapter extends BaseAdapter {
		private List<ChannelItem> list;

		public ChannelAdapter(List<ChannelItem> list) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when the grid offers one and only rebinds the text.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.channel_item, parent, false);
			}
			TextView text = (TextView) convertView.findViewById(R.id.text_item);
			text.setText(list.get(position).getName());
			return convertView;
		}
	}
}
