/*
 * Registers a new account by phone: getCaptcha requests a code with type 1, and register sends the
 * number, code, account name, password and stored sessionid to registerviaphone. The sessionid
 * saved from the code response is what register later reads back, so the code request is expected
 * to come first. On success the returned user info becomes the application's UserEntity, the
 * credentials go to shared preferences, and HobbiesInterestsActivity opens. A handler and a
 * self-reposting runnable count the code button down from 60, and onDestroy cancels them. Umeng
 * page tracking brackets onResume and onPause.
 */
package com.lorretro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.BaseTitleActivity;
import com.lorretro.app.ui.HobbiesInterestsActivity;
import com.lorretro.app.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：手机用户注册
 */
public class MobileRegisterActivity extends BaseTitleActivity implements View.OnClickListener {


    private Button bt_get_qert;
    private Button bt_register_bymobile;
    private EditText et_mobile_input, et_qert_input, et_pwd_input;
    // 定义全局变量注册使用的值
    private String mPwd;

    /**
     * Agreement checkbox; register refuses to submit unless it is checked.
     */
    private CheckBox cb_register_aci;

    // 倒计时的数字
    private int delaytime = 60;
    private String TGANAME = "";
    /**
     * Validation alert labels; register turns on only the one for the first failing check and
     * hides all four only when every check passes.
     */
    private TextView tv_mobile_alert, tv_user_alert, tv_pwd_alert,
            tv_code_alert;
    /**
     * Account name field; its trimmed text is sent as the name parameter.
     */
    private EditText et_daidaihao_input;

    private NetworkService mService;


    // 用户信息保存
    SharedPreferenceUtils utils = new SharedPreferenceUtils();

