/*
 * Lets the user attach up to eight pictures to a new activity, place or business, crop and upload
 * each one, and pick a map coordinate. A grid tap records the slot in index and opens the image
 * picker. onActivityResult passes the picker result to addListPic, which compresses the image and
 * opens the crop screen. The crop result is uploaded under a folder chosen by type.
 * UploadPicCallBack then fills picsrc and bitmapList at that same index. Subclasses must assign
 * mGridView, mService and locationTv before these steps run.
 */
package com.lorretro.app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.utils.ImageTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
   * @ClassName: BaseAddActivity
   * @Description: 添加联动基类
 */
public class BaseAddActivity extends BaseTitleActivity {

	// gridview
	protected GridView mGridView;
	/**
	 * Only used to post the upload, so it must be assigned before a crop result comes back.
	 */
	protected NetworkService mService;
	/**
	 * Both coordinates stay -1 until a map result arrives; -1 is also the fallback when the result
	 * lacks an extra.
	 */
	protected double latitude = -1;
	protected double longitude = -1;
	/**
	 * onActivityResult(double, double) writes to this without a null check, so it must be set
	 * before any map result.
	 */
	protected TextView locationTv = null;
	//是否获取了坐标
	protected boolean isLocation = false;
	//本地path
	protected String [] pathName = new String[8] ;
	//上传后的path
	protected String [] picsrc = new String[8] ;
	/**
	 * Grid slot being edited. It is set on tap and read again when the upload response arrives, so
	 * it always refers to the most recently tapped slot.
	 */
	private int index = 0;

	/**
	 * Backs the grid. While fewer than eight pictures are uploaded, its last element is the "add"
	 * placeholder.
	 */
	protected  ArrayList<Bitmap> bitmapList= new ArrayList<Bitmap>()  ;
	private GridViewAdapter mGridViewAdapter;
	/**图片请求码**/
	private static final int LIST_UPDATEIMAGEVIEW_REQUESTCODE = 1;
	/**裁剪图片请求码**/
	private static final int CROPIMAGE_REQUESTCODE = 2;
	/**地图选址请求码**/
	protected static final int MAP_LOACTION_REQUESTCODE = 3;
	/**
	 * Picks the upload folder: 1 sends "activity", 2 sends "place", 3 sends "biz", and any other
	 * value sends no filePath.
	 */
	protected int type = 1;
	private String TGANAME = "" ;

