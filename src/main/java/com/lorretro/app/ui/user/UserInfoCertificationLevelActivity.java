/*
 * Lets a signed-in user apply for a sport level title: they pick a hobby, a sub-category and a
 * level from three dialog pickers, attach up to two images from the system picker, add a reason
 * and post the application. On creation it sends two requests with the session id: one for the
 * user's preference tree (callback mark 1) and one for the user's profile levels (mark 2). The
 * list of current levels is shown by whichever of the two handling steps runs second: the mark 2
 * branch checks list, and message 99 checks listsf. The fields spcid and splid are written by the
 * preselection and the pickers, and the submit button reads them.
 */
package com.lorretro.app.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.adapter.MyXingQuAdapter;
import com.lorretro.app.adapter.SportInfoAdapters;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.ImgEntity;
import com.lorretro.app.bean.SportInfo;
import com.lorretro.app.bean.Sportlevelinfos;
import com.lorretro.app.bean.subCategory;
import com.lorretro.app.bean.subcatlevels;
import com.lorretro.app.bean.userPreferedSports;
import com.lorretro.app.bean.userPreferedSportsData;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.BaseTitleActivity;
import com.lorretro.app.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 申请称号认证
 * 
 */
public class UserInfoCertificationLevelActivity extends BaseTitleActivity
		implements View.OnClickListener {
	/**
	 * 兴趣spinner
	 */

	static int mHobbyPosition = 3;

	private NetworkService Mservice;// 网络操作对象
	private Button bt_phonefind_second;
	private EditText edtext;
	private ListView mylistview;
	private List<ImgEntity> imgifo;
	private int onposition;
	private int toposition;
	/**
	 * Sub-category id sent as "spcid" with the application; set from the chosen sub-category's
	 * getCategoryid().
	 */
	private int spcid;
	/**
	 * Level id sent as "splid"; set from the chosen level's getSplid().
	 */
	private int splid;
	private SharedPreferenceUtils utils = new SharedPreferenceUtils();
	private ImageView img_one;
	private ImageView img_to;
	private TextView mHobby;
	private TextView mKind;
	private TextView mRank;
	/**
	 * Hobby entries from the preference response; null until message 99 is handled, which is the
	 * state the mark 2 branch tests before showing levels.
	 */
	private List<userPreferedSports> list = null;
	/**
	 * Sub-categories of the currently chosen hobby; the level 1 picker indexes into it.
	 */
	private List<subCategory> list2 = null;
	/**
	 * Levels of the currently chosen sub-category; the level 2 picker indexes into it.
	 */
	private List<subcatlevels> list3 = null;
	/**
	 * File path of the first attached image; an empty string means no image, and submit then
	 * leaves out the "img1" part.
	 */
	private String path1 = "";
	private String path2 = "";
	private String TGANAME = "";

	/**
	 * Picker adapters for hobby, sub-category and rank; each stays null until message 99 or a
	 * higher picker choice builds it, and onClick hands whatever they hold to the dialog.
	 */
	private MyXingQuAdapter adapter1 = null;
	private MyXingQuAdapter adapter2 = null;
	private MyXingQuAdapter adapter3 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_certification_level);
		DGApplication.getInstance().addActivity(this);
		// Page name passed to the analytics page start and end calls in onResume and onPause.
		TGANAME = UserInfoCertificationLevelActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		Mservice = NetworkService.getNetworkService(this);
		imgifo = new ArrayList<ImgEntity>();
		imgifo.add(new ImgEntity());
		imgifo.add(new ImgEntity());
		initView();
		initData();

		// Profile request; its mark 2 callback parses "userSportLevel" into listsf.
		AjaxParams ajaxParams=new AjaxParams();
		ajaxParams.put("sessionid", DGApplication.getInstance().getUserEntity().getSessionId());
		ajaxParams.put("name",  DGApplication.getInstance().getUserEntity().getName());
		MyCallBack callback=new MyCallBack(2);
		Mservice.postNetwor("https://api.example/boss-api/user/getprofile", ajaxParams, callback);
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

	/**
	 * 请求兴趣列表信息
	 */
	private void initData() {
		AjaxParams ajaxParams = new AjaxParams();
		String sessionId = DGApplication.getInstance().getUserEntity()
				.getSessionId();
		ajaxParams.put("sessionid", sessionId);
		// Mark 1 routes the response to the preference tree parser, which hands its result to
		// mhandler as message 99.
		MyCallBack callback = new MyCallBack(1);
		Mservice.postNetwor(Mservice.getUrl("getuserpreferedsportinfo"),
				ajaxParams, callback);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mylistview=(ListView)findViewById(R.id.mylistview);
		edtext = (EditText) findViewById(R.id.et);
		bt_phonefind_second = (Button) findViewById(R.id.bt_phonefind_second);
		bt_phonefind_second.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Builds the multipart application request from the session, the attached images,
				// the reason and the chosen ids.
				AjaxParams ajaxParams = new AjaxParams();
				String sessionId = DGApplication.getInstance().getUserEntity()
						.getSessionId();
				ajaxParams.put("sessionid", sessionId);
				// Both image puts share one try block, so if the img2 file is missing, img1 is
				// skipped as well and the request is still sent.
				try {
					if (!path2.equals("")) {
						ajaxParams.put("img2", new File(path2));
					}
					if (!path1.equals("")) {
						ajaxParams.put("img1", new File(path1));
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// A reason that is blank after trimming is omitted from the request.
				String reason = edtext.getText().toString().trim();
				if (!reason.equals("")) {
					ajaxParams.put("reason", reason);
				}
				// spcid and splid stay 0 until the preference list has loaded or a picker has been
				// used.
				ajaxParams.put("spcid", spcid + "");
				ajaxParams.put("splid", splid + "");
				// Mark 0 makes a success response show a toast and finish the activity; the
				// loading popup anchored to the edit text is dismissed by onSuccess or onFailure.
				MyCallBack callback = new MyCallBack(0);
				LoadDialog.getInstance().showPopupWindow(edtext,
						UserInfoCertificationLevelActivity.this);
				Mservice.postNetwor(Mservice.getUrl("userapplylevel"),
						ajaxParams, callback);
			}
		});

		TextView header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText("申请称号认证");

		img_one = (ImageView) findViewById(R.id.img_one);
		img_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Request code 1 makes onActivityResult store the picked file in path1 and
				// img_one.
				OppenPhoto(1);
			}
		});
		// Long press clears the slot and restores the placeholder; returning true consumes the
		// event so the click handler does not also open the picker.
		img_one.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				path1 = "";
				img_one.setImageResource(R.drawable.addpic);
				return true;
			}
		});
		img_to = (ImageView) findViewById(R.id.img_to);
		img_to.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OppenPhoto(2);
			}
		});
		img_to.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				path2 = "";
				img_to.setImageResource(R.drawable.addpic);
				return true;
			}
		});

		mHobby = (TextView) findViewById(R.id.certification_level_spinner1);
		mHobby.setOnClickListener(this);
		mKind = (TextView)findViewById(R.id.certification_level_spinner2);
		mKind.setOnClickListener(this);
		mRank = (TextView)findViewById(R.id.certification_level_spinner3);
		mRank.setOnClickListener(this);
		findViewById(R.id.header_menu_or_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}

	/**
	 * 图片选择方法
	 * 
	 * @param id
	 *            请求码, 1: 第一张图片, 2: 第二张图片
	 * */
	public void OppenPhoto(int id) {
		// Opens the system image picker; the request code passed as id comes back in
		// onActivityResult, where 1 fills path1 and img_one and 2 fills path2 and img_to.
		Intent intent = new Intent();
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// ACTION_GET_CONTENT below API 19, ACTION_OPEN_DOCUMENT from 19 on.
		if (Build.VERSION.SDK_INT < 19) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
		}
		startActivityForResult(intent, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns null data, and a picture with no file path gives a null
		// path; both leave the slot unchanged.
		if (data != null) {
			if (requestCode == 1) {
				Uri uri = data.getData();
				// The path is read from the media DATA column, and the bitmap is decoded straight
				// from that file path.
				String path = SelectImgPath(uri);
				if (path != null) {
					this.path1 = path;
					img_one.setImageBitmap(BitmapFactory.decodeFile(path));
				}
			} else if (requestCode == 2) {
				Uri uri = data.getData();
				String path = SelectImgPath(uri);
				if (path != null) {
					this.path2 = path;
					img_to.setImageBitmap(BitmapFactory.decodeFile(path));
				}
			}
		}
	}

	/**
	 * Queries the content uri for the media DATA column and returns the first row's value; a null
	 * from getString is what onActivityResult treats as no path. managedQuery ties the cursor to
	 * this activity's lifecycle.
	 */
	public String SelectImgPath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * 兴趣布局初始化
	 */
	public View init_select_Xingqu(MyXingQuAdapter adapter, int type) {
		View vw = getLayoutInflater().inflate(R.layout.select_item, null);
		ListView lv_select_item = (ListView) vw
				.findViewById(R.id.lv_select_item);
		lv_select_item.setAdapter(adapter);
		lv_select_item.setBackgroundColor(Color.WHITE);
		lv_select_item.setFadingEdgeLength(0);
		lv_select_item.setCacheColorHint(0);
		lv_select_item.setBackgroundColor(getResources().getColor(
				R.color.graywhite));
		// The type argument becomes the listener's level, so item clicks are handled as hobby (0),
		// sub-category (1) or rank (2).
		lv_select_item.setOnItemClickListener(new select_xingqu_onclick(
				adapter, type));
		return vw;
	}

	/**
	 * Currently open picker dialog; the item listener dismisses it and sets it back to null, and
	 * each new picker replaces it.
	 */
	Dialog dd = null;

	@Override
	public void onClick(View v) {
		// Each picker field opens a new cancelable dialog over the matching adapter; cancelling
		// leaves the current choice and ids unchanged.
		View view = null;
		switch (v.getId()) {
		case R.id.certification_level_spinner1:

			view = init_select_Xingqu(adapter1, 0);
			dd = new Dialog(this, R.style.mm);
			dd.setContentView(view);
			dd.setCancelable(true);
			dd.show();
			break;
		case R.id.certification_level_spinner2:

			view = init_select_Xingqu(adapter2, 1);
			dd = new Dialog(this, R.style.mm);
			dd.setContentView(view);
			dd.setCancelable(true);
			dd.show();
			break;
		case R.id.certification_level_spinner3:

			view = init_select_Xingqu(adapter3, 2);
			dd = new Dialog(this, R.style.mm);
			dd.setContentView(view);
			dd.setCancelable(true);
			dd.show();
			break;
		default:
			break;
		}

	}

	/**
	 * 网络操作
	 * 
	 */
	public class MyCallBack extends AjaxCallBack<String> {
		/**
		 * 申请认证分不同的操作步骤
		 */
		private int Mark;

		/**
		 * Mark selects the response handling: 0 is the submitted application, 1 is the preference
		 * tree, 2 is the profile levels.
		 */
		public MyCallBack(int Mark) {
			this.Mark = Mark;
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// Dismisses the loading popup for every failed request, whichever mark it carries.
			LoadDialog.getInstance().dismiss();
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(String t) {
			// ResultObject parses the body and exposes resultCode; only 0 goes on. A JSONException
			// from any missing key is caught at the end, so a malformed response leaves the screen
			// as it was.
			LoadDialog.getInstance().dismiss();
			super.onSuccess(t);
			JSONObject object = ResultObject.getInstance().parseJson(t);
			int resultCode = ResultObject.getInstance().resultCode;
			try {
				if (resultCode == 0) {
					if (Mark == 0) {
						Toast.makeText(getApplicationContext(), "申请成功,后台审核中...",
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (Mark == 1) {
						// Builds the tree hobby, then subCategory, then subCatLevels; every key is
						// read with getInt or getString, which throw when the key is absent. A
						// sub-category whose subCatLevels array is empty never gets
						// setSubcatlevels called, so its levels are whatever the bean starts with.
						userPreferedSportsData pfdata=new userPreferedSportsData();
						List<userPreferedSports> pflist=new ArrayList<userPreferedSports>();
						JSONArray jsarray=object.getJSONArray("userPreferedSports");
						for (int i = 0; i < jsarray.length(); i++) {
							JSONObject jsonObject=jsarray.getJSONObject(i);
							userPreferedSports pf=new userPreferedSports();
							pf.setCategoryid(jsonObject.getInt("categoryId"));
							pf.setCategoryname(jsonObject.getString("categoryName"));
							JSONArray jsonArray=jsonObject.getJSONArray("subCategory");
							List<subCategory> sblist=new ArrayList<subCategory>();
							for (int j = 0; j < jsonArray.length(); j++) {
								subCategory sc=new subCategory();
								JSONObject jsobject=jsonArray.getJSONObject(j);
								sc.setCategoryid(jsobject.getInt("subCategoryId"));
								sc.setCategoryname(jsobject.getString("subCategoryName"));
								JSONArray jsar=jsobject.getJSONArray("subCatLevels");
								List<subcatlevels> sllist=new ArrayList<subcatlevels>();
								for (int k = 0; k < jsar.length(); k++) {
									JSONObject obj=jsar.getJSONObject(k);
									subcatlevels sl=new subcatlevels();
									sl.setCreatetime(obj.getString("createtime"));
									sl.setDesc(obj.getString("desc"));
									sl.setJump(obj.getInt("jump"));
									sl.setName(obj.getString("name"));
									sl.setPicsrc(obj.getString("picsrc"));
									sl.setSkills(obj.getString("skills"));
									sl.setSortid(obj.getInt("sortid"));
									sl.setSpcid(obj.getInt("spcid"));
									sl.setStatus(obj.getInt("status"));
									sl.setSplid(obj.getInt("splid"));
									sl.setUpdatetime(obj.getString("updatetime"));
									sllist.add(sl);
									sc.setSubcatlevels(sllist);
								}
								sblist.add(sc);
								pf.setSubcategory(sblist);
							}
							pflist.add(pf);
						}

						pfdata.setList(pflist);

						// The parsed tree is handed to mhandler as message 99, where the pickers
						// are filled and the first entries are preselected.
						Message message = mhandler.obtainMessage();
						message.what = 99;
						message.obj = pfdata;
						mhandler.sendMessage(message);
					}else if (Mark==2) {
						// Each entry is one sport with its sportlevelinfos; listsf is replaced as
						// a whole on every mark 2 response.
						JSONArray jsonArray=object.getJSONArray("userSportLevel");
						if (jsonArray!=null) {
							listsf=new ArrayList<SportInfo>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject oo=jsonArray.getJSONObject(i);
								SportInfo sf=new SportInfo();
								int sid=oo.getInt("spcid");
								String sportname=oo.getString("sportname");
								sf.setSpcid(sid);
								sf.setSportname(sportname);
								List<Sportlevelinfos> sfinfo=new ArrayList<Sportlevelinfos>();
								JSONArray jsar=oo.getJSONArray("sportlevelinfos");
								for (int j = 0; j < jsar.length(); j++) {
									JSONObject o=jsar.getJSONObject(j);
									Sportlevelinfos info=new Sportlevelinfos();
									info.setFirstspcid(o.getInt("firstspcid"));
									info.setFirstsportcategoryname(o.getString("firstsportcategoryname"));
									info.setSecondspcid(o.getInt("secondspcid"));
									info.setSecondsportcategoryname(o.getString("secondsportcategoryname"));
									info.setSplid(o.getInt("splid"));
									info.setSportlevelname(o.getString("sportlevelname"));
									info.setSportlevelpicsrc(o.getString("sportlevelpicsrc"));
									info.setSportlevelvalue(o.getInt("sportlevelvalue"));
									info.setStatus(o.getInt("status"));
									info.setUid(o.getInt("uid"));
									info.setUsplid(o.getInt("usplid"));
									info.setDisplay(o.getInt("display"));
									sfinfo.add(info);
								}
								sf.setSpleveinfo(sfinfo);
								listsf.add(sf);
								
							}
							
							// 兴趣列表(what 99)先到时, 等级列表在这里显示
							if (list != null) {
								mylistview.setAdapter(new SportInfoAdapters(getApplicationContext(), listsf));
								Tools.setListViewHeightBasedOnChildren(mylistview);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
	}
	
	List<SportInfo> listsf = null;
	/**
	 * Handles message 99: it shows the level list if listsf is ready, stores the preference tree
	 * and builds the three picker adapters.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 99:
				userPreferedSportsData s = (userPreferedSportsData) msg.obj;
				
				// The getprofile levels are shown here if that response was parsed into listsf
				// before this message is handled; otherwise the Mark 2 branch shows them.
				if(listsf != null){
				SportInfoAdapters spadapter=new SportInfoAdapters(getApplicationContext(), listsf);
				mylistview.setAdapter(spadapter);
				mylistview.setDividerHeight(0);
				Tools.setListViewHeightBasedOnChildren(mylistview);
				}
				// Preselects the first hobby, its first sub-category and its first level, so spcid
				// and splid hold server ids even if the user never opens a picker. With no levels
				// the rank field is hidden and splid keeps its value.
				list = s.getList();
				// list.get(0) and list2.get(0) need at least one hobby with at least one
				// sub-category; an empty array throws IndexOutOfBoundsException here.
				mHobby.setText(list.get(0).getCategoryname());
				adapter1 = new MyXingQuAdapter(getLayoutInflater(), 0);
				adapter1.setList1(list);
				userPreferedSports hobby = list.get(0);
				list2 = hobby.getSubcategory();
				mKind.setText(list2.get(0).getCategoryname());
				spcid = list2.get(0).getCategoryid();
				adapter2 = new MyXingQuAdapter(getLayoutInflater(), 1);
				adapter2.setList2(list2);
				list3 = list2.get(0).getSubcatlevels();
				if (list3 != null) {
					mRank.setText(list3.get(0).getName());
					splid = list3.get(0).getSplid();
					adapter3 = new MyXingQuAdapter(getLayoutInflater(), 2);
					adapter3.setList3(list3);
				} else {
					mRank.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * Picker level: 0 is hobby, 1 is sub-category, 2 is rank. A higher choice resets
	 * every level below it to its first entry.
	 */
	class select_xingqu_onclick implements AdapterView.OnItemClickListener {
		/**
		 * The listener keeps the adapter it was built with, but reads its entries from the
		 * activity's list, list2 and list3 fields.
		 */
		public MyXingQuAdapter adapter;
		public int level;

		public select_xingqu_onclick(MyXingQuAdapter adapter, int level) {
			this.level = level;
			this.adapter = adapter;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int p, long arg3) {
			if (level == 0) {
				// Example: picking hobby 2 sets list2 to that hobby's sub-categories, spcid to the
				// id of sub-category 0 and, if that sub-category has levels, splid to the id of
				// its level 0.
				onposition = p;
				mHobby.setText(list.get(p).getCategoryname());
				userPreferedSports hobby = list.get(p);
				list2 = hobby.getSubcategory();
				mKind.setText(list2.get(0).getCategoryname());
				spcid = list2.get(0).getCategoryid();
				adapter2 = new MyXingQuAdapter(getLayoutInflater(), 1);
				adapter2.setList2(list2);

				list3 = list2.get(0).getSubcatlevels();
				// With no levels for the sub-category, the rank field is hidden and splid keeps its
				// previous value.
				if (list3 != null) {
					mRank.setText(list3.get(0).getName());
					splid = list3.get(0).getSplid();
					adapter3 = new MyXingQuAdapter(getLayoutInflater(), 2);
					adapter3.setList3(list3);
					// Shows the rank field again, since an earlier choice may have hidden it.
					mRank.setVisibility(View.VISIBLE);
				} else {
					mRank.setVisibility(View.GONE);
				}
			} else if (level == 1) {
				toposition = p;
				mKind.setText(list2.get(p).getCategoryname());
				spcid = list2.get(p).getCategoryid();
				list3 = list2.get(p).getSubcatlevels();
				// Here an empty level list is treated the same as null, so the rank field is
				// hidden and splid keeps its old value.
				if (list3 != null && list3.size() != 0) {
					mRank.setText(list3.get(0).getName());
					splid = list3.get(0).getSplid();
					adapter3 = new MyXingQuAdapter(getLayoutInflater(), 2);
					adapter3.setList3(list3);
					mRank.setVisibility(View.VISIBLE);
				} else {
					mRank.setVisibility(View.GONE);
				}
			} else if (level == 2) {
				// A rank choice changes only splid; spcid stays with the chosen sub-category.
				mRank.setText(list3.get(p).getName());
				splid = list3.get(p).getSplid();
			}
			// Closes the picker after any choice, so each selection needs a fresh dialog from
			// onClick.
			if (dd != null) {
				dd.dismiss();
				dd = null;
			}
		}

	}
	private int index = 0;
}