    /**
     * Set by register and read again by RegisterCallBack to store as the last login name;
     * getCaptcha uses its own local copy instead.
     */
    private String mPhoneNumberStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_mobile);
        DGApplication.getInstance().addActivity(this);

        TGANAME = MobileRegisterActivity.class.getSimpleName();
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);

        initView();
        // titleTv, addIv and msgCountTv are inherited from BaseTitleActivity and are touched only
        // after this call.
        initTitleWidget(this);
        mService = new NetworkService(this);
        /* * 设置Title */
        titleTv.setText(getResources().getString(R.string.register_phone));

        addIv.setVisibility(View.GONE);
        msgCountTv.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        /** 友盟数据分析统计页面 */
        MobclickAgent.onPageStart(TGANAME);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        /** 友盟数据分析统计页面 */
        MobclickAgent.onPageEnd(TGANAME);
        MobclickAgent.onPause(this);

    }

    private void initView() {
        bt_get_qert = (Button) findViewById(R.id.bt_get_qert);
        bt_register_bymobile = (Button) findViewById(R.id.bt_register_bymobile);
        et_mobile_input = (EditText) findViewById(R.id.et_mobile_input);
        et_qert_input = (EditText) findViewById(R.id.et_qert_input);
        et_pwd_input = (EditText) findViewById(R.id.et_pwd_input);
        et_daidaihao_input = (EditText) findViewById(R.id.et_daidaihao_input);
        bt_get_qert.setOnClickListener(this);
        bt_register_bymobile.setOnClickListener(this);
        cb_register_aci = (CheckBox) findViewById(R.id.cb_register_aci);

        tv_mobile_alert = (TextView) findViewById(R.id.tv_mobile_alert);
        tv_user_alert = (TextView) findViewById(R.id.tv_user_alert);
        tv_pwd_alert = (TextView) findViewById(R.id.tv_pwd_alert);
        tv_code_alert = (TextView) findViewById(R.id.tv_code_alert);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_get_qert:// 获取验证码
                getCaptcha();
                break;
            case R.id.header_menu_or_return:// 返回
                finish();
                break;
            case R.id.bt_register_bymobile:// 注册
                register();
                break;
            default:
                break;
        }
    }


    /**
     * 手机号注册
     */
    private void register() {
        // Returns silently when Tools.hasInternet is false, with no alert or toast shown.
        if (!checkInternet()) {
            return;
        }
        String code = et_qert_input.getText().toString().trim();
        mPhoneNumberStr = et_mobile_input.getText().toString().trim();
        mPwd = et_pwd_input.getText().toString().trim();
        String daidai = et_daidaihao_input.getText().toString().trim();

        // Checks run in a fixed order and stop at the first failure, so one tap turns on at most
        // one alert; for example a valid number with a one-character password shows only
        // tv_pwd_alert. Alerts turned on by earlier taps stay visible until every check passes.
        if (TextUtils.isEmpty(mPhoneNumberStr)) {// 号码不能为空
            tv_mobile_alert.setVisibility(View.VISIBLE);
            return;
        } else if (!Tools.isMobileNO(mPhoneNumberStr)) {// 判断号码格式
            tv_mobile_alert.setVisibility(View.VISIBLE);
            return;
        } else if (mPwd.length() > 16 || mPwd.length() < 2) {
            tv_pwd_alert.setVisibility(View.VISIBLE);
            return;
        } else if (TextUtils.isEmpty(mPwd) || !Tools.isPwd(mPwd)) {
            tv_pwd_alert.setVisibility(View.VISIBLE);
            return;
        } else if (TextUtils.isEmpty(code)) {
            tv_code_alert.setVisibility(View.VISIBLE);
            return;
        } else if (daidai.length() > 30 || daidai.length() < 2) {
            tv_user_alert.setVisibility(View.VISIBLE);
            return;
        } else if (TextUtils.isEmpty(daidai) || !Tools.isAccount(daidai)) {
            tv_user_alert.setVisibility(View.VISIBLE);
            return;
        } else if (!cb_register_aci.isChecked()) {
            showLongToast("必须同意免责申明");
            return;
        } else {
            tv_mobile_alert.setVisibility(View.INVISIBLE);
            tv_code_alert.setVisibility(View.INVISIBLE);
            tv_pwd_alert.setVisibility(View.INVISIBLE);
            tv_user_alert.setVisibility(View.INVISIBLE);

            // Unlike getCaptcha, sessionid is always put here, even when the stored value is
            // empty.
            String sessionid = utils.getSessionID(this);
            AjaxParams map = new AjaxParams();
            // 获取验证码返回的sessionid。
            map.put("sessionid", sessionid);
            map.put("phone", mPhoneNumberStr);// 手机注册号
            map.put("authcode", code);// 验证码
            map.put("name", daidai);// 登录名
            map.put("passwd", mPwd);// 密码
            map.put("deviceType", "0");// 设备类型
            map.put("clienttype", "2");// 客户端类型 1是hr 2 手机
            RegisterCallBack callback = new RegisterCallBack();
            LoadDialog.getInstance().showPopupWindow(et_qert_input, this);
            mService.postNetwor(mService.getUrl("registerviaphone"), map,
                    callback);

        }
    }

    /**
     * 将判断网络集成一个方法
     */
    public boolean checkInternet() {
        return Tools.hasInternet(this);
    }

    /**
     * 获取验证码
     */
    private void getCaptcha() {
        if (!checkInternet()) {
            return;
        }
        // Reads the number untrimmed into a local variable, separate from the field that register
        // sets.
        String mPhoneNumberStr = et_mobile_input.getText().toString();
        if (TextUtils.isEmpty(mPhoneNumberStr)) {// mobile为输入手机号码控件
            tv_mobile_alert.setVisibility(View.VISIBLE);
            return;
        } else if (!Tools.isMobileNO(mPhoneNumberStr)) {
            tv_mobile_alert.setVisibility(View.VISIBLE);
            return;
        } else {
            tv_mobile_alert.setVisibility(View.INVISIBLE);
            AjaxParams map = new AjaxParams();
            String sessionID = utils.getSessionID(MobileRegisterActivity.this);
            // The session id comes from the stored value first, then from the logged-in
            // UserEntity, and is left out when neither has one.
            if (!"".equals(sessionID)) {
                map.put("sessionid", sessionID);
            } else {// 如果存取的sessionid为空 取应用全局中的
                if (DGApplication.getInstance().getUserEntity() == null || "".equals(DGApplication.getInstance().getUserEntity().getSessionId())) {
                } else {
                    map.put("sessionid", DGApplication.getInstance().getUserEntity().getSessionId());
                }
            }
            map.put("phone", mPhoneNumberStr);
            map.put("type", "1");// 注册类型 1、注册 2、修改密码
            AuthCodeCallBack callback = new AuthCodeCallBack();
            LoadDialog.getInstance().showPopupWindow(et_mobile_input, this);
            mService.postNetwor(mService.getUrl("getphoneauthcode"), map, callback);
            // The countdown begins and the button is disabled before the response arrives;
            // AuthCodeCallBack restores both when the server rejects the request.
            handler.postDelayed(runnable, 1000);
            bt_get_qert.setEnabled(false);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The runnable reposts itself forever, so it has to be removed here or the handler would
        // keep ticking after the screen is gone.
        handler.removeCallbacks(runnable); // 停止计时器
    }

    /**
     * 获取验证码回调
     */
    public class AuthCodeCallBack extends AjaxCallBack<String> {

        @Override
        public void onLoading(long count, long current) {
            super.onLoading(count, current);
        }

        @Override
        public void onFailure(Throwable t, String strMsg) {
            super.onFailure(t, strMsg);
            Toast.makeText(MobileRegisterActivity.this,
                    "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
            LoadDialog.getInstance().dismiss();
        }

        @Override
        public void onSuccess(String response) {
            LoadDialog.getInstance().dismiss();
            try {
                // parseJson fills the shared ResultObject singleton, and resultCode and resultMsg
                // are read from it afterwards.
                JSONObject parseJson = ResultObject.getInstance().parseJson(response);
                if (ResultObject.getInstance().resultCode == 0) {
                    // This stored sessionid is what register and the next getCaptcha send back; a
                    // missing key throws into the catch and skips the success toast.
                    String sessionid = parseJson.getString("sessionid");
                    utils.setSessionid(MobileRegisterActivity.this, sessionid);// 保存返回的sessionid，注册时带上
                    Toast.makeText(MobileRegisterActivity.this, "获取验证码成功！",
                            Toast.LENGTH_SHORT).show();
                    tv_mobile_alert.setVisibility(View.INVISIBLE);

                } else {
                    Toast.makeText(MobileRegisterActivity.this,
                            ResultObject.getInstance().resultMsg,
                            Toast.LENGTH_SHORT).show();
                    // A rejection resets the countdown fully, delaytime included, so the next
                    // request starts again from 60.
                    handler.removeCallbacks(runnable);// 停止计时器
                    bt_get_qert.setText("发送验证码");
                    delaytime = 60;
                    bt_get_qert.setEnabled(true);
                    bt_get_qert.setText(R.string.register_get_qert);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册回调
     */
    public class RegisterCallBack extends AjaxCallBack<String> {

        @Override
        public void onLoading(long count, long current) {
            super.onLoading(count, current);
        }

        @Override
        public void onFailure(Throwable t, String strMsg) {
            super.onFailure(t, strMsg);
            Toast.makeText(MobileRegisterActivity.this,
                    "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
            LoadDialog.getInstance().dismiss();
        }

        @Override
        public void onSuccess(String response) {
            LoadDialog.getInstance().dismiss();
            // The server message is toasted whether or not registration succeeded; only code 0
            // goes on to parse the user.
            JSONObject jsonObject = ResultObject.getInstance().parseJson(response);
            Toast.makeText(MobileRegisterActivity.this,
                    ResultObject.getInstance().resultMsg,
                    Toast.LENGTH_SHORT).show();
            if (ResultObject.getInstance().resultCode == 0) {
                try {
                    // setisUser with 0 runs before any field is parsed, so it stays set even if a
                    // later getString fails.
                    utils.setisUser(getApplicationContext(), 0);
                    String sessionid = jsonObject.getString("sessionid");
                    JSONObject object = jsonObject
                            .getJSONObject("userInfo");
                    UserEntity user = new UserEntity();
                    // 保存返回值
                    user.setSessionId(sessionid);
                    String nick = object.getString("nick");
                    String name = object.getString("name");
                    String picsrc = object.getString("picsrc");
                    // The value is discarded, but getString still throws if passwd is missing;
                    // every key read here must be present, or the catch skips saving the user,
                    // storing credentials and navigating.
                    object.getString("passwd");
                    String phone = object.getString("phone");
                    String email = object.getString("email");
                    int point = object.getInt("point");
                    int online = object.getInt("online");
                    int spcid = object.getInt("spcid");

                    user.setPhone(phone);
                    user.setEmail(email);
                    user.setNick(nick);
                    user.setPicsrc(picsrc);
                    // The picture address is stored as both picsrc and url.
                    user.setUrl(picsrc);
                    user.setPoint(point);
                    user.setName(name);
                    user.setOnline(online);
                    user.setSpcid(spcid);
                    // 保存上一次登录用户名和密码
                    utils.setMyUserName(getApplicationContext(), mPhoneNumberStr);
                    utils.setMyPassword(getApplicationContext(), mPwd);
                    utils.setUserName(getApplicationContext(), name);
                    utils.setPassword(getApplicationContext(), mPwd);
                    // 应用全局保存用户信息
                    DGApplication.getInstance().setUser(user);
                    Intent intent = new Intent(MobileRegisterActivity.this, HobbiesInterestsActivity.class);
                    // indexs is passed as the string "0", not as an int.
                    intent.putExtra("indexs", "0");
                    startActivity(intent);
                    // finish drops the registration screen so back from the interests screen does
                    // not return to it.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 增加handler实体对象
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Shows the count and then decrements it, so the button reads 60S down to 1S over
            // about a minute; when it hits 0 it is reset to 60, the runnable is cancelled and the
            // button is enabled again with its original text.
            switch (msg.what) {
                /**
                 * 如果收到发送的信息是1的话就显示倒计时的时间, 到0时停止倒计时
                 */
                case 1:
                    bt_get_qert.setText(delaytime + "S");
                    delaytime -= 1;
                    if (delaytime == 0) {
                        delaytime = 60;
                        handler.removeCallbacks(runnable);
                        // 调用removeCallbacks(runnable)方法，消除此消息的处理
                        bt_get_qert.setEnabled(true);
                        bt_get_qert.setText(R.string.register_get_qert);
                    }
                    break;
            }

        }
    };
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reposting before sending the tick keeps one-second spacing; only removeCallbacks in
            // the handler, in AuthCodeCallBack's rejection branch or in onDestroy stops it.
            handler.postDelayed(this, 1000);
            handler.sendEmptyMessage(1);
            // 每1000毫秒调用一次
        }
    };


}
