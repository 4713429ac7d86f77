/*
 * Loads, edits and saves the signed-in user's profile. Unless the "index" extra is "0", onCreate
 * posts a profile request, and CallBack builds a UserEntity that mhandler stores in myuser and
 * shows in the form. Tapping the avatar opens a camera or gallery choice. onActivityResult sends
 * either picture through compression and CropImageActivity, and the cropped file path lands in
 * imgpath. Saving runs updateprofile, which validates the form and posts the fields plus an avatar
 * file. MyCallBack then copies the returned userInfo into the application's UserEntity and either
 * finishes or moves on to SelectTypeActivity.
 */
package com.lorretro.app.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.dialog.ActivityLoadDialog;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.dialog.TakePhotosDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.ui.CropImageActivity;
import com.lorretro.app.ui.MainActivity;
import com.lorretro.app.ui.SelectTypeActivity;
import com.lorretro.app.utils.Constant;
import com.lorretro.app.utils.ImageDownloader;
import com.lorretro.app.utils.ImageTools;
import com.lorretro.app.view.CircularImage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料界面
 */
@SuppressLint("SimpleDateFormat")
public class PersonalDataActivity extends Activity {

	/**
	 * Request codes for startActivityForResult. onActivityResult branches on them, so the three
	 * values must stay distinct. Gallery and camera results both lead to a crop request under
	 * FLAG_MODIFY_FINISH.
	 */
	private static final int FLAG_CHOOSE_IMG = 5;// 选择相册图像
	private static final int FLAG_CHOOSE_CAMERA = 6;
	private static final int FLAG_MODIFY_FINISH = 7;// 裁剪之后

