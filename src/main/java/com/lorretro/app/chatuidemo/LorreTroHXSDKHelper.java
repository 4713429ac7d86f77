package com.lorretro.app.chatuidemo;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lorretro.app.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 环信聊天的全局状态: 初始化、内存中的好友表、当前登录的环信用户、退出登录。
 */
public class LorreTroHXSDKHelper {

	private Context appContext;

	private Map<String, User> contactList;

	/**
	 * 只在第一次调用时初始化, 返回是否初始化了
	 */
	public synchronized boolean onInit(Context context) {
		if (appContext != null) {
			return false;
		}
		appContext = context;
		contactList = new HashMap<String, User>();
		return true;
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * 当前登录的环信用户名, 未登录为 null
	 */
	public String getHXId() {
		return EMChatManager.getInstance().getCurrentUser();
	}

	/**
	 * 退出环信并清空好友表; callback 可为 null
	 */
	public void logout(final EMCallBack callback) {
		EMChatManager.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				setContactList(new HashMap<String, User>());
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}
}
