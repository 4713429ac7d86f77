/*
 * Lists the system notices stored in MessageTextDb and lets the user delete them all after a
 * confirmation. onCreate opens the database, registers with DGApplication, sets up analytics and
 * calls init. init wires the header, the back button and the delete icon, then loads db.findNotice
 * into a NoticeAdapter. The confirm dialog clears the in-memory list, notifies the adapter and
 * deletes the notices from the database.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.adapter.NoticeAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.Notice;
import com.lorretro.app.chatuidemo.db.MessageTextDb;
import com.lorretro.app.httpmanager.ResultObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 系统消息
 */
public class SystemMsgActivity extends Activity {

	// 数据适配器
	private ListView noticeList = null;
	private NoticeAdapter noticeAdapter = null;
	// X-邀请信息
	private List<Notice> inviteNotices = new ArrayList<Notice>();

	private ImageView header_menu_or_return;

	private TextView header_title;
	private MessageTextDb db;
	private String TGANAME="";
	/**
	 * Confirm dialog currently shown; set to null after either button so a later dialog() call
	 * builds a fresh one.
	 */
	AlertDialog dg=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_msg);
		db = MessageTextDb.getMessageTextDb(SystemMsgActivity.this);
		DGApplication.getInstance().addActivity(this);
		TGANAME=SystemMsgActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		init();
	}
	
	/*-------------------------友盟统计------------------------------*/
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME);
		MobclickAgent.onResume(this);
	}

	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Notice invite = (Notice) view.getTag();
			invite.getType().intValue();
		}
	};

	private void init() {
		findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog();
			}
		});
		// 头部
		header_title = (TextView) this.findViewById(R.id.header_title);
		header_title.setText("系统消息");

		header_menu_or_return = (ImageView) this
				.findViewById(R.id.header_menu_or_return);
	
		header_menu_or_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// 从数据库获取所有信息
		inviteNotices = db.findNotice();
		noticeAdapter = new NoticeAdapter(this, inviteNotices);
		noticeAdapter.setListener(mListener);
		noticeList = (ListView) findViewById(R.id.my_notice_list);
		noticeList.setAdapter(noticeAdapter);
	}
	 /**
	  * Confirm clears the list and refreshes the adapter before deleting from the database, so the
	  * screen empties at once. Cancel only dismisses the dialog.
	  */
	 protected void dialog() {  
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	        builder.setMessage("确认删除所有消息吗？");  
	        builder.setTitle("提示");  
	        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
	             
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {  
	            	 inviteNotices.clear();
	            	 noticeAdapter.notifyDataSetChanged();
	            	 db.deleteNotice();
	            	if(dg!=null){
	            		dg.dismiss();
	            		dg=null;
	            	}
	            }  
	        });  
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	             
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {  
	            	if(dg!=null){
	            		dg.dismiss();
	            		dg=null;
	            	}
	            }  
	        });   
	        dg=builder.create();
	        dg.show();  
	    }  

	/**
	 * Keeps the name given to its constructor; onSuccess parses the reply into the ResultObject
	 * singleton and reads its resultCode.
	 */
	private class CancelattentionCallback extends AjaxCallBack<String> {
		private String name = "";

		public CancelattentionCallback(String name) {
			this.name = name;
		}

		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		public void onSuccess(String t) {
			super.onSuccess(t);
			ResultObject.getInstance().parseJson(t);
			int success = ResultObject.getInstance().resultCode;
		}
	}

	
	
	
	/**
	 * Switches on resultCode, not requestCode: a result of 1 from any launched screen calls
	 * refresh, and anything else is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1:
			refresh();
			break;
		default:
			break;
		}
	}
	
	private void refresh() {
	}
	
	
}
