/*
 * Screen for adding a new place or editing an existing one, with the mode chosen by the "pid"
 * extra: zero means add, and any other value is the id of a place to load and modify. In edit
 * mode, onCreate sends a getPlace request. GetPlacecallback builds a PlaceEntity from the reply
 * and calls initData, which fills the form, checks the capacity button, restores the coordinates
 * and requests each stored image. Publishing checks the fields in onClick, builds the form
 * parameters and posts them to publishPlace or modifyPlace. PublishPlacecallback then shows a
 * dialog whose button opens PlaceDetailActivity and closes this screen. Fields such as picsrc,
 * latitude, longitude, isLocation, mGridView and mService are inherited from BaseAddActivity.
 */
package com.lorretro.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.PlaceEntity;
import com.lorretro.app.dialog.ActivityLoadDialog;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.utils.ImageTools;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddPlaceActivity extends BaseAddActivity implements OnClickListener {
	
	private ActivityLoadDialog loadDialog;
	/***
	 * 场所名称编辑栏。
	 */
	private EditText 	titleEt 			= null;
	/***
	 * 地址。
	 */
	private EditText 	addressEt 			= null;
	/***
	 * 联系电话。
	 */
	private EditText 	telephoneEt 		= null;
	/***
	 * 场所介绍。
	 */
	private EditText	introduceEt 		= null;
	/***
	 * 发布场所按钮。
	 */
	private TextView 	addBtn 				= null;
	/***
	 * 容纳人数按钮组。
	 */
	private RadioGroup 	containRG 			= null;
	/**存放偏好设置的工具类*/
	private SharedPreferenceUtils utils = new SharedPreferenceUtils();
	/**存放地点的实体类*/
	private PlaceEntity entity;
	/**
	 * Zero means add mode; otherwise it is the server id of the place being edited. It decides the
	 * startup request, the grid setup, the publish URL and the dialog text.
	 */
	private int pid = 0;
	
	// TGA 设置activity的名称
	private String TGANAME = "";
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_place);
		
		DGApplication.getInstance().addActivity(this);
		loadDialog = new ActivityLoadDialog(this);
		// 设置activity名称
		TGANAME = AddPlaceActivity.class.getSimpleName();
		
		// 设置统计的debug模式
            MobclickAgent.setDebugMode(true);
            // Automatic activity tracking is switched off so that the manual onPageStart/onPageEnd
            // calls with TGANAME do the page statistics.
            MobclickAgent.openActivityDurationTrack(false);
            MobclickAgent.updateOnlineConfig(this);
		type = 2;
		// 获得传进来的值
		Bundle bundle = getIntent().getExtras();
		// A missing "pid" key yields 0, which selects add mode.
		pid = bundle.getInt("pid", 0);
		
		// pid must be read before this, because initWidget uses it to decide whether to set up the
		// image grid now.
		initWidget();
		
		if (pid != 0) {
			// This loader is dismissed by initData, by a failed request or by a non-zero result
			// code.
			loadDialog.show();
			// 当前不是添加场所进来的,而是修改进来的
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("sessionId", DGApplication.getInstance().getUserEntity().getSessionId()+"");
			ajaxParams.put("pid", pid+"");
			ajaxParams.put("latitude", DGApplication.getInstance().latitude+"");
			ajaxParams.put("longitude", DGApplication.getInstance().longitude+"");
			
			mService.getNetwor("https://api.placeapp.example/boss-api/place/getPlace", ajaxParams, new GetPlacecallback());
		} 
	}

	  @Override
      public void onResume() {
          super.onResume();
          // Paired with onPageEnd in onPause, so each visit is counted from resume to pause.
          MobclickAgent.onPageStart(TGANAME); // 统计页面
          MobclickAgent.onResume(this);
      }
      
      @Override
      public void onPause() {
          super.onPause();
          MobclickAgent.onPageEnd(TGANAME);
          MobclickAgent.onPause(this);
      }
	/** 根据所获得的实体类填充数据**/
	private void initData() {
		titleEt.setText(entity.getName());
		addressEt.setText(entity.getAddress());
		telephoneEt.setText(entity.getPhone());
		addBtn.setText("修改");
		String capacity = entity.getCapacity();
		// The capacity strings matched here are the same ones onClick sends. For example, "31-50"
		// checks the 50 button. Any other value, including "01-10" or null, falls through to the
		// 10 button.
		RadioButton rb10 = (RadioButton) findViewById(R.id.add_place_contain_persion_10);
		RadioButton rb20 = (RadioButton) findViewById(R.id.add_place_contain_persion_20);
		RadioButton rb30 = (RadioButton) findViewById(R.id.add_place_contain_persion_30);
		RadioButton rb50 = (RadioButton) findViewById(R.id.add_place_contain_persion_50);
		RadioButton rb100 = (RadioButton) findViewById(R.id.add_place_contain_persion_100);
		RadioButton rbInfinite = (RadioButton) findViewById(R.id.add_place_contain_persion_infinite);
		if (">100".equals(capacity)) {
			rbInfinite.setChecked(true);
		} else if ("51-100".equals(capacity)) {
			rb100.setChecked(true);
		} else if ("31-50".equals(capacity)) {
			rb50.setChecked(true);
		} else if ("21-30".equals(capacity)) {
			rb30.setChecked(true);
		} else if ("11-20".equals(capacity)) {
			rb20.setChecked(true);
		} else {
			rb10.setChecked(true);
		}
		introduceEt.setText(entity.getIntro());
		// Setting isLocation to true lets the coordinate check in onClick pass without locating
		// again.
		latitude = entity.getLatitude();
		longitude = entity.getLongitude();
		isLocation = true;
		locationTv.setText("重新定位"+"   " + latitude + "," + longitude);
		
		/* 下载图片 */
		String[] strGroup = entity.getPicsrc() == null ? new String[0] : entity.getPicsrc().split(",");
		
		for (int i = 0; i < strGroup.length; i++) {
			try {
				picsrc[i] = strGroup[i]+",";
				if ((i == strGroup.length-1)) {// 最后一张图
					ImageTools.getImage(handler, "https://api.placeapp.example/boss-api"+ strGroup[i], 1);
				} else {
					ImageTools.getImage(handler, "https://api.placeapp.example/boss-api" + strGroup[i], 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			SystemClock.sleep(500);
		}
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
		// In edit mode initWidget skipped the grid setup, so a place with no images sets up the
		// grid here.
		if (strGroup.length == 0) {
			setonGridViewItemImageView();
		}

	}

	/**
	 * 初始化界面组建。
	 */
	private void initWidget() {
		mService = new NetworkService(this);
		
		titleTv = (TextView) findViewById(R.id.header_title);//找到头部的那个标题的对象
		titleTv.setText(getResources().getString(R.string.addplace));//设置标题名称
		//返回按钮的监听时间
		findViewById(R.id.header_menu_or_return).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		mGridView 	= (GridView)findViewById(R.id.add_list_image_GridView);
		titleEt 	= (EditText)findViewById(R.id.add_place_title_edit);
		addressEt 	= (EditText)findViewById(R.id.add_place_location_edit);
		telephoneEt = (EditText)findViewById(R.id.add_place_phone);
		addBtn 		= (TextView)findViewById(R.id.add_place_publish);
		containRG 	= (RadioGroup)findViewById(R.id.add_place_contain_persion);
		locationTv =  (TextView) findViewById(R.id.add_place_coordinate);//地理位置的TextView
		introduceEt = (EditText)findViewById(R.id.add_place_introduction);
		
		//地理位置的TextView的监听事件
		locationTv.setOnClickListener(listener);
		addBtn.setOnClickListener(this);
		// In edit mode the grid is set up later by initData, once the images are known.
		if (pid == 0) {
			setonGridViewItemImageView();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回键的点击事件
		case R.id.header_menu_or_return:
			finish();
			break;
		
		
		case R.id.add_place_publish://发布场所
			String title = titleEt.getText().toString().trim();//场所名称
			String address = addressEt.getText().toString().trim();//详细地址
			String telephone = telephoneEt.getText().toString().trim();//联系电话
			String intro = introduceEt.getText().toString().trim();//场所介绍
			
			// The checks run in order, and the first empty field shows its toast. The break then
			// leaves the outer switch, so nothing is sent.
			if("".equals(title)){
				Toast.makeText(this, "请输入场所名称!", Toast.LENGTH_SHORT).show();;
				break;
			}else if ("".equals(address)) {
				Toast.makeText(this, "请输入场所地址!", Toast.LENGTH_SHORT).show();;
				break;
			}else if (isLocation==false) {
				Toast.makeText(this, "请定位场所坐标!", Toast.LENGTH_SHORT).show();;
				break;
			} else if ("".equals(telephone)) {
				Toast.makeText(this, "请输入手机号码!", Toast.LENGTH_SHORT).show();;
				break;
			} else if ("".equals(intro)) {
				Toast.makeText(this, "请输入场所介绍!", Toast.LENGTH_SHORT).show();;
				break;
			}else if (picsrc[0] == null) {
				//当用户并没有挑选图片的时候，picsrc[0]的值为初始值,即为null
				Toast.makeText(this, "请添加场所图片!", Toast.LENGTH_SHORT).show();;
				break;
			}
			
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("sessionId", DGApplication.getInstance().getUserEntity().getSessionId()+"");
			// A new place takes spcid from the logged-in user, while an edit keeps the spcid of
			// the loaded place.
			if (entity == null) {
				ajaxParams.put("spcid", DGApplication.getInstance().getUserEntity().getSpcid()+"");
			} else {
				ajaxParams.put("spcid", entity.getSpcid()+"");
			}
			ajaxParams.put("plcname", "广场");
			
			ajaxParams.put("name", title);
			
			// 字符串拼接
			String pic = "";
			
			// String concatenation turns empty slots into the text "null". For example, {"a.jpg,",
			// "b.jpg,", null} gives "a.jpg,b.jpg,null". indexOf returns 12, and substring(0, 11)
			// leaves "a.jpg,b.jpg". If every slot is filled, no "null" appears and the trailing
			// comma is kept.
			for (int i = 0; i < picsrc.length; i++) {
				pic += picsrc[i];
			}
			
			// 去掉未使用的图片位(null)及其前面的逗号
			int indexOf = pic.indexOf("null");
			
			if (indexOf > 1) {
				pic = pic.substring(0, indexOf - 1);
			}
			
			ajaxParams.put("picsrc", pic);
			ajaxParams.put("province", "北京");
			ajaxParams.put("city", DGApplication.getInstance().getCity());
			ajaxParams.put("county", "海淀");
			ajaxParams.put("address", address);
			ajaxParams.put("phone", telephone);
			ajaxParams.put("intro", intro);
			ajaxParams.put("longitude", longitude+"");
			ajaxParams.put("latitude", latitude+"");
			
			
			// If no button is checked, the id matches no case and no capacity parameter is sent.
			int checkedRadioButtonId = containRG.getCheckedRadioButtonId();
			switch (checkedRadioButtonId) {
			case R.id.add_place_contain_persion_10:
				ajaxParams.put("capacity", "01-10");
				break;
			case R.id.add_place_contain_persion_20:
				ajaxParams.put("capacity", "11-20");
				break;
			case R.id.add_place_contain_persion_30:
				ajaxParams.put("capacity", "21-30");
				break;
				
			case R.id.add_place_contain_persion_50:
				ajaxParams.put("capacity", "31-50");
				break;
				
			case R.id.add_place_contain_persion_100:
				ajaxParams.put("capacity", "51-100");
				break;
				
			case R.id.add_place_contain_persion_infinite:
				ajaxParams.put("capacity",">100");
				break;
			}
			
			// This popup stays up until PublishPlacecallback dismisses it on success or failure.
			LoadDialog.getInstance().showPopupWindow(titleEt, this);
			
			// Add and modify take the same parameters, except that modify also carries pid.
			switch (pid) {
			case 0://添加场所
				mService.postNetwor(mService.getPlaceUrl("publishPlace"), ajaxParams, new PublishPlacecallback());
				break;
			default://修改场所
				ajaxParams.put("pid", pid+"");
				mService.postNetwor(mService.getPlaceUrl("modifyPlace"),
						ajaxParams, new PublishPlacecallback());
				break;
			}
			
			break;

		}

	}

	/**
	 * Handles the reply to both publish and modify. A failure shows a network toast, and a result
	 * code of 0 opens the success dialog with the id parsed from the reply.
	 */
	class PublishPlacecallback extends AjaxCallBack<String> {

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Toast.makeText(getApplicationContext(), "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
			LoadDialog.getInstance().dismiss();
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(String response) {
			LoadDialog.getInstance().dismiss();
			try {
				// parseJsonString sets resultCode on the shared ResultObject, so the code is read
				// after this call. A non-zero code closes the popup and shows nothing more.
				String placeId = ResultObject.getInstance().parseJsonString(response);
				if (ResultObject.getInstance().resultCode == 0) {
					showDialog(placeId);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	private Dialog mDialog;

	/**
	 * The message depends on pid. The button's handler is the only way out of the dialog, because
	 * it cannot be cancelled.
	 */
	private void showDialog(final String placeId) {
		mDialog = new Dialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_sso, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		if (pid == 0) {
			tv.setText("您的场所发布成功，请等待系统审核。");
		} else {
			tv.setText("您的场所修改成功，请等待系统审核。");
		}

		view.findViewById(R.id.sso_dialog).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						Intent intent = new Intent(AddPlaceActivity.this,PlaceDetailActivity.class);
						if (pid==0) {
							// A new place uses the id returned by the server, while an edit reuses
							// pid.
							intent.putExtra("placeId", Integer.parseInt(placeId));
						}else{
							intent.putExtra("placeId", pid);
						}
						startActivity(intent);
						// Finishing removes this form, so going back from the detail screen does
						// not return to it.
						finish();
					}
				});
		mDialog.setContentView(view);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * Handles the getPlace reply in edit mode. It copies the JSON fields into a new PlaceEntity
	 * and then calls initData to fill the form.
	 */
	class GetPlacecallback extends AjaxCallBack<String> {

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Toast.makeText(getApplicationContext(), "当前网络不可用,请检查您的网络设置",
					Toast.LENGTH_SHORT).show();
			if (loadDialog != null)
				loadDialog.dismiss();
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(String response) {
			try {
				JSONObject object = ResultObject.getInstance().parseJson(
						response);
				if (ResultObject.getInstance().resultCode == 0) {
					entity = new PlaceEntity();
					entity.setId(object.getInt("pid"));
					entity.setName(object.getString("name"));
					entity.setCapacity(object.getString("capacity"));
					entity.setUsernum(object.getInt("usernum"));
					entity.setAddress(object.getString("address"));
					entity.setLatitude(object.getDouble("latitude"));
					entity.setLongitude(object.getDouble("longitude"));
					

					// The picture paths are joined with commas and the trailing comma is dropped.
					// For example, ["/a.jpg","/b.jpg"] gives "/a.jpg,/b.jpg". An empty array
					// leaves picsrc unset, so initData treats the place as having no images.
					JSONArray jsonArray = object
							.getJSONArray("upPicturesGroup");
					String group = "";
					for (int j = 0; j < jsonArray.length(); j++) {
						group += jsonArray.getString(j) + ",";
					}
					if (group.length() > 0) {
						entity.setPicsrc(group.substring(0, group.length() - 1));
					}

					entity.setPhone(object.getString("phone"));
					entity.setIntro(object.getString("intro"));
					entity.setSpcid(object.getInt("spcid"));
					initData();
				} else {
					// On a non-zero result code the loader is closed and the form stays empty.
					if (loadDialog != null)
						loadDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
