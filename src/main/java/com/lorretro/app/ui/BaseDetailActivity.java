/*
 * Base detail screen for an activity or a place that loads comments page by page into a list and
 * posts new comments. An expression picker inserts image spans into the input box. A subclass
 * calls initSuperView with the entity and a mark: 0 for an activity, 1 for a place. The mark picks
 * the request parameters in both getComment and the send branch of onClick. getComment casts the
 * entity into activityEntity or placeEntity, and sending later reads those fields, so comments
 * must be fetched before a send. Loaded comments build up in commentEntityList across pages. A
 * successful post clears the list and reloads from page 1.
 */
package com.lorretro.app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.adapter.CommentListViewAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.ActivityEntity;
import com.lorretro.app.bean.BaseEntity;
import com.lorretro.app.bean.CommentItemEntity;
import com.lorretro.app.bean.CommentItemList;
import com.lorretro.app.bean.PlaceEntity;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.dialog.QQExpressionPopupwindowContentView;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.utils.ImageTools;
import com.lorretro.app.utils.QqExpression;
import com.lorretro.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
   * @ClassName: BaseDetailActivity
   * @Description: 详情联动基类 针对 活动  场所 
 */
public class BaseDetailActivity extends BaseTitleActivity implements View.OnClickListener {



	//下拉刷新控件
	protected ListView refreshListView = null;
	/**
	 * Wraps commentEntityList for the adapter. It is refilled after each page loads.
	 */
	private CommentItemList itemList = new CommentItemList();
	protected EditText commentEt = null;
	private CommentListViewAdapter adapter;
	/**
	 * Grows with each loaded page. It is only emptied after a successful post.
	 */
	private List<CommentItemEntity> commentEntityList = new ArrayList<CommentItemEntity>();
	protected NetworkService mService;
	protected BaseEntity entity ;
	//for Qq表情
	private QqExpression expression = new QqExpression();
	/**
	 * Incremented by the load-more button and reset to 1 after a successful post.
	 */
	private int pageNo = 1;
	protected TextView sendTv = null;
	private PopupWindow window;
	protected ImageView board_expression;
	public static final int PLACE_TYPE_CODE = -2;
	public static final int ACTIVITY_TYPE_CODE = -1;
	public static final int SELLER_TYPE_CODE = -3;
	public static final int GET_DATA_FAIL = 1;
	public static final int GET_DATA_SUCESS = 0;
	public static final int MY_Friends = 5;
	/**
	 * Copy of the mark given to initSuperView: 0 selects activity requests, 1 selects place
	 * requests, and other values send nothing.
	 */
	private int index = 0;

