/*
 * Shows the privacy statement and sends the user onward once they consent. onCreate wires the
 * consent button and at once posts to the privacy-statement endpoint, and MyAjaxCallBack puts the
 * response's data field into msg_text. On consent, the isUser flag kept by SharedPreferenceUtils
 * picks the route. A value of 0 opens HobbiesInterestsActivity. Any other value posts a
 * visitorlogin request, and its LoginCallBack saves the session and login flags, stores a
 * UserEntity on DGApplication and moves to SelectTypeActivity.
 */
package com.lorretro.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 描述:隐私声明界面
 *
 */
public class PrivacyStatement extends FragmentActivity {
    private Button bt_consent;
    private TextView msg_text;
    private String path;
    /**
     * Page name passed to onPageStart and onPageEnd; onCreate sets it to the class's simple name.
     */
    private String TGANAME="";
    private NetworkService ns;
    private SharedPreferenceUtils sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_statement);
        DGApplication.getInstance().addActivity(this);
        TGANAME = PrivacyStatement.class.getSimpleName();
        MobclickAgent.setDebugMode(true);
        // Automatic activity duration tracking is off, so page timing comes only from the
        // onPageStart and onPageEnd pair in onResume and onPause.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        sp = new SharedPreferenceUtils();
        // sp and ns must be assigned before the listener or the request below can use them.
        ns = NetworkService.getNetworkService(this);
        bt_consent=(Button)findViewById(R.id.bt_consent);
        msg_text=(TextView)findViewById(R.id.msg_text);
        bt_consent.setOnClickListener(new View.OnClickListener() {
            

            public void onClick(View v) {
                //判断是否是新用户
                int isUser = sp.getisUser(getApplicationContext());
                // 0 skips the login request entirely; any other stored value, such as 1 after an
                // earlier visitor login, goes through visitorlogin first.
                if (isUser == 0) {

                    Intent intent = new Intent(PrivacyStatement.this,
                            HobbiesInterestsActivity.class);
                    startActivity(intent);

                } else {
                    // A visitor login sends deviceType "0" with empty sessionid and spcid; the
                    // callback index 1 is the only value LoginCallBack acts on.
                    AjaxParams ajaxParam = new AjaxParams();
                    ajaxParam.put("deviceType", "0");
                    ajaxParam.put("sessionid", "");
                    ajaxParam.put("spcid", "");
                    LoginCallBack callback1 = new LoginCallBack(1);
                    ns.postNetwor(ns.getUrl("visitorlogin"), ajaxParam, callback1);
                }
            }
        });
        // The statement is requested without parameters as soon as the screen is built, and the
        // text arrives later through MyAjaxCallBack.
        path="https://api.service.example/boss-api/user//getprivacystatement";
        ns.postNetwor(path, new MyAjaxCallBack());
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
    
    /**
     * Fills msg_text with either the server's statement or a fixed fallback.
     */
    public class MyAjaxCallBack extends AjaxCallBack<String> {
        @Override
        public void onLoading(long count, long current) {
            super.onLoading(count, current);
        }

        @Override
        public void onFailure(Throwable t, String strMsg) {
            super.onFailure(t, strMsg);
            Toast.makeText(PrivacyStatement.this, strMsg, Toast.LENGTH_SHORT).show();
            LoadDialog.getInstance().dismiss();
            // On any request failure the view falls back to a built-in statement text, so the
            // screen still shows content.
            msg_text.setText("本软件是一款根据定位进行兴趣交友软件,可以通过坐标定位系统信息,邀请与你喜欢同样兴趣的好友一起娱乐,帮助用户根据爱好进行交友.为了更好的实现交友的目的,本软件会收集仅限于你的电话号码,手机通讯录、定位等交友所必需的个人信息,并会进行高强度加密,确保你的信息安全");

        }

        @Override
        public void onSuccess(String t) {
            LoadDialog.getInstance().dismiss();
            try {
                // Expects a JSON object with a string "data"; if parsing fails the stack trace is
                // printed and msg_text keeps its layout text.
                JSONObject jsonObject1= new JSONObject(t);
                String msg=jsonObject1.getString("data");
                msg_text.setText(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * index selects what a successful response does; only 1 triggers the login handling.
     */
    public class LoginCallBack extends AjaxCallBack<String> {
        private int index;

        public LoginCallBack(int index) {
            this.index = index;
        }

        @Override
        public void onLoading(long count, long current) {
            super.onLoading(count, current);
        }

        @Override
        public void onFailure(Throwable t, String strMsg) {
            super.onFailure(t, strMsg);
            Toast.makeText(getApplicationContext(), "当前网络不可用,请检查您的网络设置",
                    Toast.LENGTH_SHORT).show();
            LoadDialog.getInstance().dismiss();
        }

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            // parseJson returns the parsed object and also sets resultCode on the shared
            // ResultObject singleton, which is read on the next line so it belongs to this
            // response.
            JSONObject jsonObject=ResultObject.getInstance().parseJson(t);
            // A non-zero result code leaves the user on this screen with nothing changed.
            if(ResultObject.getInstance().resultCode==0){
            if (index == 1) {
                try {
                    DGApplication.getInstance().setMark(1);
                    // 用户登录标记
                    sp.setLandState(getApplicationContext(),1);
                    // 表示已登录过
                    sp.setisUser(getApplicationContext(),1);
                    LoadDialog.getInstance().dismiss();
                    // Any getString or getJSONObject call below throws JSONException when its key
                    // is absent, jumping past the UserEntity setup and navigation.
                    String session = jsonObject.getString("sessionid");
                    sp.setSessionid(getApplicationContext(),session);
                    JSONObject userjson = jsonObject
                            .getJSONObject("userInfo");

                    String nick = userjson.getString("nick");
                    String name = userjson.getString("name");
                    String picurl = userjson.getString("picsrc");
                    String phone= userjson.getString("phone");
                    String email= userjson.getString("email");    
                    UserEntity user = new UserEntity();
                    // picsrc fills both the picture and url fields, and crazymodelduration starts
                    // at "-1".
                    user.setCrazymodelduration("-1");
                    user.setSessionId(session);
                    user.setPhone(phone);
                    user.setEmail(email);
                    user.setNick(nick);
                    user.setPicsrc(picurl);
                    user.setUrl(picurl);
                    user.setName(name);

                    DGApplication.getInstance().setUser(user);
                    
                    Intent intent = new Intent(PrivacyStatement.this,
                            SelectTypeActivity.class);
                    startActivity(intent);
                    // finish removes this screen so Back from SelectTypeActivity does not return
                    // here.
                    finish();
                } catch (Exception e) {
                }
            }
          }
        }
    }


}
