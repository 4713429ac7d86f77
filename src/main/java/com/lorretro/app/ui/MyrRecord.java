/*
 * Lists the records the signed-in user has published. onCreate builds the list and an empty
 * adapter, then initData sends one request with the session id and pageNo 1. The GetMyBapcallback
 * turns the JSON array it receives into Bap objects, appends them to bapList and gives the list to
 * the adapter. A network failure shows a toast. Any exception during parsing is printed, and the
 * adapter keeps its earlier data.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.adapter.MyrRecordAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.Bap;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyrRecord extends Activity{

	private ListView jilu_list;
	private MyrRecordAdapter adapter; 
	private NetworkService mService; 
	private TextView header_title;
	/**
	 * Collects parsed records across responses; nothing here clears it, so every successful
	 * response adds to what is already there.
	 */
	private List<Bap> bapList = new ArrayList<Bap>();
	/**
	 * Stays 1, so only the first page is requested.
	 */
	private int pageNo = 1;
	private String TGANAME = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_record);
		
		DGApplication.getInstance().addActivity(this);
		TGANAME = MyrRecord.class.getSimpleName();
	     MobclickAgent.setDebugMode( true );
	     MobclickAgent.openActivityDurationTrack(false);
	     MobclickAgent.updateOnlineConfig( this );
	     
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
	
	private void initData() {
		mService = new NetworkService(this);
		AjaxParams ajaxParams = new AjaxParams();
		// Needs a signed-in user in DGApplication, since getUserEntity() is used without a check.
		ajaxParams.put("sessionId", DGApplication.getInstance().getUserEntity().getSessionId()+"");
		ajaxParams.put("pageNo", pageNo+"");
		mService.getNetwor("https://api.example/boss-api/place/getMyBap", ajaxParams,
									new GetMyBapcallback());
	}

	private void initView() {
		header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText("发布记录");
		jilu_list = (ListView) findViewById(R.id.jilu_list);
        // A zero cache color hint makes the hint transparent, so the list background shows through
        // while it scrolls.
        jilu_list.setFadingEdgeLength(0);
        jilu_list.setCacheColorHint(0);
        
        // Starts empty; the callback fills it through setData.
        adapter = new MyrRecordAdapter(this);
        jilu_list.setAdapter(adapter);
        
		findViewById(R.id.header_menu_or_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}

	class GetMyBapcallback extends AjaxCallBack<String>{
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Toast.makeText(getApplicationContext(), "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}
		
		public void onSuccess(String parseObject) {
			try {
				// resultCode is read from the same singleton right after parsing, so it must
				// follow the parse call.
				JSONArray jsonArray = ResultObject.getInstance().parseJsonArray(parseObject);
				if(ResultObject.getInstance().resultCode==0){
					// Every key is read with getInt, getString or getJSONArray, which throw on a
					// missing key. Records parsed before that stay in bapList, but setData is
					// skipped for that response.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						Bap bap = new Bap();
						bap.setUid(jsonObj.getInt("uid"));
						bap.setPhone(jsonObj.getString("phone"));
						bap.setStarttime(jsonObj.getString("starttime"));
						bap.setStatus(jsonObj.getInt("status"));
						bap.setStatusInfo(jsonObj.getString("statusInfo"));
						bap.setFee(jsonObj.getString("fee"));
						bap.setAddress(jsonObj.getString("address"));
						bap.setCapacity(jsonObj.getString("capacity"));
						bap.setCreatetime(jsonObj.getString("createtime"));
						bap.setDatatype(jsonObj.getInt("datatype"));
						bap.setEndtime(jsonObj.getString("endtime"));
						bap.setIntro(jsonObj.getString("intro"));
						bap.setName(jsonObj.getString("name"));
						bap.setPhone(jsonObj.getString("phone"));
						
						// Picture entries are copied in order into an array sized to the JSON
						// array.
						JSONArray jsonArray2 = jsonObj.getJSONArray("upPicturesGroup");
						String[] strings = new String[jsonArray2.length()];
						for (int j = 0; j < jsonArray2.length(); j++) {
							strings[j] = jsonArray2.getString(j);
						}
						bap.setUpPicturesGroup(strings);
						bap.setUserNum(jsonObj.getInt("userNum"));
						bap.setWebsite(jsonObj.getString("website"));
						bap.setPlcname(jsonObj.getString("plcname"));
						bap.setPid(jsonObj.getInt("pid"));
						bapList.add(bap);
					}
					// Checks the total in bapList, so the toast appears only when no record has
					// ever been loaded.
					if(bapList.size()==0){
						Toast.makeText(MyrRecord.this, "您还未发布过任何记录!", Toast.LENGTH_SHORT).show();
					}
					adapter.setData(bapList);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				// Parse errors are only printed; the user sees no message.
				e.printStackTrace();
			}
		}
	}
	
}
