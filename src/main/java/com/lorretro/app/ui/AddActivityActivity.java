/*
 * Provides a form screen that either creates a new activity or edits an existing one, then posts
 * it to the server. onCreate reads acid from the launching intent: zero starts an empty form,
 * while any other value fetches that activity through GetActivitycallback, which fills entity and
 * calls initData to load the fields, checkboxes and pictures. The eight sign-up checkboxes keep
 * applyIntroduce in step through onCheckedChanged. The three time fields open a TimeDialog. The
 * submit button runs addActivity, which validates, builds the request and hands the reply to
 * PublishActivityCallBack, whose confirmation dialog leads to the detail screen. Location, picture
 * slots, the grid and the network service are fields this class uses but does not declare, shared
 * with the base screen.
 */
package com.lorretro.app.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.ActivityEntity;
import com.lorretro.app.dialog.ActivityLoadDialog;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.dialog.TimeDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.utils.ImageTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddActivityActivity extends BaseAddActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private EditText titleEt = null;

    private EditText beginDateEt = null;

    private EditText endDateEt = null;

    private EditText addressEt = null;

    private EditText applyEndTimeEt = null;

    private EditText personNumEt = null;

    private EditText telephoneEt = null;

    private EditText perCostEt = null;

    private EditText introduceEt = null;

    private CheckBox nameCb = null;

    private CheckBox sexCb = null;

    private CheckBox birthCb = null;

    private CheckBox telephoneCb = null;

    private CheckBox personCardNumCb = null;

    private CheckBox emailCb = null;

    private CheckBox addressCb = null;

    private CheckBox zipCodeCb = null;

    private RadioGroup needCheck = null;

    private TextView addActivityBtn = null;

    /**
     * Zero means a new activity is being created; any other value is the id of the activity being
     * edited, and it decides both whether onCreate fetches data and whether addActivity publishes
     * or modifies.
     */
    private int acid;

    private ActivityLoadDialog loadDialog;

    /**
     * Stays null for a new activity; GetActivitycallback fills it when editing, and addActivity
     * then takes spcid from it instead of from the user.
     */
    private ActivityEntity entity;

    /**
     * Holds one 0/1 flag per sign-up field, in the checkbox order real name, sex, birthday,
     * mobile, id number, email, mailing address, zip code; slots 0 and 3 start at 1 and are sent
     * joined by commas as signinfo.
     */
    private int[] applyIntroduce = new int[]{1, 0, 0, 1, 0, 0, 0, 0};

    private Calendar calendar = Calendar.getInstance(); // 用来保存时间
    private DateFormat fmtDateAndTime = DateFormat.getDateTimeInstance();
    private TimePickerDialog dialog;
    private String data;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_activity);
        DGApplication.getInstance().addActivity(this);
        // The load dialog is created before the widgets so that the edit branch below can show it
        // at once and the callbacks can dismiss it.
        loadDialog = new ActivityLoadDialog(AddActivityActivity.this);
        type = 1;
        // A missing "acid" extra falls back to 0, which takes the create path.
        acid = getIntent().getExtras().getInt("acid", 0);
        // Widgets must be bound before the fetch is sent, because initData writes into them when
        // the reply arrives.
        initWidget();
        // Only in edit mode is the existing activity requested; the load dialog stays up until
        // GetActivitycallback or initData dismisses it.
        if (acid != 0) {
            loadDialog.show();
            AjaxParams params = new AjaxParams();
            params.put("sessionId", DGApplication.getInstance().getUserEntity().getSessionId() + "");
            params.put("acid", acid + "");
            params.put("latitude", DGApplication.getInstance().latitude + "");
            params.put("longitude", DGApplication.getInstance().longitude + "");
            mService.getNetwor("https://api.example/boss-api/activity/getActivity", params, new GetActivitycallback());
        }
    }

    private void initData() {
        titleEt.setText(entity.getName());
        beginDateEt.setText(entity.getStartTime());
        endDateEt.setText(entity.getEndTime());
        addressEt.setText(entity.getLocation());
        applyEndTimeEt.setText(entity.getLastTime());
        personNumEt.setText(entity.getLimitnum() + "");
        telephoneEt.setText(entity.getPubUserPhone());
        perCostEt.setText(entity.getFee() + "");
        introduceEt.setText(entity.getIntro());
        // Coordinates copied from the loaded activity count as a valid location, so isLocation is
        // set and addActivity's location check passes without a new fix.
        latitude = entity.getLatitude();
        longitude = entity.getLongitude();
        locationTv.setText("重新定位   " + latitude + "," + longitude);
        isLocation = true;
        // Maps 0 to the approval radio button and every other value to the no-approval button,
        // which matches what addActivity sends back: 0 for approval, 1 otherwise.
        int isverify = entity.getIsverify();
        switch (isverify) {
            case 0:
                needCheck.check(R.id.add_activity_is_approval);
                break;
            default:
                needCheck.check(R.id.add_activity_no_approval);
                break;
        }
        // The signature must have at least eight comma-separated entries or no box is changed; for
        // example "1,0,0,1,0,0,0,1" checks real name, mobile and zip code. Checking a box fires
        // onCheckedChanged, which writes 1 into the matching applyIntroduce slot.
        String[] signature = entity.getSignature().split(",");
        if (signature.length > 7) {
            if ("1".equals(signature[0])) {
                nameCb.setChecked(true);
            }
            if ("1".equals(signature[1])) {
                sexCb.setChecked(true);
            }
            if ("1".equals(signature[2])) {
                birthCb.setChecked(true);
            }
            if ("1".equals(signature[3])) {
                telephoneCb.setChecked(true);
            }
            if ("1".equals(signature[4])) {
                personCardNumCb.setChecked(true);
            }
            if ("1".equals(signature[5])) {
                emailCb.setChecked(true);
            }
            if ("1".equals(signature[6])) {
                addressCb.setChecked(true);
            }
            if ("1".equals(signature[7])) {
                zipCodeCb.setChecked(true);
            }
        }
        addActivityBtn.setText("修改");
        // A null picture string yields an empty array, so the loop is skipped and the grid is set
        // up below without pictures.
        String[] pic = entity.getPicsrc() == null ? new String[0] : entity.getPicsrc().split(",");
        for (int i = 0; i < pic.length; i++) {
            try {
                // Each slot keeps a trailing comma so that addActivity can rebuild the list by
                // plain concatenation.
                picsrc[i] = pic[i] + ",";
                // The last argument to ImageTools.getImage is 1 only for the final picture and 0
                // for the others.
                if (i == pic.length - 1) {
                    ImageTools.getImage(handler, "https://api.example/boss-api" + pic[i], 1);
                } else {
                    ImageTools.getImage(handler, "https://api.example/boss-api" + pic[i], 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each picture adds a 500 ms pause, so three pictures delay dismissing the load dialog
            // by about 1.5 seconds.
            SystemClock.sleep(500);
        }
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
        // With pictures, the grid is set up elsewhere; without any, it has to be set up here or
        // the edit form would have no picture grid.
        if (pic.length == 0) {
            setonGridViewItemImageView();
        }
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        mService = new NetworkService(this);
        titleTv = (TextView) findViewById(R.id.header_title);
        titleTv.setText(getResources().getString(R.string.addactivity));
        // The header's return control closes this screen directly.
        findViewById(R.id.header_menu_or_return).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleEt = (EditText) findViewById(R.id.add_activity_title_edit);
        beginDateEt = (EditText) findViewById(R.id.add_activity_begin_time_edit);
        // The three time fields take clicks so that onClick can open a TimeDialog for them.
        beginDateEt.setOnClickListener(this);
        endDateEt = (EditText) findViewById(R.id.add_activity_end_time);
        endDateEt.setOnClickListener(this);
        addressEt = (EditText) findViewById(R.id.add_activity_group_location_edit);
        applyEndTimeEt = (EditText) findViewById(R.id.add_activity_end_time_edit);
        applyEndTimeEt.setOnClickListener(this);
        personNumEt = (EditText) findViewById(R.id.add_activity_need_person_edit);
        telephoneEt = (EditText) findViewById(R.id.add_activity_phone_edit);
        perCostEt = (EditText) findViewById(R.id.add_activity_per_spending_edit);
        introduceEt = (EditText) findViewById(R.id.add_activity_description_edit);
        locationTv = (TextView) findViewById(R.id.add_activity_coordinate);
        nameCb = (CheckBox) findViewById(R.id.add_activity_real_name);
        sexCb = (CheckBox) findViewById(R.id.add_activity_sex);
        birthCb = (CheckBox) findViewById(R.id.add_activity_birthday);
        telephoneCb = (CheckBox) findViewById(R.id.add_activity_mobile);
        personCardNumCb = (CheckBox) findViewById(R.id.add_activity_id_num);
        emailCb = (CheckBox) findViewById(R.id.add_activity_email);
        addressCb = (CheckBox) findViewById(R.id.add_activity_mailing_address);
        zipCodeCb = (CheckBox) findViewById(R.id.add_activity_zip_code);
        needCheck = (RadioGroup) findViewById(R.id.add_activity_approval);
        addActivityBtn = (TextView) findViewById(R.id.add_activity_textview);
        mGridView = (GridView) findViewById(R.id.add_list_image_GridView);

        addActivityBtn.setOnClickListener(this);
        nameCb.setOnCheckedChangeListener(this);
        sexCb.setOnCheckedChangeListener(this);
        birthCb.setOnCheckedChangeListener(this);
        telephoneCb.setOnCheckedChangeListener(this);
        personCardNumCb.setOnCheckedChangeListener(this);
        emailCb.setOnCheckedChangeListener(this);
        addressCb.setOnCheckedChangeListener(this);
        zipCodeCb.setOnCheckedChangeListener(this);
        // Clicks on the coordinate label go to the inherited listener.
        locationTv.setOnClickListener(listener);

        // In edit mode the grid is set up after the activity loads, in initData, so only a new
        // activity sets it up here.
        if (acid == 0) {
            setonGridViewItemImageView();
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh TimeDialog is built on every click, even for the submit button, where it goes
        // unused; each picker is handed the field it was opened from.
        TimeDialog dialog = new TimeDialog(this);
        switch (v.getId()) {
            case R.id.add_activity_begin_time_edit:
                dialog.showPopupWindow(beginDateEt);
                break;
            case R.id.add_activity_end_time:
                dialog.showPopupWindow(endDateEt);
                break;
            case R.id.add_activity_end_time_edit:
                dialog.showPopupWindow(applyEndTimeEt);
                break;
            case R.id.add_activity_textview:
                try {
                    addActivity();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 校验输入并发布或修改活动
     *
     * @throws ParseException
     */
    private void addActivity() throws ParseException {
        String title = titleEt.getText().toString().trim();
        String beginDate = beginDateEt.getText().toString().trim();
        String endDate = endDateEt.getText().toString().trim();
        String address = addressEt.getText().toString().trim();
        String applyEndTime = applyEndTimeEt.getText().toString().trim();
        String personNum = personNumEt.getText().toString().trim();
        String telphone = telephoneEt.getText().toString().trim();
        String perCost = perCostEt.getText().toString().trim();
        String introduce = introduceEt.getText().toString().trim();

        // Checks run in form order and stop at the first failure, so only one toast shows at a
        // time.
        if ("".equals(title)) {
            Toast.makeText(AddActivityActivity.this, "请输入活动标题", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(beginDate)) {
            Toast.makeText(AddActivityActivity.this, "请输入活动开始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(endDate)) {
            Toast.makeText(AddActivityActivity.this, "请输入活动结束时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(address)) {
            Toast.makeText(AddActivityActivity.this, "请输入活动集合地点", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(applyEndTime)) {
            Toast.makeText(AddActivityActivity.this, "请输入报名截至时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isLocation == false) {
            Toast.makeText(AddActivityActivity.this, "请定位活动集合坐标", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(introduce)) {
            Toast.makeText(AddActivityActivity.this, "请输入活动介绍", Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty participant count returns without a toast.
        if ("".equals(personNum)) {
            return;
        }
        // At least the first picture slot must be filled; later empty slots are allowed.
        if (picsrc[0] == null) {
            Toast.makeText(AddActivityActivity.this, "请添加活动图片!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both times must parse as "yyyy-MM-dd HH:mm:ss", or a ParseException reaches onClick.
        // Equal times give compareTo 0 and pass. A begin of "2020-01-02 10:00:00" against an end
        // of "2020-01-01 10:00:00" gives a positive result and is rejected.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(df.parse(beginDate));
        c2.setTime(df.parse(endDate));
        int result = c1.compareTo(c2);
        if (result > 0) {
            Toast.makeText(AddActivityActivity.this, "活动结束时间不能早于开始时间!", Toast.LENGTH_SHORT).show();
            return;
        }

        AjaxParams params = new AjaxParams();
        params.put("sessionId", DGApplication.getInstance().getUserEntity().getSessionId());
        params.put("name", title);
        // A new activity takes spcid from the logged-in user; an edited one keeps the spcid it was
        // loaded with.
        if (entity == null) {
            params.put("spcid", DGApplication.getInstance().getUserEntity().getSpcid() + "");
        } else {
            params.put("spcid", entity.getSpcid() + "");
        }
        // These three region values are fixed and sent whatever address was typed.
        params.put("province", "北京市");
        params.put("city", "北京市");
        params.put("county", "海淀区");

        // A blank fee is sent as "0".
        if ("".equals(perCost)) {
            perCost = "0";
        }
        params.put("fee", perCost);
        params.put("limitnum", personNum);
        params.put("starttime", beginDate);
        params.put("endtime", endDate);
        params.put("deadline", applyEndTime);
        params.put("address", address);
        params.put("intro", introduce);
        params.put("longitude", longitude + "");
        params.put("latitude", latitude + "");
        params.put("phone", telphone);
        // Any selection other than the approval button, including none, sends isverify 1.
        int radioButtonId = needCheck.getCheckedRadioButtonId();
        if (radioButtonId == R.id.add_activity_is_approval) {
            params.put("isverify", "0");
        } else {
            params.put("isverify", "1");
        }
        // With the default flags this builds "1,0,0,1,0,0,0,0,", and the substring then drops the
        // final comma to give "1,0,0,1,0,0,0,0".
        String introduceStr = "";
        for (int i = 0; i < applyIntroduce.length; i++) {
            introduceStr = introduceStr + applyIntroduce[i] + ",";
        }
        params.put("signinfo", introduceStr.substring(0, introduceStr.length() - 1));
        // Empty slots concatenate as the text "null". For slots "/a.jpg,", "/b.jpg," and null, the
        // list becomes "/a.jpg,/b.jpg,null", "null" sits at index 14, and the cut keeps
        // "/a.jpg,/b.jpg" without its trailing comma.
        String picsrcList = "";
        for (int i = 0; i < picsrc.length; i++) {
            picsrcList = picsrcList + picsrc[i];
        }
        if (picsrcList.indexOf("null") > 1) {
            picsrcList = picsrcList.substring(0, picsrcList.indexOf("null") - 1);
        }
        params.put("picsrc", picsrcList);
        PublishActivityCallBack callBack = new PublishActivityCallBack();
        // The shared load dialog is anchored to the title field; both outcomes of
        // PublishActivityCallBack dismiss it.
        LoadDialog.getInstance().showPopupWindow(titleEt, AddActivityActivity.this);
        // acid picks the endpoint: 0 publishes a new activity, and any other value modifies that
        // one, which also needs acid among the parameters.
        switch (acid) {
            case 0:
                mService.postNetwor(mService.getActivityUrl("publishActivity"), params, callBack);
                break;
            default:
                params.put("acid", acid + "");
                mService.postNetwor(mService.getActivityUrl("modifyActivity"), params, callBack);
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each of the eight sign-up checkboxes writes 1 when checked and 0 when cleared into its
        // fixed slot of applyIntroduce, which addActivity sends as signinfo.
        int id = buttonView.getId();
        switch (id) {
            case R.id.header_menu_or_return:
                finish();
                break;
            case R.id.add_activity_real_name:
                if (isChecked) {
                    applyIntroduce[0] = 1;
                } else {
                    applyIntroduce[0] = 0;
                }
                break;
            case R.id.add_activity_sex:
                if (isChecked) {
                    applyIntroduce[1] = 1;
                } else {
                    applyIntroduce[1] = 0;
                }
                break;
            case R.id.add_activity_birthday:
                if (isChecked) {
                    applyIntroduce[2] = 1;
                } else {
                    applyIntroduce[2] = 0;
                }
                break;
            case R.id.add_activity_mobile:
                if (isChecked) {
                    applyIntroduce[3] = 1;
                } else {
                    applyIntroduce[3] = 0;
                }
                break;
            case R.id.add_activity_id_num:
                if (isChecked) {
                    applyIntroduce[4] = 1;
                } else {
                    applyIntroduce[4] = 0;
                }
                break;
            case R.id.add_activity_email:
                if (isChecked) {
                    applyIntroduce[5] = 1;
                } else {
                    applyIntroduce[5] = 0;
                }
                break;
            case R.id.add_activity_mailing_address:
                if (isChecked) {
                    applyIntroduce[6] = 1;
                } else {
                    applyIntroduce[6] = 0;
                }
                break;
            case R.id.add_activity_zip_code:
                if (isChecked) {
                    applyIntroduce[7] = 1;
                } else {
                    applyIntroduce[7] = 0;
                }
                break;
            case R.id.header_add:
                Intent intent = new Intent(AddActivityActivity.this, AddSellerActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            data = fmtDateAndTime.format(calendar.getTime());
        }
    };

    /**
     * activityId is the text the publish reply returned; it is parsed as an int only for a new
     * activity, while an edit reuses acid.
     */
    private void showDialog(final String activityId) {
        mDialog = new Dialog(AddActivityActivity.this);
        View view = LayoutInflater.from(AddActivityActivity.this).inflate(R.layout.dialog_sso, null);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        // The message differs only between publish and modify; both say the activity is waiting
        // for system review.
        if (acid == 0) {
            tv.setText("您的活动发布成功，请等待系统审核。");
        } else {
            tv.setText("您的活动修改成功，请等待系统审核。");
        }
        view.findViewById(R.id.sso_dialog).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping confirm opens the detail screen for the activity and closes this form,
                // so pressing back does not return to the submitted form.
                mDialog.dismiss();
                Intent intent = new Intent(AddActivityActivity.this, ActivityDetailActivity.class);
                if (acid == 0) {
                    intent.putExtra("activityId", Integer.parseInt(activityId));
                } else {
                    intent.putExtra("activityId", acid);
                }
                startActivity(intent);
                finish();
            }
        });
        mDialog.setContentView(view);
        // The dialog cannot be cancelled, so the confirm tap is the only way forward from it.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Loads an existing activity into entity for editing. On failure, a non-zero result code or a
     * reply that cannot be read, the load dialog is dismissed.
     */
    class GetActivitycallback extends AjaxCallBack<String> {
        @Override
        public void onFailure(Throwable t, String strMsg) {
            super.onFailure(t, strMsg);
            // Any transport failure shows the same network-unavailable toast, whatever the cause.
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
        public void onSuccess(String json) {
            try {
                JSONObject object = ResultObject.getInstance().parseJson(json);
                // A result code of 0 marks success; for any other code the form stays empty apart
                // from its defaults.
                if (ResultObject.getInstance().resultCode == 0) {
                    entity = new ActivityEntity();
                    // Each getter throws if its key is absent or of the wrong type, which lands in
                    // the catch below and leaves entity only partly filled.
                    entity.setLatitude(object.getDouble("latitude"));
                    entity.setLongitude(object.getDouble("longitude"));
                    entity.setName(object.getString("name"));

                    // Joins the picture paths with commas, so ["/p1.jpg","/p2.jpg"] becomes
                    // "/p1.jpg,/p2.jpg". An empty array leaves picsrc unset, which initData reads
                    // as no pictures.
                    JSONArray jsonArray = object.getJSONArray("upPicturesGroup");
                    String pic= "";
                    for(int i = 0; i < jsonArray.length(); i++) {
                        pic = pic + jsonArray.getString(i) + ",";
                    }
                    if(pic.length() > 0) {
                        entity.setPicsrc(pic.substring(0, pic.length()-1));
                    }
                    entity.setStartTime(object.getString("starttime"));
                    entity.setEndTime(object.getString("endtime"));
                    entity.setLocation(object.getString("address"));
                    entity.setDistance(object.getInt("dis"));
                    entity.setPersonNum(object.getString("activityUserNum"));
                    entity.setIfIEnter(object.getInt("ifIEnter"));
                    // The deadline value fills both the last-time field shown in the form and the
                    // deadline field.
                    entity.setLastTime(object.getString("deadline"));
                    entity.setFee(object.getInt("fee"));
                    entity.setLimitnum(object.getInt("limitnum"));
                    entity.setDeadline(object.getString("deadline"));
                    entity.setPubUserPhone(object.getString("phone"));
                    entity.setIntro(object.getString("intro"));
                    entity.setId(object.getInt("acid"));
                    entity.setSpcid(object.getInt("spcid"));
                    entity.setIsverify(object.getInt("isverify"));
                    entity.setSignature(object.getString("signinfo"));
                    // Reached only after every field parsed; initData then fills the form and
                    // dismisses the load dialog.
                    initData();
                } else {
                    if (loadDialog != null) {
                        loadDialog.dismiss();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
            }
        }
    }

    public class PublishActivityCallBack extends AjaxCallBack<String> {

        @Override
        public void onLoading(long count, long current) {
            super.onLoading(count, current);

        }

        @Override
        public void onFailure(Throwable t, String strMsg) {
            super.onFailure(t, strMsg);
            Toast.makeText(getApplicationContext(), "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
            LoadDialog.getInstance().dismiss();
        }

        @Override
        public void onSuccess(String json) {
            // The load dialog is dismissed before parsing, so it closes even when the reply cannot
            // be read.
            LoadDialog.getInstance().dismiss();
            try {
                // The parsed result string becomes the new activity's id in showDialog; for a
                // non-zero code or an unreadable reply, no dialog appears and the form stays open.
                String result = ResultObject.getInstance().parseJsonString(json);
                if (ResultObject.getInstance().resultCode == 0) {
                    showDialog(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
