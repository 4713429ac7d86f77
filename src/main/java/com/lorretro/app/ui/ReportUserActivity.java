/*
 * Lets the user report another user by writing a complaint and sending it, with the session id and
 * the reported name, to the report endpoint. onCreate reads the name extra, then runs initView
 * before initData, because the adapter is built with the quanxuan checkbox and bound to the
 * list_jubao view that initView finds. The select-all checkbox sets the checked flag on every
 * ReportUserEntity row at once. The activity handles clicks on both the send button and that
 * checkbox. MyCallback closes the loading dialog, reads the shared ResultObject code and closes
 * the screen only when it is 0.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.adapter.ReportUserAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.ReportUserEntity;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ReportUserActivity extends Activity implements View.OnClickListener{
    private EditText jubao_text;
    private ListView list_jubao;
    private Button start_jubao;
    private CheckBox quanxuan;
    private List<ReportUserEntity> data;
    private ReportUserAdapter adapter;
    private String name="";
    private TextView header_title;
    private String TGANAME="";
    private NetworkService mservice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_user);
        DGApplication.getInstance().addActivity(this);
        // Null when the starting intent carries no "name" extra; the value is sent unchanged as
        // the "name" parameter.
        name = getIntent().getStringExtra("name");
        TGANAME = ReportUserActivity.class.getSimpleName();
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        
        mservice = NetworkService.getNetworkService(this);
        //初始化布局
        initView();
        //添加数据
        initData();
        
    }
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart(TGANAME);
        MobclickAgent.onResume(this);
    }
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd(TGANAME);
        MobclickAgent.onPause(this);
    }

    private void initData() {
        data=new ArrayList<ReportUserEntity>();
        // The list holds one fixed row, so select-all toggles that single entry.
        data.add(new ReportUserEntity(0, "聊天内容聊天内容聊天内容", false,""));
        
        // The adapter also receives the select-all checkbox, which must already be found by
        // initView.
        adapter=new ReportUserAdapter(data,this,quanxuan);
        list_jubao.setAdapter(adapter); 
        
    }
    /**
     *
     * 描述:初始化布局
     *
     */
    private void initView() {
        quanxuan = (CheckBox) findViewById(R.id.cb_quanxuan);
        quanxuan.setOnClickListener(this);
        jubao_text=(EditText)findViewById(R.id.jubao_text);
        list_jubao=(ListView)findViewById(R.id.list_jubao);
        start_jubao=(Button)findViewById(R.id.start_jubao);
        start_jubao.setOnClickListener(this);
        header_title=(TextView)findViewById(R.id.header_title);
        header_title.setText("举报用户");
        findViewById(R.id.header_menu_or_return).setOnClickListener(new View.OnClickListener() {    
            public void onClick(View v) {
                finish();
            }
        });
        
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_jubao){
            // Trimming makes whitespace-only input count as empty, e.g. "   " becomes "" and only
            // the toast appears.
            String jubao_content=jubao_text.getText().toString().trim();
            if ("".equals(jubao_content)) {
                Toast.makeText(this, "举报内容不能为空", Toast.LENGTH_SHORT).show();
            }else{
                AjaxParams apcParams = new AjaxParams();
                // Needs a UserEntity already stored on DGApplication; otherwise getSessionId is
                // called on null and throws NullPointerException.
                apcParams.put("sessionid", DGApplication.getInstance().getUserEntity().getSessionId());
                apcParams.put("name", name);
                apcParams.put("content", jubao_content);
                MyCallback mycallback=new MyCallback();
                // The loading dialog is anchored to the input field and is dismissed in both the
                // success and failure callbacks.
                LoadDialog.getInstance().showPopupWindow(jubao_text,this);
                mservice.postNetwor("https://api.service.example/boss-api/user/report", apcParams,mycallback );
            }
        }else if (v.getId() == R.id.cb_quanxuan) {
            //获取布尔值
            boolean ischecked=quanxuan.isChecked();
            // The checkbox's new state is copied onto every row, e.g. checking it sets every flag
            // to true.
            if(ischecked){
                //为true把全部选中
                for(int i=0;i<data.size();i++){
                    data.get(i).setIschex(true);
                }
            }else{
                for(int i=0;i<data.size();i++){
                    data.get(i).setIschex(false);
                }
            }
            // Redraws the list so each row reflects its updated flag.
            adapter.notifyDataSetChanged();
        }
    }
    
    private class MyCallback extends AjaxCallBack<String>{
        @Override
        public void onFailure(Throwable t, String strMsg) {
            super.onFailure(t, strMsg);
            LoadDialog.getInstance().dismiss();
            // This path parses no response, so the toast shows whatever message the shared
            // ResultObject last held.
            Toast.makeText(getApplicationContext(),
                    ResultObject.getInstance().resultMsg, Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onLoading(long count, long current) {
            super.onLoading(count, current);
        }
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            LoadDialog.getInstance().dismiss();
            // Parsing updates the shared ResultObject singleton, and resultCode is read right
            // after so it reflects this reply.
            ResultObject.getInstance().parseJson(t);
            int resultcode = ResultObject.getInstance().resultCode;
            // Code 0 confirms the report and closes the screen; any other code keeps the text so
            // the user can send again.
            if (resultcode == 0) {
                Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
                finish();
            }else{
                Toast.makeText(getApplicationContext(), "举报失败", Toast.LENGTH_SHORT).show();
            }
        }
        
    }
    
    
}