	// SDCard根目录
	public static final File FILE_SDCARD = Environment
	.getExternalStorageDirectory();
	// 本地路径
	public static final String IMAGE_PATH = "My_IMG";
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	// 图像截屏路径与名称
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
	"images/screenshots");
	/**
	 * Stays empty until a crop returns. updateprofile uploads this file when it is non-empty and
	 * otherwise falls back to the cached avatar.
	 */
	private String imgpath = "";// 裁剪后拿到的头像图片地址

	private ImageView header_menu_or_return;// 导航返回键
	private FinalBitmap fb;
	private EditText ed_nickname;
	private EditText ed_birthday;
	private EditText ed_profession;
	private EditText ed_myLocation;
	private EditText ed_qianming;
	private CircularImage img_head;
	private RadioButton ed_sex1;
	private RadioButton ed_sex2;
	private NetworkService mService;
	/**
	 * Filled in onCreate with the class's simple name and used as the page name for the analytics
	 * start/end pair in onResume and onPause.
	 */
	private String TGANAME = "";
	/**
	 * Set only by mhandler after a successful profile load. It stays null when index is "0" or the
	 * load fails, which is why updateprofile checks it before reading picsrc.
	 */
	private UserEntity myuser;
	/**
	 * 自定义的dialog选择头像
	 */
	private TakePhotosDialog dg;
	/**
	 * Receives the UserEntity that CallBack parses and writes it into the views on the handler's
	 * thread. Only message code 0 is acted on.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				myuser = (UserEntity) msg.obj;
				ImageDownloader loader = new ImageDownloader(PersonalDataActivity.this);
				// Builds the avatar address by putting the server base in front of the relative
				// picsrc, then loads it into the circular header image.
				loader.download("https://api.example/boss-api"+myuser.getPicsrc(), img_head, 10);
				ed_nickname.setText(myuser.getNick());
				long times = myuser.getBirthday();
				Date dat = new Date(times);
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTime(dat);
				// The pattern ends with a space, so the field shows for example "2000-01-01 ".
				// updateprofile trims the text before parsing, so the space does no harm.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
				StringBuilder strs = new StringBuilder(format.format(gc.getTime()));
				ed_birthday.setText(strs);
				// Sex 1 checks the first button, and any other value, including 0, checks the
				// second. This matches the "1"/"0" encoding that updateprofile sends.
				if(myuser.getSex() == 1)
					ed_sex1.setChecked(true);
				else ed_sex2.setChecked(true);
				ed_profession.setText(myuser.getJob());
				ed_myLocation.setText(myuser.getPlace());
				ed_qianming.setText(myuser.getSignature());
				break;
			}
		}
	};
	private DatePickerDialog dialog;
	private ActivityLoadDialog loadingDialog = null;
	/**
	 * Attached to the TakePhotosDialog popup. Each button closes the popup first, then starts the
	 * camera or gallery; cancel only closes it.
	 */
	View.OnClickListener MyOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_paizhao) {
				dg.close();
				OppenCamera();
			} else if (v.getId() == R.id.bt_bendi) {
				dg.close();
				OppenPhoto();
			} else if (v.getId() == R.id.bt_quxiao) {
				dg.close();
			}

		}
	};

	/**
	 * Read from the launching Intent. "0" skips the profile load, and "1" makes skip go to
	 * MainActivity and a successful save just finish. Any other value routes to SelectTypeActivity
	 * with xq=zhuce.
	 */
	private String index = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DGApplication.getInstance().addActivity(this);// 引入当前activity对象
		setContentView(R.layout.personal_data);
		index = getIntent().getStringExtra("index");
		TGANAME = PersonalDataActivity.class.getSimpleName();
		// Automatic activity tracking is turned off because page start and end are reported by
		// hand in onResume and onPause.
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		mService = NetworkService.getNetworkService(this);
		fb = FinalBitmap.create(this);
		// initView has to run before initData, because the handler and callbacks write into the
		// views it looks up.
		initView();
		initData();


	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME); // 统计页面
		MobclickAgent.onResume(this);// 统计时长
	}
	/**
	 * Closes the analytics page and duration session opened in onResume.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
	}
	/**
	 * Shows a loading dialog that CallBack dismisses on both success and failure. The request
	 * carries the session id and login name from the application's current user.
	 */
	private void initData() {
		if (!index.equals("0")) {
			loadingDialog = new ActivityLoadDialog(this);
			loadingDialog.show();
			AjaxParams params = new AjaxParams();
			params.put("sessionid", DGApplication.getInstance().getUserEntity()
					.getSessionId());
			params.put("name", DGApplication.getInstance().getUserEntity().getName());

			CallBack call = new CallBack();


			mService.postNetwor("https://api.example/boss-api/user/getprofile", params, call);

		}

	}

	// 弹出生日选择框，初始为当前日期
	public void ShowCalendar() {
		// The picker opens at today's date, not at the birthday already in the field.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		// 实例化DatePickerDialog
		dialog = new DatePickerDialog(PersonalDataActivity.this,
				new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, hence the +1, and nothing is zero-padded. For
				// example, 5 March 1990 gives "1990-3-5", which updateprofile's yyyy-MM-dd parse
				// still accepts.
				String str = year + "-" + (monthOfYear + 1) + "-"
				+ dayOfMonth;
				ed_birthday.setText(str);
				dialog.dismiss();

			}
		}, year, monthOfYear, dayOfMonth);

		dialog.show();

	}

	/**
	 * 修改用户信息
	 * @throws Exception
	 */
	public void updateprofile() throws Exception {

		String nickname = ed_nickname.getText().toString().trim(); // 获取昵称
		String birthday = ed_birthday.getText().toString().trim(); // 获取生日
		String profession = ed_profession.getText().toString().trim();// 获取职业
		String myLocation = ed_myLocation.getText().toString().trim();// 获取所在地
		String qianming = ed_qianming.getText().toString().trim();// 获取签名

		if (nickname.equals("")) {
			Toast.makeText(PersonalDataActivity.this, "昵称不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (!ed_sex1.isChecked() && !ed_sex2.isChecked()) {
			Toast.makeText(PersonalDataActivity.this, "请选择性别",
					Toast.LENGTH_SHORT).show();
		} else if (birthday.equals("")) {
			Toast.makeText(PersonalDataActivity.this, "生日不能为空",
					Toast.LENGTH_SHORT).show();
		} else {

			AjaxParams params = new AjaxParams();
			MyCallBack cal = new MyCallBack();
			String sessionid = DGApplication.getInstance().getUserEntity().getSessionId();
			params.put("sessionid", sessionid);
			// Sex is encoded as "1" for the first button and "0" for the second.
			if (ed_sex1.isChecked()) {
				params.put("sex", "1");
			} else {
				params.put("sex", "0");
			}

			// A newly cropped avatar wins over the cached original.
			if (!"".equals(imgpath)) {
				params.put("file", new File(imgpath));

			} else if (myuser != null && !"".equals(myuser.getPicsrc())) {
				// 未选新头像时上传缓存中的原头像
				File fil = new File(Constant.PHOTOCACHE_FOLDER+"/head"+myuser.getPicsrc().substring(myuser.getPicsrc().length()-4));
				// The fallback file name is the cache folder plus "/head" plus the last four
				// characters of picsrc, so a picsrc ending in "/12.jpg" gives "head.jpg". With no
				// profile loaded (index "0") or no avatar yet, the profile is sent without a file.
				params.put("file", fil);
			}

			if (!birthday.equals("")) {
				// Parses the trimmed text in the default time zone and sends epoch milliseconds as
				// a string. For example, "2000-01-01" becomes the millisecond count of that local
				// midnight.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date day = format.parse(birthday);
				Long s = day.getTime();
				params.put("birthday", s + "");

			}
			params.put("place", myLocation);
			params.put("job", profession);
			params.put("signature", qianming);

			params.put("nick", nickname);
			// 校验通过、参数齐全后才显示不可取消的加载框
			loadingDialog = new ActivityLoadDialog(this);
			loadingDialog.show();
			// The endpoint comes from getUrl, and MyCallBack handles the reply.
			mService.postNetwor(mService.getUrl("updateprofile"), params, cal);

		}

	}

	private void initView() {
		// 跳过按钮事件
		findViewById(R.id.button_tiaoguo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Index "1" opens the home screen and leaves this activity on the stack.
						// Any other value opens the type selection in registration mode and
						// finishes.
						if ("1".equals(index)) { // 去到首页
							startActivity(new Intent(
									PersonalDataActivity.this,
									MainActivity.class));
						} else {
							Intent intent2 = new Intent(
									getApplicationContext(),
									SelectTypeActivity.class);
							intent2.putExtra("xq", "zhuce");
							startActivity(intent2);
							PersonalDataActivity.this.finish();
						}

					}
				});
		ed_nickname = (EditText) PersonalDataActivity.this
		.findViewById(R.id.ed_nickname);
		ed_nickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Consumes Enter key events so that Enter has no effect in the nickname field.
				// Returning false for anything else keeps the default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		ed_birthday = (EditText) PersonalDataActivity.this
		.findViewById(R.id.ed_birthday);
		// With TYPE_NULL no soft keyboard appears, so the birthday can only be set through the
		// date picker opened on click.
		ed_birthday.setInputType(InputType.TYPE_NULL);// 设置不显示键盘
		ed_birthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 生日选择
				ShowCalendar();
			}
		});

		ed_profession = (EditText) PersonalDataActivity.this
		.findViewById(R.id.ed_profession);
		ed_myLocation = (EditText) PersonalDataActivity.this
		.findViewById(R.id.ed_myLocation);
		ed_qianming = (EditText) PersonalDataActivity.this
		.findViewById(R.id.ed_qianming);
		// 保存按钮实现
		findViewById(R.id.button_sava).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Catches the parse failure from updateprofile and anything else thrown
						// while the request is built, and reports both as a save failure.
						try {
							updateprofile();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(PersonalDataActivity.this, "保存失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		header_menu_or_return = (ImageView) findViewById(R.id.header_menu_or_return);
		header_menu_or_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.header_title)).setText("个人资料");
		// setOnClickListener keeps only the latest listener, so this one is the one in effect.
		// Like the earlier one, it just finishes.
		findViewById(R.id.header_menu_or_return).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		img_head = (CircularImage) findViewById(R.id.user_info_iconimg);
		img_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is created on every tap and stored in dg, which MyOnClick closes. It
				// must be assigned before any of its buttons can fire.
				dg = new TakePhotosDialog(PersonalDataActivity.this);

				dg.showPopupWindow(v);
				dg.setOnClickListener(MyOnClick);
			}
		});
		// Each sex button clears the other when clicked, so at most one stays checked.
		// updateprofile still rejects the case where neither is checked.
		ed_sex1 = (RadioButton) findViewById(R.id.ed_sex1);
		ed_sex1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ed_sex2.setChecked(false);
			}
		});

		ed_sex2 = (RadioButton) findViewById(R.id.ed_sex2);
		ed_sex2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ed_sex1.setChecked(false);
			}
		});

	}

	/**
	 * Handles the reply to the profile update. Both paths dismiss this activity's loading dialog
	 * and the shared LoadDialog singleton.
	 */
	public class MyCallBack extends AjaxCallBack<String> {
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);


		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			Toast.makeText(PersonalDataActivity.this, "当前网络不可用,请检查您的网络设置",
					Toast.LENGTH_SHORT).show();
			LoadDialog.getInstance().dismiss();

		}

		@Override
		public void onSuccess(String t) {
			LoadDialog.getInstance().dismiss();
			// parseJson records the result code on the ResultObject singleton, and it is read just
			// below. A non-zero code only closes the dialog and leaves the user on the form.
			JSONObject jsonObject = ResultObject.getInstance().parseJson(t);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (ResultObject.getInstance().resultCode == 0) {
				try {
					// All fields are read before any setter runs. A missing key throws a
					// JSONException before anything changes, so the stored user is untouched and
					// no navigation happens.
					JSONObject jsonObject2 = jsonObject
							.getJSONObject("userInfo");
					UserEntity userEntity = DGApplication.getInstance()
							.getUserEntity();
					String nick = jsonObject2.getString("nick");
					String name = jsonObject2.getString("name");
					String picsrc = jsonObject2.getString("picsrc");
					String phone = jsonObject2.getString("phone");
					String eMail = jsonObject2.getString("email");
					int point = jsonObject2.getInt("point");
					int online = jsonObject2.getInt("online");
					int hide = jsonObject2.getInt("hide");
					int spcid = jsonObject2.getInt("spcid");
					String job = jsonObject2.getString("job");
					String qq = jsonObject2.getString("qq");
					Long birthday = jsonObject2.getLong("birthday");
					int sex = jsonObject2.getInt("sex");
					String signature = jsonObject2.getString("signature");
					String place = jsonObject2.getString("place");
					userEntity.setSpcid(spcid);
					userEntity.setPlace(place);
					userEntity.setSignature(signature);
					userEntity.setSex(sex);
					userEntity.setCrazymodelduration("-1");
					userEntity.setJob(job);
					userEntity.setPicsrc(picsrc);
					userEntity.setBirthday(birthday);
					userEntity.setPhone(phone);
					userEntity.setEmail(eMail);
					userEntity.setNick(nick);
					// Both url and picsrc receive the same server picsrc value.
					userEntity.setUrl(picsrc);
					userEntity.setPoint(point);
					userEntity.setName(name);
					userEntity.setOnline(online);
					userEntity.setHide(hide);
					userEntity.setQq(qq);
					DGApplication.getInstance().setUser(userEntity);
					// Matches the skip button's routing. Index "1" returns to the caller, while
					// other values continue registration in SelectTypeActivity.
					if ("1".equals(index)) {
						finish();
					} else {
						Intent intent = new Intent(getApplicationContext(),
								SelectTypeActivity.class);
						intent.putExtra("xq", "zhuce");
						startActivity(intent);
						PersonalDataActivity.this.finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * 跳转到照相机
	 */
	public void OppenCamera() {
		// 下面这句指定调用相机拍照后的照片存储的路径
		Intent openCameraIntent = new Intent(
		MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to this fixed file, and the FLAG_CHOOSE_CAMERA branch reads back the
		// same path, so the two must stay in step.
		Uri imageUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "image.jpg"));
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// Because EXTRA_OUTPUT is set, the camera result branch reads the picture from the file
		// rather than from the returned Intent.
		startActivityForResult(openCameraIntent, FLAG_CHOOSE_CAMERA);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 打开相册
	 */
	public void OppenPhoto() {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, FLAG_CHOOSE_IMG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results fall through every branch and change nothing.
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uris = data.getData();
				ContentResolver cr = this.getContentResolver();
				// 得到图片的ContentProvider，如果authority不为空则说明相册是使用ContentProvider得到的，否则不是使用ContentProvider得到的
				if (!TextUtils.isEmpty(uris.getAuthority())) {

					// For a provider Uri, the image is decoded from its stream, compressed, and
					// written to storage by storeInSD. That file path is then handed to the crop
					// screen, which takes a path rather than a Uri.
					Bitmap bitmap = null;

					try {
						bitmap = BitmapFactory.decodeStream(cr
								.openInputStream(uris));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					// 加载图片
					Bitmap bt = ImageTools.compressImage(bitmap);
					String path = ImageTools.storeInSD(bt);
					Intent intents = new Intent(PersonalDataActivity.this,
							CropImageActivity.class);
					intents.putExtra("path", path);
					startActivityForResult(intents, FLAG_MODIFY_FINISH);

				} else {
					// A Uri with no authority, such as a file Uri, already carries a usable path,
					// so it goes straight to cropping.
					Intent intents = new Intent(PersonalDataActivity.this,
							CropImageActivity.class);
					intents.putExtra("path", uris.getPath());

					startActivityForResult(intents, FLAG_MODIFY_FINISH);
				}

			}
		}
		else if(requestCode == FLAG_CHOOSE_CAMERA && resultCode == Activity.RESULT_OK){
			//取得相机返回的图片、
			Bitmap bt = BitmapFactory.decodeFile(Environment
					.getExternalStorageDirectory()
					+ "/image.jpg");
			// 加载图片
			bt = ImageTools.compressImage(bt);
			// 取得文件夹路径，返回图片的路径
			String path = ImageTools.storeInSD(bt);
			// The compressed copy's path goes to the crop screen under FLAG_MODIFY_FINISH, so its
			// result returns to the third branch below.
			Intent intents = new Intent(PersonalDataActivity.this,
					CropImageActivity.class);
			intents.putExtra("path", path);
			startActivityForResult(intents, FLAG_MODIFY_FINISH);

		}

		else if(requestCode ==FLAG_MODIFY_FINISH && resultCode ==Activity.RESULT_OK){
			// The cropped file's path is kept for the next save and decoded for the on-screen
			// preview. Nothing is uploaded until updateprofile runs.
			if(data !=null){
				String path = data.getStringExtra("path");
				imgpath = path;
				Bitmap b = BitmapFactory.decodeFile(path);
				img_head.setImageBitmap(b);
			}

		}

	}

	/**
	 * 获取用户信息
	 *
	 */
	public class CallBack extends AjaxCallBack<String> {

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);

		}

		/**
		 * Closes both dialogs and shows a network error, leaving the form empty.
		 */
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			Toast.makeText(PersonalDataActivity.this, "当前网络不可用,请检查您的网络设置",
					Toast.LENGTH_SHORT).show();
			LoadDialog.getInstance().dismiss();

		}

		/**
		 * Dismisses the dialogs before parsing, so they close even if the reply cannot be read.
		 */
		@Override
		public void onSuccess(String t) {
			LoadDialog.getInstance().dismiss();
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}

			try {
				JSONObject jsonObject = ResultObject.getInstance().parseJson(t);
				int code = ResultObject.getInstance().resultCode;
				if (code == 0) {

					// Any exception, including a missing key, is caught below and the form simply
					// stays unfilled.
					JSONObject subJson = jsonObject.getJSONObject("userInfo");
					// A fresh entity that carries no session id. It reaches only myuser through
					// mhandler and does not replace the application's stored user.
					UserEntity user = new UserEntity();
					user.setNick(subJson.getString("nick"));
					user.setName(subJson.getString("name"));
					user.setSex(subJson.getInt("sex"));
					user.setJob(subJson.getString("job"));
					user.setPlace(subJson.getString("place"));
					user.setUrl(subJson.getString("picsrc"));
					user.setPicsrc(subJson.getString("picsrc"));
					user.setPhone(subJson.getString("phone"));
					user.setSignature(subJson.getString("signature"));
					user.setQq(subJson.getString("qq"));
					user.setEmail(subJson.getString("email"));
					user.setHide(subJson.getInt("hide"));
					user.setSex(subJson.getInt("sex"));
					user.setBirthday(subJson.getLong("birthday"));

					Message msg = mhandler.obtainMessage();
					msg.what = 0;
					msg.obj = user;
					mhandler.sendMessage(msg);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
