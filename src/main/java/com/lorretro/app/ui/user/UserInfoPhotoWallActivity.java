/*
 * Lets the user change their profile picture and manage a grid of photos by adding, replacing or
 * deleting entries. An action starts in onClick or in a grid tile's listener, goes out to the
 * camera or gallery, comes back through onActivityResult, passes through CropImageActivity, and is
 * then uploaded. UpdateUserPicCallBack changes the photos list from the server's reply and
 * refreshes the adapter. The fields type and index carry the chosen action and the tapped grid
 * position across these asynchronous steps, so they must be set before a dialog opens or a request
 * is sent. The photos list keeps a placeholder entry with upid 0 as its last item, and the adapter
 * draws it as the add tile.
 */
package com.lorretro.app.ui.user;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.UserPhotoInfo;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.dialog.TakePhotosDialog;
import com.lorretro.app.dialog.UpdatePhotosDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.ui.BaseTitleActivity;
import com.lorretro.app.ui.CropImageActivity;
import com.lorretro.app.utils.Constant;
import com.lorretro.app.utils.ImageTools;
import com.lorretro.app.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class UserInfoPhotoWallActivity extends BaseTitleActivity implements OnClickListener {
	/**
	 * Page name for the analytics calls in onResume and onPause; it is assigned in onCreate.
	 */
	private String TGANAME = "";

	private TakePhotosDialog dialog;// 选择图片dialog
	private UpdatePhotosDialog updateDialog;// 删除修改dialog

	/**
	 * onActivityResult dispatches on these three request codes.
	 */
	public static final int REQUESTCODE_BENDI = 1;// 选取头像 ， 本地图片返回码
	public static final int REQUESTCODE_PAIZHAO = 2;// 选取头像，拍照返回码
	public static final int CROPIMAGE_REQUESTCODE = 3;// 裁剪图片返回码

	private GridView mPhotoWall;
	private MyGridViewAdapter adapter;
	private NetworkService mService;
	private ArrayList<UserPhotoInfo> photos;
	private ImageView mHeadImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_photo_wall);
		DGApplication.getInstance().addActivity(this);
		TGANAME = UserInfoPhotoWallActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		// The image loader is initialized here, before initData and the adapter call displayImage.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		mService = new NetworkService(this);

		updateDialog = new UpdatePhotosDialog(this);

		// initView must run first because initData uses mHeadImg and mPhotoWall, which it looks
		// up.
		initView();
		initData();
	}

	private void initData() {
		// The launching intent must carry extras with "headimg" and a parcelable "photos" list.
		String headimg = getIntent().getExtras().getString("headimg");
		ImageLoader.getInstance().displayImage("https://api.app.example/boss-api" + headimg, mHeadImg, Constant.options);

		photos = getIntent().getExtras().getParcelableArrayList("photos");
		// The add placeholder is appended after the server photos, so three photos give four cells
		// with the add tile last.
		UserPhotoInfo userPhotoInfo = new UserPhotoInfo();
		userPhotoInfo.setUpid(0L);
		photos.add(userPhotoInfo);

		adapter = new MyGridViewAdapter(photos);
		mPhotoWall.setAdapter(adapter);

		// The grid's height is recomputed from its children after each list change.
		Tools.setGridViewHeightBasedOnChildren(mPhotoWall);
	}

	private void initView() {
		((TextView) findViewById(R.id.header_title)).setText("照片墙");
		findViewById(R.id.header_menu_or_return).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mHeadImg = (ImageView) findViewById(R.id.user_info_photo_wall_head);
		mHeadImg.setOnClickListener(this);

		mPhotoWall = (GridView) findViewById(R.id.user_info_photo_wall_grid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_photo_wall_head:
			// Type 0 makes the cropped image go to updateuserpic as the new head picture.
			type = 0;
			dialog = new TakePhotosDialog(this);
			dialog.showPopupWindow(v);
			// The dialog's buttons bt_paizhao, bt_bendi and bt_quxiao are routed back into this
			// same onClick.
			dialog.setOnClickListener(this);
			break;
		case R.id.bt_paizhao:
			if (dialog != null) {
				dialog.close();
			}// 选择按纽
				// 进入相机
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to a fixed image.jpg in external storage, and the
			// REQUESTCODE_PAIZHAO branch reads that same path back.
			Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
			openCameraIntent.putExtra("orientation", 0);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, REQUESTCODE_PAIZHAO);
			break;
		case R.id.bt_bendi:
			if (dialog != null) {
				dialog.close();
			}// 选择按纽
			Intent getImage = new Intent();
			getImage.setType("image/*");
			getImage.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(getImage, REQUESTCODE_BENDI);
			break;

		case R.id.bt_quxiao:
			if (dialog != null) {
				dialog.close();
			}// 选择按纽
			break;
		case R.id.update_photo:
			if (updateDialog != null) {
				updateDialog.close();
			}// 选择按纽
			// Type 3 together with the index set by the tile tap makes the crop result send that
			// photo's upid to saveuserphoto.
			type = 3;
			Intent _getImage = new Intent();
			_getImage.setType("image/*");
			_getImage.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(_getImage, REQUESTCODE_BENDI);
			break;
		case R.id.delete_photo:
			if (updateDialog != null) {
				updateDialog.close();
			}// 选择按纽
			// Delete goes straight to the server without a picker, using the upid at the index of
			// the tile that opened updateDialog.
			type = 2;
			AjaxParams _ajaxParams = new AjaxParams();
			_ajaxParams.put("sessionid", DGApplication.getInstance().getUserEntity().getSessionId());
			_ajaxParams.put("upid", photos.get(index).getUpid() + "");

			UpdateUserPicCallBack callback = new UpdateUserPicCallBack();
			mService.postNetwor(mService.getUrl("deleteuserphoto"), _ajaxParams, callback);

			break;
		case R.id.cancel_photo:
			if (updateDialog != null) {
				updateDialog.close();
			}// 选择按纽
			break;
		}
	}

	/**
	 * Grid position of the last tapped tile, read by delete, by replace and by the success
	 * callback.
	 */
	private int index;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the gallery, a URI with an authority is a content URI; it is decoded and saved via
		// ImageTools.storeInSD so the crop screen gets a file path. Otherwise, the URI's own path
		// is used.
		if (requestCode == REQUESTCODE_BENDI) {
			// 本地相册
			if (data != null) {
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Bitmap bit = null;
					try {
						bit = BitmapFactory.decodeStream(cr.openInputStream(uri));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					String path = ImageTools.storeInSD(bit);
					// 直接调取裁剪类
					Intent getImage = new Intent(this, CropImageActivity.class);
					getImage.putExtra("path", path);
					startActivityForResult(getImage, CROPIMAGE_REQUESTCODE);
				} else {
					// 无 authority 时直接使用文件路径
					Intent getImage = new Intent(this, CropImageActivity.class);
					getImage.putExtra("path", uri.getPath());
					startActivityForResult(getImage, CROPIMAGE_REQUESTCODE);
				}
			}
		} else if (requestCode == REQUESTCODE_PAIZHAO) {
			// 相机拍摄
			if (resultCode == RESULT_OK) {
				Bitmap bit = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");
				String path = ImageTools.storeInSD(bit);
				// 直接调取裁剪类
				Intent getImage = new Intent(this, CropImageActivity.class);
				getImage.putExtra("path", path);
				startActivityForResult(getImage, CROPIMAGE_REQUESTCODE);
			}
		} else if (requestCode == CROPIMAGE_REQUESTCODE) {
			// 裁剪返回照片
			if (data != null) {
				// The loading popup stays up until UpdateUserPicCallBack dismisses it on success
				// or failure.
				LoadDialog.getInstance().showPopupWindow(mHeadImg, UserInfoPhotoWallActivity.this);
				String path = data.getStringExtra("path");
				File file = new File(path);

				AjaxParams _ajaxParams = new AjaxParams();
				try {
					_ajaxParams.put("file", file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				_ajaxParams.put("sessionid", DGApplication.getInstance().getUserEntity().getSessionId());

				UpdateUserPicCallBack callback = new UpdateUserPicCallBack();
				// Type picks the endpoint. Types 1 and 3 both use saveuserphoto, and 3 adds the
				// upid of the photo being replaced. Type 2 never gets here because delete skips
				// the picker.
				switch (type) {
				case 0:
					mService.postNetwor(mService.getUrl("updateuserpic"), _ajaxParams, callback);
					break;
				case 1:
					mService.postNetwor(mService.getUrl("saveuserphoto"), _ajaxParams, callback);
					break;
				case 3://更新
					_ajaxParams.put("upid", photos.get(index).getUpid() + "");
					mService.postNetwor(mService.getUrl("saveuserphoto"), _ajaxParams, callback);
					break;
				default:
					break;
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private int type = 0;// 0：修改头像型 1：新增照片墙 2、删除照片墙 3，更新 照片墙

	/**
	 * One callback class serves all four actions and branches on type when the response arrives.
	 */
	public class UpdateUserPicCallBack extends AjaxCallBack<String> {
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			LoadDialog.getInstance().dismiss();
			Toast.makeText(getApplicationContext(), "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(String t) {
			LoadDialog.getInstance().dismiss();
			try {
				JSONObject resultObject = ResultObject.getInstance().parseJson(t);
				// ResultObject keeps the last parsed result, and code 0 means success; any other
				// code leaves the list unchanged.
				if (ResultObject.getInstance().resultCode == 0) {
					// 请求成功
					switch (type) {
					case 0:
						// The new picsrc is shown and also stored in the shared user entity.
						JSONObject userInfo = resultObject.getJSONObject("userInfo");
						ImageLoader.getInstance().displayImage("https://api.app.example/boss-api" + userInfo.getString("picsrc"), mHeadImg, Constant.options);
						DGApplication.getInstance().getUserEntity().setPicsrc(userInfo.getString("picsrc"));
						break;
					case 1:
						UserPhotoInfo userPhotoInfo = new UserPhotoInfo();
						userPhotoInfo.setUpid(resultObject.getLong("upid"));
						userPhotoInfo.setUrl(resultObject.getString("url"));

						// The add tile at index becomes the new photo and a fresh placeholder is
						// appended, so [A, +] with index 1 becomes [A, B, +].
						photos.set(index, userPhotoInfo);

						UserPhotoInfo addTile = new UserPhotoInfo();
						addTile.setUpid(0L);
						photos.add(addTile);

						adapter.setList(photos);
						adapter.notifyDataSetChanged();
						Tools.setGridViewHeightBasedOnChildren(mPhotoWall);
						break;
					case 3:
						// Replace overwrites the entry in place, and the placeholder is untouched.
						UserPhotoInfo newPhoto = new UserPhotoInfo();
						newPhoto.setUpid(resultObject.getLong("upid"));
						newPhoto.setUrl(resultObject.getString("url"));

						photos.set(index, newPhoto);

						adapter.setList(photos);
						adapter.notifyDataSetChanged();
						Tools.setGridViewHeightBasedOnChildren(mPhotoWall);
						break;
					case 2:
						// Removing shifts later entries left, so the placeholder stays last.
						photos.remove(index);

						adapter.setList(photos);
						adapter.notifyDataSetChanged();

						Tools.setGridViewHeightBasedOnChildren(mPhotoWall);
						break;
					default:
						break;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Renders the photos list, with getItemId returning upid so the placeholder's id is 0.
	 */
	class MyGridViewAdapter extends BaseAdapter {

		private List<UserPhotoInfo> list;

		public MyGridViewAdapter(List<UserPhotoInfo> viewList) {
			list = viewList;
		}

		public void setList(List<UserPhotoInfo> list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return list.get(position).getUpid();
		}

		public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
			View mView = LayoutInflater.from(UserInfoPhotoWallActivity.this).inflate(R.layout.grid_item, null);

			ImageView iv = (ImageView) mView.findViewById(R.id.ItemImage);
			// upid 0 marks the add tile.
			if (list.get(position).getUpid() == 0) {
				iv.setImageResource(R.drawable.addpic);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						type = 1;
						// index is set before the dialog opens so that onActivityResult and the
						// callback know which cell to fill.
						index = position;
						dialog = new TakePhotosDialog(UserInfoPhotoWallActivity.this);
						dialog.showPopupWindow(mPhotoWall);
						dialog.setOnClickListener(UserInfoPhotoWallActivity.this);
					}
				});
			} else {
				ImageLoader.getInstance().displayImage("https://api.app.example/boss-api" + list.get(position).getUrl(), iv, Constant.options);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						index = position;
						// updateDialog is built once in onCreate and reused; its update_photo,
						// delete_photo and cancel_photo buttons go to the activity's onClick.
						updateDialog.showPopupWindow(mPhotoWall);
						updateDialog.setOnClickListener(UserInfoPhotoWallActivity.this);
					}
				});
			}
			return mView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing is reported by hand because automatic activity tracking is switched off in
		// onCreate.
		MobclickAgent.onPageStart(TGANAME);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

}
