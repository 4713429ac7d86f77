// Plain stand-in for the EaseMob chat SDK's EMCallBack: how EMChatManager answers a login, a
// logout or a sent message.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