	private ActivityEntity activityEntity;
	private PlaceEntity placeEntity;
	private String TGANAME = "" ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DGApplication.getInstance().addActivity(this);
		// Uses the base class name, so every subclass reports its page statistics under this one
		// name.
		TGANAME = BaseDetailActivity.class.getSimpleName();
		// 禁止默认的页面统计方式
		MobclickAgent.setDebugMode(true);
		// Automatic activity tracking is turned off, and onResume and onPause report the page by
		// hand instead.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		// Created here, so subclasses must call super.onCreate before initSuperView or getComment.
		mService = new NetworkService(this);
	}


	protected void initSuperView(BaseEntity data ,int mark){
		entity = data;
		index = mark;
		adapter = new CommentListViewAdapter(this, this);
		// The adapter receives the mark as a string.
		adapter.actions = mark+"" ;
		refreshListView.setAdapter(adapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME);//统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);//统计页面
		MobclickAgent.onPause(this);
	}

	protected void getComment(){
		AjaxParams params = new AjaxParams();
		GetActivityCommentCallBack callback = new GetActivityCommentCallBack();
		switch (index) {
		case 0:
			// Saving the typed entity here is what lets the send branch read its id later.
			activityEntity = (ActivityEntity)entity;
			params.put("acid", activityEntity.getId()+"");
			params.put("spcid", activityEntity.getSpcid()+"");
			params.put("pageNo", pageNo+"");
			mService.getNetwor("https://api.service.example/boss-api/activity/getActivityComment",params, callback);

			break;
		case 1:
			placeEntity = (PlaceEntity)entity;
			params.put("pid", placeEntity.getId()+"");
			params.put("pageNo", pageNo+"");
			mService.getNetwor("https://api.service.example/boss-api/place/getPlaceComment",params, callback);
			break;

		default:
			break;
		}

		// Anchored on the send button and dismissed by both callbacks.
		LoadDialog.getInstance().showPopupWindow(sendTv, this);

	}

	public class GetActivityCommentCallBack extends   AjaxCallBack<String> {
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);

		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Toast.makeText(getApplicationContext(),"当前网络不可用,请检查您的网络设置",Toast.LENGTH_SHORT).show();
			LoadDialog.getInstance().dismiss();
		}

		@Override
		public void onSuccess(String response) {
			LoadDialog.getInstance().dismiss();
			try {
				JSONArray data = ResultObject.getInstance().parseJsonArray(response);
				if(ResultObject.getInstance().resultCode == 0){

					Gson gson = new Gson();
					// The token describes a single entity, so each array element is converted on
					// its own in the loop.
					Type listType = new TypeToken<CommentItemEntity>()
					{                                      
					}.getType();
					List<CommentItemEntity> listEntities = new ArrayList<CommentItemEntity>();
					for (int i = 0; i < data.length(); i++) {
						JSONObject json = data.getJSONObject(i);
						CommentItemEntity entity = gson.fromJson(json.toString(), listType);
						listEntities.add(entity);
					}
					// Appends rather than replaces, so each load-more adds its page below the
					// earlier ones.
					commentEntityList.addAll(listEntities);
					itemList.setEntityList(commentEntityList);
					adapter.setData(itemList);
					refreshListView.setAdapter(adapter) ;

					// Runs after the adapter is reset so the new rows are measured.
					Tools.setListViewHeightBasedOnChildren(refreshListView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.loadMore_button:
			// Moves to the next page. Its results are appended by the callback.
			pageNo++;
			getComment();
			break;
			//显示表情
		case R.id.message_board_expression:
			showQQExpressionPopupwindow();
			break;
			//发送评论
		case R.id.message_board_send:
			// A Mark of 0 counts as logged in; any other value gets the guest message.
			if(DGApplication.getInstance().Mark == 0){

				String message = commentEt.getText().toString().trim();
				if("".equals(message)){
					Toast.makeText(this, "请输入留言内容", Toast.LENGTH_SHORT).show();
					return;
				}
				MessageActivitycallback callback = new MessageActivitycallback();
				AjaxParams params2 = new AjaxParams();
				params2.put("sessionId", DGApplication.getInstance().getUserEntity().getSessionId());

				// Slides a window along the message and checks each 4- and 3-character piece
				// against QqExpressionContent, replacing every occurrence of a matching key with
				// its mapped value. The bound keeps i+4 within the string and is recomputed each
				// pass because replacements change the length. Messages shorter than four
				// characters skip the loop entirely.
				for (int i = 0; i < message.length()-3; i++) {
					//4位长度字符串
					String key4 = message.substring(i,i+4);
					//3位长度
					String key3 = message.substring(i,i+3);
					if(expression.QqExpressionContent.containsKey(key4)){
						message = message.replace(key4, expression.QqExpressionContent.get(key4));
					}
					if(expression.QqExpressionContent.containsKey(key3)){
						message = message.replace(key3, expression.QqExpressionContent.get(key3));
					}

				}

				params2.put("message", message);
				switch (index) {
				case 0:
					// Reads the entity saved by getComment, not entity itself.
					params2.put("acid", activityEntity.getId()+"");
					mService.postNetwor(mService.getActivityUrl("messageActivity"),params2, callback);

					break;
				case 1:
					params2.put("pid", placeEntity.getId()+"");
					// Only place messages carry a status, always "0".
					params2.put("status", "0");
					mService.postNetwor(mService.getPlaceUrl("messagePlace"),params2, callback);
					break;

				default:
					break;

				}




			}else{
				Toast.makeText(this, "游客无法留言请先登录!", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	class MessageActivitycallback extends AjaxCallBack<String> {

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Toast.makeText(getApplicationContext(),"当前网络不可用,请检查您的网络设置",Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(String data) {
			try{
				// Sets resultCode and resultMsg on the shared ResultObject.
				ResultObject.getInstance().parseJson(data);
				if(ResultObject.getInstance().resultCode == 0){
					commentEt.setText("");
					pageNo = 1;
					// Empties the list so the reload from page 1 does not duplicate old comments.
					commentEntityList.removeAll(commentEntityList);
					getComment();
				}else{

					Toast.makeText(BaseDetailActivity.this, ResultObject.getInstance().resultMsg, Toast.LENGTH_SHORT).show();
				}


			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}


	public void showQQExpressionPopupwindow(){
		QQExpressionPopupwindowContentView contentView = new QQExpressionPopupwindowContentView(BaseDetailActivity.this,new QQExpressionPopupwindowContentView.onQQExpressionClickListener() {
			@Override
			public void onQQExpressionItemClick(int id, int positon) {
				setQQExpression2EditText(id, positon);
			}
		}, commentEt);

		// The popup is full width, its height comes from the qq_expression_height dimension, and
		// it opens just below the input box.
		window = new PopupWindow(
				contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,(int) this.getResources().getDimension(R.dimen.qq_expression_height));
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

				// Makes the input box focusable again once the popup closes.
				commentEt.setFocusable(true);
			}
		});
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		// Together with outside touchable, the background drawable lets a touch outside the popup
		// close it.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setFocusable(true);
		window.showAsDropDown(commentEt, 0, 0);
		window.update();

	}
	/**
	 * Builds a text key from the grid position padded to three digits after "f": position 7 gives
	 * "f007" and 42 gives "f042". Only positions below 100 produce a key. The 80x80 image span
	 * covers all four characters, so the key shows as a picture while the text stays in the box
	 * for the send loop to map.
	 */
	private void setQQExpression2EditText(int id, int position) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
		bitmap = ImageTools.zoomImage(bitmap, 80, 80);
		ImageSpan span = new ImageSpan(this, bitmap);
		String key = null;
		if(position<10){
			key = "f00"+position;
		}else if(position<100){
			key = "f0"+position;
		}
		SpannableString spanStr = new SpannableString(key);

		spanStr.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		commentEt.append(spanStr);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}



}
