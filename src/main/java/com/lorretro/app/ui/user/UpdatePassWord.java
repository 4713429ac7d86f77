/*
 * Lets a signed-in user change their password: three fields are checked locally, then the old and
 * new passwords are posted with the session id to the "updatepasswd" endpoint. A loading dialog
 * stays up while the request runs and is dismissed by MyCallBack on either outcome. On a zero
 * result code the new password is saved in shared preferences and the screen closes. Unlike the
 * other pages it extends Activity directly and does no MobclickAgent tracking.
 */
package com.lorretro.app.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.dialog.ActivityLoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UpdatePassWord extends Activity implements View.OnClickListener {
	private EditText  et_yuan_pwd;// 旧密码
	private EditText  et_new_pwd;// 新密码
	private EditText  et_findback_pwd2;// 重复输入新密码
	private NetworkService Mservice;// 网络请求
	/**
	 * Created on each submit that passes validation and read by MyCallBack to dismiss it; null
	 * until then.
	 */
	ActivityLoadDialog dg=null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
		DGApplication.getInstance().addActivity(this);
		intiView();
		Mservice = NetworkService.getNetworkService(this);
	}

	private void intiView() {
		findViewById(R.id.header_menu_or_return).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						finish();
					}
				});
		
		et_yuan_pwd = (EditText) findViewById(R.id.et_yuan_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_findback_pwd2 = (EditText) findViewById(R.id.et_findback_pwd2);
		findViewById(R.id.bt_findback_first).setOnClickListener(this);

	}

	

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_findback_first:
			String yuan_pwd = et_yuan_pwd.getText().toString();
			String new_pwd = et_new_pwd.getText().toString();
			String new_pwd2 = et_findback_pwd2.getText().toString();
			// Checks run in field order and stop at the first failure, showing only that field's
			// hint; for example an old password "abc" has length 3, so pwd_null appears and the
			// new-password fields are not checked.
			if("".equals(yuan_pwd)||yuan_pwd.length()<4){				
				findViewById(R.id.pwd_null).setVisibility(View.VISIBLE);
				return;
			}else if("".equals(new_pwd)||new_pwd.length()<4){
				findViewById(R.id.pwd_null_to).setVisibility(View.VISIBLE);
				return;
			}else if("".equals(new_pwd2)||new_pwd2.length()<4){
				findViewById(R.id.pwd_null_thee).setVisibility(View.VISIBLE);
				return;
			}else if(!new_pwd.equals(new_pwd2)){
				Toast.makeText(UpdatePassWord.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			dg=new ActivityLoadDialog(this);
			dg.show();
			// Hints are hidden only after a passing submit, so a hint from an earlier failed try
			// stays visible while the user corrects the input.
			findViewById(R.id.pwd_null).setVisibility(View.GONE);
			findViewById(R.id.pwd_null_to).setVisibility(View.GONE);
			findViewById(R.id.pwd_null_thee).setVisibility(View.GONE);
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("sessionid", DGApplication.getInstance().getUserEntity().getSessionId());
			ajaxParams.put("oldpasswd", yuan_pwd);
			// At this point new_pwd2 equals new_pwd, so the value sent matches both fields.
			ajaxParams.put("newpasswd", new_pwd2);
			MyCallBack callback = new MyCallBack();
			Mservice.postNetwor(Mservice.getUrl("updatepasswd"), ajaxParams,
					callback);
			break;
		}
	}

	// 请求
	public class MyCallBack extends AjaxCallBack<String> {
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			if(dg!=null){
				dg.dismiss();
			}
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(String t) {
			if(dg!=null){
				dg.dismiss();
			}
			// parseJsonArray fills the shared ResultObject, whose resultCode is read next; a
			// non-zero code leaves the screen open without a message.
			ResultObject.getInstance().parseJsonArray(t);
			if (ResultObject.getInstance().resultCode == 0) {
				Toast.makeText(UpdatePassWord.this, "密码修改成功", Toast.LENGTH_SHORT).show();
				// --------------------------记住新密码
				String new_pwd2 = et_findback_pwd2.getText().toString();
				SharedPreferenceUtils sp = new SharedPreferenceUtils();
				sp.setMyPassword(getApplicationContext(),new_pwd2);
				// --------------------------记住新密码 end		
				finish();
			}
		}
	}

}
