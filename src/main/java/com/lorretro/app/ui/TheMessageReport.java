/*
 * Report screen for a message. The launching intent supplies the image path, a name, the endpoint
 * in "action", the target id in "actionid" and a parameter key in "pid", all read once in
 * onCreate. initView must run before initData because initData writes into the views it looks up.
 * Tapping start_jubao posts the entered text to the action endpoint, and Mycallback toasts the
 * server message and closes the screen when resultCode is 0.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class TheMessageReport extends Activity implements View.OnClickListener{

	private ImageView img_jubao;
	private TextView tv_name;
	private EditText jubao_text;
	private Button start_jubao;
	private ImageLoaderConfiguration configuration;
	   
	
	private String Imgurl="";
	private String textname="";
	private String action="";
	private String actionid="";
	private String pid="";
	private NetworkService ns;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.the_message_report);
		ns=NetworkService.getNetworkService(this);
		// The global ImageLoader is initialised here with the default configuration, before
		// initData calls displayImage.
		configuration = ImageLoaderConfiguration.createDefault(this);  
		ImageLoader.getInstance().init(configuration);
		Imgurl =  getIntent().getStringExtra("imgurl");
		textname=getIntent().getStringExtra("textname");
		action=getIntent().getStringExtra("action");
		actionid=getIntent().getStringExtra("actionid");
		pid=getIntent().getStringExtra("pid");
		initView();
		initData();
	}
	
	/*
	 * 初始化拿到的数据
	 */
	
	private void initData() {
		// Imgurl is a path appended to the fixed server base; if the extra is missing, string
		// concatenation appends the text "null".
		String path="https://api.example/boss-api"+Imgurl;
		ImageLoader.getInstance().displayImage(path, img_jubao, Constant.options);
		tv_name.setText(textname);
		
	}

	/*
	 * 初始化布局
	 */

	private void initView() {
		findViewById(R.id.header_menu_or_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((TextView)findViewById(R.id.header_title)).setText("留言举报");
		img_jubao=(ImageView) findViewById(R.id.img_jubao);
		tv_name=(TextView)findViewById(R.id.tv_name);
		jubao_text=(EditText) findViewById(R.id.jubao_text);
		start_jubao=(Button) findViewById(R.id.start_jubao);
		start_jubao.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.start_jubao:
			String content = jubao_text.getText().toString();
			String    sessionid =DGApplication.getInstance().getUserEntity().getSessionId();
			AjaxParams ajaxParams=new AjaxParams();
			ajaxParams.put("sessionId", sessionid);
			ajaxParams.put("pcid", actionid);
			ajaxParams.put("comment", content);
			ajaxParams.put(pid, actionid);
			Mycallback callback=new Mycallback();
			// Without a network service, the tap does nothing.
			if(ns!=null){
				ns.postNetwor(action, ajaxParams,callback);
			}
			break;

		default:
			break;
		}
		
	}
	
	/*
	 * 举报请求回调
	 */
	class Mycallback extends AjaxCallBack<String>{
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Toast.makeText(
					getApplicationContext(),
					strMsg,
					Toast.LENGTH_SHORT).show();
		}
		
		

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}



		@Override
		public void onSuccess(String t) {
			ResultObject.getInstance().parseJson(t);
			if (ResultObject.getInstance().resultCode ==0) {
				Toast.makeText(
						getApplicationContext(),
						ResultObject.getInstance().resultMsg,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
