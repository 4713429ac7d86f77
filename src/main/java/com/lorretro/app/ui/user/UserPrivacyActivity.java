/*
 * Lets the user edit four privacy flags: init loads the stored UserPrivacy from shared preferences
 * into four int fields and checkboxes, and the save button copies the checkboxes back into those
 * fields and posts them with the session id to the setuserprivacy endpoint. UserPrivacyCallBack
 * reads the same fields when the reply arrives, so the values it saves locally are the ones last
 * sent, unless the button was pressed again before the reply. Local preferences change only on a
 * zero result code, after which the screen closes; on another code or a network failure the screen
 * stays open and the stored values are kept.
 */
package com.lorretro.app.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.UserPrivacy;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 用户隐私设置
 * 
 */
public class UserPrivacyActivity extends BaseTitleActivity {

    /**
     * Each flag is set to 0 or 1 by the save handler and serves both as the posted value and as
     * the value saved after success.
     */
    private int msgfromstr, needverify, phoneavailable, recofriend;
    private CheckBox cb3, cb4, cb5, cb6;
    private NetworkService mService;
    private String TGANAME = "";
    /**
     * Used to read the stored settings in init and to write them back in the callback.
     */
    SharedPreferenceUtils utils = new SharedPreferenceUtils();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_privacy);
        DGApplication.getInstance().addActivity(this);
        /**
         * Name 友盟统计页面名称
         */
        TGANAME = UserPrivacyActivity.class.getSimpleName();

        MobclickAgent.setDebugMode(true);
        /**
         * false,关闭自动统计
         */
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * 页面开始
         */
        MobclickAgent.onPageStart(TGANAME);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        /**
         * 页面结束
         */
        MobclickAgent.onPageEnd(TGANAME);
        MobclickAgent.onPause(this);
    }

    private void init() {
        // Created before the save listener is attached, because that listener posts through it.
        mService = new NetworkService(this);
        titleTv = (TextView) findViewById(R.id.header_title);
        titleTv.setText("隐私设置");
        findViewById(R.id.header_menu_or_return).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }

                });
        UserPrivacy up = utils.getPrivacy(UserPrivacyActivity.this);
        cb3 = (CheckBox) findViewById(R.id.checkBox3);
        cb4 = (CheckBox) findViewById(R.id.checkBox4);
        cb5 = (CheckBox) findViewById(R.id.checkBox5);
        cb6 = (CheckBox) findViewById(R.id.checkBox6);
        msgfromstr = up.getMsgfromstr();
        needverify = up.getNeedverify();
        phoneavailable = up.getPhoneavailable();
        recofriend = up.getRecofriend();

        // msgfromstr is inverted: 0 checks the box, and any other stored value leaves it clear.
        // For the other three flags only exactly 1 checks the box.
        if (msgfromstr == 0) {
            cb3.setChecked(true);
        } else {
            cb3.setChecked(false);
        }
        if (needverify == 1) {
            cb4.setChecked(true);
        } else {
            cb4.setChecked(false);
        }
        if (phoneavailable == 1) {
            cb5.setChecked(true);
        } else {
            cb5.setChecked(false);
        }
        if (recofriend == 1) {
            cb6.setChecked(true);
        } else {
            cb6.setChecked(false);
        }

        findViewById(R.id.user_privacy).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // This mirrors the mapping used to fill the boxes, so an unchanged 0 or 1
                        // is sent back as loaded; other stored values come out normalized, e.g. a
                        // stored msgfromstr of 2 shows unchecked and is sent as 1.
                        if (cb3.isChecked()) {
                            msgfromstr = 0;
                        } else {
                            msgfromstr = 1;
                        }
                        if (cb4.isChecked()) {
                            needverify = 1;
                        } else {
                            needverify = 0;
                        }
                        if (cb5.isChecked()) {
                            phoneavailable = 1;
                        } else {
                            phoneavailable = 0;
                        }
                        if (cb6.isChecked()) {
                            recofriend = 1;
                        } else {
                            recofriend = 0;
                        }

                        // Values go out as decimal strings, and the session id comes from the
                        // application's current user, not from the stored settings.
                        AjaxParams params = new AjaxParams();
                        params.put("msgfromstr", msgfromstr + "");
                        params.put("needverify", needverify + "");
                        params.put("phoneavailable", phoneavailable + "");
                        params.put("recofriend", recofriend + "");
                        params.put("sessionid", DGApplication.getInstance()
                                .getUserEntity().getSessionId());
                        UserPrivacyCallBack callBack = new UserPrivacyCallBack();
                        // The loading dialog is anchored to the clicked view and shown before the
                        // request; both onFailure and onSuccess dismiss it.
                        LoadDialog.getInstance().showPopupWindow(arg0,
                                UserPrivacyActivity.this);
                        mService.postNetwor(
                                mService.getUrl("setuserprivacy"),
                                params, callBack);
                    }
                });
    }

    /**
     * Declared as an inner class so it can reach the activity and its four flag fields when the
     * reply arrives.
     */
    public class UserPrivacyCallBack extends AjaxCallBack<String> {
        @Override
        public void onLoading(long count, long current) {
            super.onLoading(count, current);
        }

        @Override
        public void onFailure(Throwable t, String strMsg) {
            // On a network failure only a toast is shown; the stored settings stay as they were
            // and the screen stays open.
            super.onFailure(t, strMsg);
            Toast.makeText(UserPrivacyActivity.this, "当前网络不可用,请检查您的网络设置",
                    Toast.LENGTH_SHORT).show();
            LoadDialog.getInstance().dismiss();
        }

        @Override
        public void onSuccess(String response) {
            // Dismissed before parsing so the dialog closes even when parsing throws or the result
            // code is not 0.
            LoadDialog.getInstance().dismiss();
            try {
                ResultObject.getInstance().parseJson(response);
                // Only result code 0 counts as success; any other code shows no message and leaves
                // the screen open.
                if (ResultObject.getInstance().resultCode == 0) {
                    Toast.makeText(UserPrivacyActivity.this, ResultObject.getInstance()
                            .getResultMsg(), Toast.LENGTH_SHORT).show();
                    // Replaces the stored settings with the values just sent, then closes the
                    // screen.
                    UserPrivacy up = new UserPrivacy();
                    up.setMsgfromstr(msgfromstr);
                    up.setNeedverify(needverify);
                    up.setPhoneavailable(phoneavailable);
                    up.setRecofriend(recofriend);
                    utils.setPrivacy(UserPrivacyActivity.this, up);
                    finish();
                }
            } catch (Exception e) {
                // Parsing or saving errors are only printed, so the user gets no message and the
                // screen stays open.
                e.printStackTrace();
            }
        }

    }

}
