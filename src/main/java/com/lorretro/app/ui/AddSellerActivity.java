/*
 * Shows a form for publishing a new seller or modifying an existing one, chosen by the intent
 * extra "bid". In edit mode onCreate requests the stored record, GetBizcallback builds a
 * SellerEntity from it, and initData copies that into the fields and loads its pictures. In add
 * mode initWidget sets up the empty image grid. The publish button runs onClick, which validates
 * the inputs and posts them to publishBiz or modifyBiz; PublishBizcallback then opens a blocking
 * dialog that leads to SellerDetailActivity. The state these steps share is bid, entity, and the
 * picsrc, latitude, longitude and isLocation fields inherited from BaseAddActivity.
 */
package com.lorretro.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.SellerEntity;
import com.lorretro.app.dialog.ActivityLoadDialog;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.utils.ImageTools;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddSellerActivity extends BaseAddActivity implements View.OnClickListener{

	private ActivityLoadDialog loadDialog;
	private Dialog mDialog;
	
	private EditText nameEt = null; 
	private EditText addressEt = null;
	private EditText phoneAreaNumEt = null;
	private EditText phoneNumEt = null;
	private EditText webAddressEt = null;
	private EditText introduceEt = null;
	private TextView addSellerTv = null;
	
	/**
	 * Zero means add mode, and any other value is the id of the seller being edited; it decides
	 * the fetch in onCreate, the grid setup in initWidget, the endpoint in onClick and the dialog
	 * text and extra in showDialog.
	 */
	private int bid = 0;
	/**
	 * Set only by a successful GetBizcallback, so it stays null in add mode, and onClick then
	 * sends the user's own spcid instead of the entity's.
	 */
	private SellerEntity entity;
	
	//友盟
	private String TGANAME = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_seller);
		DGApplication.getInstance().addActivity(this);
		loadDialog = new ActivityLoadDialog(AddSellerActivity.this);
		
		//友盟
		TGANAME = AddSellerActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		
		type = 3;
		// The launching intent must carry an extras bundle; when "bid" is absent from it the
		// screen opens in add mode.
		bid = getIntent().getExtras().getInt("bid", 0);
		
		// Must run before the fetch below, because initWidget is where mService is created.
		initWidget();
		
		if (bid != 0) {
			// Dismissed on a failed request, on a nonzero result code, or at the end of initData.
			loadDialog.show();
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("sessionId", DGApplication.getInstance().getUserEntity().getSessionId() + "");
			ajaxParams.put("bid", bid + "");
			ajaxParams.put("latitude", DGApplication.getInstance().latitude+"");
			ajaxParams.put("longitude", DGApplication.getInstance().longitude+"");
			mService.getNetwor("https://api.example/boss-api/biz/getBiz", ajaxParams, new GetBizcallback());
		}
	}
	
	/**
	 * 友盟
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart(TGANAME);	// 统计页面
	    MobclickAgent.onResume(this);			// 统计时长
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(TGANAME);		// 保证 onPageEnd 在onPause 之前调用
	    MobclickAgent.onPause(this);
	}
	
	/**
	 * Fills the form from entity and relabels the button as modify. It sets isLocation to true so
	 * the location check in onClick passes without relocating, then requests each stored picture.
	 */
	private void initData() {
		
		nameEt.setText(entity.getName());
		addressEt.setText(entity.getAddress());
		phoneNumEt.setText(entity.getPhone());
		webAddressEt.setText(entity.getWebsite());
		introduceEt.setText(entity.getIntro());
		
		addSellerTv.setText("修改");
		
		latitude = entity.getLatitude();
		longitude = entity.getLongitude();
		
		locationTv.setText("重新定位   " + latitude + "," + longitude);
		isLocation = true;
		
		// For example, "a.jpg,b.jpg" gives picsrc[0]="a.jpg," and picsrc[1]="b.jpg,", and getImage
		// is called with flag 0 and then with flag 1 for the last picture; the trailing commas let
		// onClick rebuild the list by plain concatenation.
		String[] str = entity.getPicsrc() == null ? new String[0] : entity.getPicsrc().split(",");
		
		for (int i = 0; i < str.length; i++) {
			// Each picture has its own catch, so a failure on one still lets the later ones be
			// requested.
			try {
				picsrc[i] = str[i] + ",";
				if (i == (str.length - 1)) {
					ImageTools.getImage(handler, "https://api.example/boss-api" + str[i], 1);
				}else {
					ImageTools.getImage(handler, "https://api.example/boss-api" + str[i], 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			SystemClock.sleep(500);
		}
		
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
		
		// With no stored pictures nothing else sets up the grid, since initWidget skipped it in
		// edit mode.
		if (str.length == 0) {
			setonGridViewItemImageView();
		}
	}

	class GetBizcallback extends AjaxCallBack<String> {  
	  
	    @Override  
	    public void onFailure(Throwable t, String strMsg) {  
	        super.onFailure(t, strMsg);  
	        Toast.makeText(getApplicationContext(), "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
	        if (loadDialog != null) {
				loadDialog.dismiss();
			}
	    }  
	    @Override  
	    public void onLoading(long count, long current) {  
	          
	        super.onLoading(count, current);  
	    }  
	    @Override  
	    public void onSuccess(String response) {  
	          
	        try {
				JSONObject json = ResultObject.getInstance().parseJson(response);
				// resultCode is read from the shared ResultObject after parseJson has handled this
				// response.
				if (ResultObject.getInstance().resultCode == 0) {
					
					entity = new SellerEntity();
					entity.setName(json.getString("name"));
					entity.setAddress(json.getString("address"));
					entity.setLatitude(json.getDouble("latitude"));
					entity.setLongitude(json.getDouble("longitude"));
					JSONArray array = json.getJSONArray("upPicturesGroup");
					// Joins upPicturesGroup with commas and drops the last comma, so ["x","y"]
					// becomes "x,y,", then "x,y"; an empty array leaves picsrc null, which
					// initData treats as no pictures.
					String str = "";
					for (int i = 0; i < array.length(); i ++) {
						str += array.getString(i) + ",";
					}
					if (str.length() > 0) {
						entity.setPicsrc(str.substring(0, str.length() - 1));
					}
					entity.setPhone(json.getString("phone"));
					entity.setIntro(json.getString("intro"));
					entity.setWebsite(json.getString("website"));
					entity.setSpcid(json.getInt("spcid"));
					
					initData();
				}else {
					if (loadDialog != null) {
						loadDialog.dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }  
	} 
	
	private void initWidget() {
		
		mService = new NetworkService(AddSellerActivity.this);
		
		// 头部
		titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(getResources().getString(R.string.addseller));
		findViewById(R.id.header_menu_or_return)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		mGridView = (GridView)findViewById(R.id.add_list_image_GridView);
		
		nameEt = (EditText) findViewById(R.id.add_seller_title_edit); 
		addressEt = (EditText)findViewById(R.id.add_seller_location_edit);
		phoneAreaNumEt = (EditText)findViewById(R.id.add_seller_phone_area_edit);
		phoneNumEt = (EditText)findViewById(R.id.add_seller_phone_edit);
		webAddressEt = (EditText)findViewById(R.id.add_seller_website_edit);
		introduceEt = (EditText)findViewById(R.id.add_seller_description_edit);
		locationTv = (TextView)findViewById(R.id.add_seller_coordinate);
		locationTv.setOnClickListener(listener);
		
		addSellerTv = (TextView)findViewById(R.id.add_seller_publish);
		addSellerTv.setOnClickListener(this);
		
		// In edit mode grid setup waits for initData, after the record has arrived.
		if (bid == 0) {
			setonGridViewItemImageView();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.header_menu_or_return:
			finish();
			break;
		case R.id.add_seller_publish:

			String name = nameEt.getText().toString().trim();
			String address = addressEt.getText().toString().trim();
			String phoneAreaNum = phoneAreaNumEt.getText().toString().trim();
			String phoneNum = phoneNumEt.getText().toString().trim();
			String webAddress = webAddressEt.getText().toString().trim();
			String introduce = introduceEt.getText().toString().trim();
			
			if ("".equals(name)) {
				Toast.makeText(this, "请输入商家名称!", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(address)) {
				Toast.makeText(this, "请输入商家地址!", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(phoneNum)) {
				Toast.makeText(this, "请输入电话号码!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isLocation) {
				Toast.makeText(this, "请定位商家坐标!", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(introduce)) {
				Toast.makeText(this, "请输入商家介绍!", Toast.LENGTH_SHORT).show();
				return;
			}
			// At least the first picture slot must be filled.
			if (picsrc[0] == null) {
				Toast.makeText(this, "请添加商家图片!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("sessionId", DGApplication.getInstance().getUserEntity().getSessionId() + "");
			if (entity == null) {
				ajaxParams.put("spcid", DGApplication.getInstance().getUserEntity().getSpcid() + "");
			}else {
				ajaxParams.put("spcid", entity.getSpcid() + "");
			}
			ajaxParams.put("name", name);
			// Filled slots each end in a comma and empty slots append "null". For ["a,","b,",null]
			// the text is "a,b,null", indexOf gives 4, and cutting at 3 yields "a,b". When no slot
			// is empty the trailing comma is kept.
			String pszImgKey = "";
			for (int i = 0; i < picsrc.length; i++) {
				pszImgKey += picsrc[i];
			}
			int index = pszImgKey.indexOf("null");
			
			if (index >1) {
				pszImgKey = pszImgKey.substring(0, index - 1);
			}
			ajaxParams.put("picsrc", pszImgKey);
			ajaxParams.put("province", "北京");
			ajaxParams.put("city", DGApplication.getInstance().getCity());
			ajaxParams.put("county", "海淀");
			ajaxParams.put("address", address);
			// An area code is joined with a hyphen, so "010" and "1234" send "010-1234"; without
			// one only the number is sent.
			ajaxParams.put("phone", ("".equals(phoneAreaNum) ? "" : phoneAreaNum + "-") + phoneNum);
			ajaxParams.put("longitude", longitude + "");
			ajaxParams.put("latitude", latitude + "");
			if ("http://".equals(webAddress.trim())) {
				ajaxParams.put("website", "http://www.shop.example");
			}else {
				ajaxParams.put("website", webAddress);
			}
			
			ajaxParams.put("intro", introduce);
			
			// This popup is dismissed by PublishBizcallback on both success and failure.
			LoadDialog.getInstance().showPopupWindow(nameEt, AddSellerActivity.this);
			
			// Both endpoints get the same parameters and callback; modifyBiz additionally receives
			// bid.
			switch (bid) {
			case 0:
				mService.postNetwor(mService.getSellerUrl("publishBiz"), ajaxParams, new PublishBizcallback());
				break;

			default:
				ajaxParams.put("bid", bid + "");
				mService.postNetwor(mService.getSellerUrl("modifyBiz"), ajaxParams, new PublishBizcallback());
				break;
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Dismisses the popup before parsing. Only resultCode 0 opens the dialog, passing the string
	 * from parseJsonString, which add mode treats as the new seller id.
	 */
	class PublishBizcallback extends AjaxCallBack<String> {  
    	  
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
				String sellerId = ResultObject.getInstance().parseJsonString(response);
				if (ResultObject.getInstance().resultCode == 0) {
					
					showDialog(sellerId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }  
    }; 
    
    /**
     * The dialog is not cancelable, so the user has to tap its button, which opens the detail
     * screen and finishes this one. In add mode id must parse as an int; in edit mode id is
     * ignored and bid is used instead.
     */
    private void showDialog(final String id) {
		
		mDialog = new Dialog(AddSellerActivity.this);
		LayoutInflater inflater = LayoutInflater.from(AddSellerActivity.this);
		View view = inflater.inflate(R.layout.dialog_sso,null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		if (bid == 0) {
			tv.setText("您的商家发布成功，请等待系统审核。");
		}else {
			tv.setText("您的商家修改成功，请等待系统审核。");
		}
		view.findViewById(R.id.sso_dialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Intent intent = new Intent(AddSellerActivity.this, SellerDetailActivity.class);
				if (bid == 0) {
					intent.putExtra("sellerId", Integer.parseInt(id));
				}else {
					intent.putExtra("sellerId", bid);
				}
				startActivity(intent);
				finish();
			}
		});
		mDialog.setContentView(view);
		mDialog.setCancelable(false);
		mDialog.show();
	}
	
}
