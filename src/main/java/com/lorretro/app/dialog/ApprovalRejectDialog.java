/*
 * Asks for confirmation before rejecting a user's request to join an activity, given as auditdUid
 * and acid in the constructor. Confirming posts those ids, the current session id and status "2"
 * through NetworkService to the same joinAudit endpoint used for approval. JoinAuditCallBack
 * handles the reply: on success it sends an empty message 99 to the caller's Handler and closes
 * the popup. Cancel only closes it.
 */
package com.lorretro.app.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 拒绝参加活动
 * 
 */
public class ApprovalRejectDialog {
	public static final int WHAT_DID_SCREEN = 3;

	private Message msg = new Message();
	private PopupWindow mPopupWindow = null;
	private LayoutInflater mInflater;

	private NetworkService mService;
	private int uid;
	private int acid;

	private Context context;
	private Handler mHandler;
		
	
	public ApprovalRejectDialog(Context mContext, Handler mHandler,
			final int auditdUid, final int acid) {
		this.mHandler = mHandler;
		this.mInflater = LayoutInflater.from(mContext);
		this.mService = new NetworkService(mContext);
		this.uid = auditdUid;
		this.acid = acid;
		this.context = mContext;
	}

	public void showPopupWindow(View parent) {
		// The callback closes the popup through this field, so the field has to be set here before
		// any request can complete.
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
	}

	private PopupWindow createPopupWindow() {
		View v = mInflater.inflate(R.layout.dialog_approval_reject, null);
		final PopupWindow popupWindow = new PopupWindow(v,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		v.findViewById(R.id.bt_approval_reject).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AjaxParams ajaxParams = new AjaxParams();
						ajaxParams.put("auditdUid", uid + "");
						ajaxParams.put("acid", acid + "");
						ajaxParams.put("sessionId", DGApplication.getInstance()
								.getUserEntity().getSessionId());
						// Status 2 marks a rejection; the approval dialog sends 1 to the same
						// endpoint with otherwise identical parameters.
						ajaxParams.put("status", "2");
						mService.postNetwor(mService.getActivityUrl("joinAudit"),
								ajaxParams, new JoinAuditCallBack());
					}
				});

		v.findViewById(R.id.bt_approval_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});

		return popupWindow;
	}
	
	/**
	 * Failure shows a network-unavailable toast. Success first parses the reply into the shared
	 * ResultObject singleton, and only then is its resultCode read.
	 */
	public class JoinAuditCallBack extends AjaxCallBack<String> {
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Toast.makeText(ApprovalRejectDialog.this.context, "当前网络不可用,请检查您的网络设置",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(String t) {
			try {
				ResultObject.getInstance().parseJson(t);
				// Code 0 sends message 99 to the caller and closes the popup. Other codes show the
				// server's resultMsg and close the popup as well. A parse exception is only
				// printed and leaves the popup open.
				if (ResultObject.getInstance().resultCode == 0) {
					mHandler.sendEmptyMessage(99);
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
				} else {
					Toast.makeText(ApprovalRejectDialog.this.context, ResultObject.getInstance().resultMsg,
							Toast.LENGTH_SHORT).show();
					mPopupWindow.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

	}
}