	/**
	 * All three coordinate buttons open the same map screen with the same request code, so their
	 * results are handled identically.
	 */
	protected View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent2 = new Intent(BaseAddActivity.this, MapLocationActivity.class);
			switch (v.getId()) {
			case R.id.add_seller_coordinate:
				startActivityForResult(intent2, MAP_LOACTION_REQUESTCODE);
				break;
			case R.id.add_place_coordinate:
				startActivityForResult(intent2, MAP_LOACTION_REQUESTCODE);
				break;
			case R.id.add_activity_coordinate:
				startActivityForResult(intent2, MAP_LOACTION_REQUESTCODE);
				break;

			default:
				break;
			}

		}
	};
	/**
	 * 缩放图片并加入列表, what == -1 时初始化gridview
	 */
	protected Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// 获取msg中的bitmap
			if(msg.what == 0){
				Bitmap newBitmap = ImageTools.zoomImage((Bitmap)msg.obj,500 ,500);

				bitmapList.add(newBitmap);
			}else if(msg.what == -1){
				Bitmap newBitmap = ImageTools.zoomImage((Bitmap)msg.obj, 500, 500);
				bitmapList.add(newBitmap);
				setonGridViewItemImageView();
			}

		};
	};

	/**
	 * Appends the placeholder, so this must run after all preloaded bitmaps have been added.
	 */
	protected void  setonGridViewItemImageView(){
		Bitmap bit=  BitmapFactory.decodeResource(getResources(), R.drawable.addpic);
		bitmapList.add(bit);

		mGridViewAdapter = new GridViewAdapter(this);
		mGridView.setAdapter(mGridViewAdapter);
		// 设置gridView每一项的点击事件
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				index =  position;
				Intent gallery = new Intent();
				gallery.setType("image/*");
				gallery.setAction(Intent.ACTION_GET_CONTENT);
				// The result returns under LIST_UPDATEIMAGEVIEW_REQUESTCODE and goes to the first
				// branch of addListPic.
				startActivityForResult(gallery, LIST_UPDATEIMAGEVIEW_REQUESTCODE);

			}

		});

	}

	/**
	 * 添加图片
	 * 
	 * @param data
	 */
	protected void addListPic(Intent data, int requestCode) {
		if (requestCode == LIST_UPDATEIMAGEVIEW_REQUESTCODE) {

			if (data != null) {

				String imgPath = null;
				Uri mImageCaptureUri = null;
				mImageCaptureUri = data.getData();
				ContentResolver resolver = getContentResolver();
				// 判断图片来源拍照:相册
				if (!TextUtils.isEmpty(mImageCaptureUri.getAuthority())) {
					Bitmap bit = null;
					try {
						bit = BitmapFactory.decodeStream(resolver
								.openInputStream(mImageCaptureUri));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					//将选中的图片进行比例压缩
					Bitmap bitmap = ImageTools
							.compressImage(bit);
					// 将压缩好的图片返回本地path路径
					String path = ImageTools.storeInSD(bitmap);
					// 启动裁剪界面

					Intent intent = new Intent(this, CropImageActivity.class);
					// The crop screen receives the file under "path" and returns the cropped file
					// under the same key.
					intent.putExtra("path", path);
					startActivityForResult(intent, CROPIMAGE_REQUESTCODE);

				} else {
					imgPath = mImageCaptureUri.getPath();

					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", imgPath);
					startActivityForResult(intent, CROPIMAGE_REQUESTCODE);
				}
			}
		} else if (requestCode == CROPIMAGE_REQUESTCODE) {

			if (data != null) {

				String path = data.getStringExtra("path");
				// Stored before uploading so the success callback can decode the local file for
				// the thumbnail.
				pathName[index] = path;
				File file = new File(path);

				AjaxParams params = new AjaxParams();
				try {
					params.put("image", file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// Anchored on the grid. Both the success and the failure callback dismiss it.
				LoadDialog.getInstance().showPopupWindow(mGridView, this);
				switch (type) {
				case 1: //活动
					params.put("filePath", "activity");

					break;
				case 2: //场所
					params.put("filePath", "place");

					break;
				case 3: //商家
					params.put("filePath", "biz");

					break;

				default:
					break;
				}

				UploadPicCallBack callback = new UploadPicCallBack(); 
				mService.postNetwor(mService.getUploadFileUrl("uploadPic"), params, callback);
			}

		}

	}

	/**
	 * 上传图片回调接口
	 * @ClassName: UploadPicCallBack
	 */
	public  class UploadPicCallBack extends   AjaxCallBack<String> {
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			LoadDialog.getInstance().dismiss();
			Toast.makeText(getApplicationContext(),"当前网络不可用,请检查您的网络设置",Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(String response) {
			// Dismissed before parsing, so the dialog closes even if parsing throws.
			LoadDialog.getInstance().dismiss();

			try {

				String data = ResultObject.getInstance().parseJsonString(response);

				// parseJsonString sets resultCode on the shared ResultObject, so it is read right
				// after the call.
				if(ResultObject.getInstance().resultCode == 0){

					// The trailing comma lets the slots be joined into one comma-separated list.
					picsrc[index] = data  +",";



					Bitmap bitmap = BitmapFactory.decodeFile(pathName[index]);
					// Replaces the placeholder or the old picture in place, keeping the list size.
					bitmapList.remove(index);
					bitmapList.add(index,bitmap);
					//动态添加加号
					if(index >= bitmapList.size()-1 && index < 7 ){

						Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.addpic);

						bitmapList.add(index+1,bitmap2);
					}
					mGridViewAdapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}


		}
	}
	/**
	 * gridview的适配器类
	 * 
	 *
	 */
	private class GridViewAdapter extends BaseAdapter {
		private Context mContext;
		private ImageView iv;


		public GridViewAdapter(Context mContext) {
			super();
			this.mContext = mContext;

		}


		@Override
		public int getCount() {
			// Counts the placeholder too.
			return bitmapList.size();
		}

		@Override
		public Object getItem(int position) {
			return bitmapList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Inflates a fresh view on each call and ignores convertView.
			convertView = inflater.inflate(R.layout.base_gridview_item, null);
			iv = (ImageView) convertView.findViewById(R.id.my_collocation_gridview_item_iv);
			iv.setImageBitmap(bitmapList.get(position));
			convertView.setTag(iv);
			return convertView;
		}

	}
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data) {
		// 回复 REQUEST_CODE
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case LIST_UPDATEIMAGEVIEW_REQUESTCODE:
				addListPic(data, requestCode);
				break;

			case CROPIMAGE_REQUESTCODE:
				addListPic(data, requestCode);
				break;
			case MAP_LOACTION_REQUESTCODE:
				latitude = data.getDoubleExtra("latitude", -1);
				longitude = data.getDoubleExtra("longitude", -1);

				// Passes the coordinates to the overload below, which subclasses can override.
				onActivityResult(latitude, longitude);
				break;

			default:
				break;
			}
		} 
	}
	protected void onActivityResult(double latitude,double longitude) {
		// Marks the coordinate as chosen and shows it as text for re-locating.
		isLocation = true;
		locationTv.setText("重新定位   "+latitude+","+longitude);

	}

}
