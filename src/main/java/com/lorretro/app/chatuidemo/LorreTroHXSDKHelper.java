/*
 * Holds the chat SDK state shared by the app: the in-memory contact table, the current user id and
 * logout.
 */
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

	/**
	 * The table is null until onInit runs, so getContactList returns null before then.
	 */
	private Map<String, User> contactList;

	/**
	 * 应用启动时调用: 好友表从空开始
	 */
	public void onInit(Context context) {
		contactList = new HashMap<String, User>();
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
		// The value is read from EMChatManager on each call. Nothing is cached here.
		return EMChatManager.getInstance().getCurrentUser();
	}

	/**
	 * 退出环信并清空好友表; callback 可为 null
	 */
	public void logout(final EMCallBack callback) {
		EMChatManager.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				// The table is cleared only on success. A failed logout keeps the old contacts in
				// memory.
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
				// Every event is forwarded only when a callback was given.
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}
}
