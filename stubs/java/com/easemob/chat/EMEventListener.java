// Plain stand-in for the EaseMob chat SDK's EMEventListener: told by EMChatManager of each message
// that reaches the user logged in on this device.
package com.easemob.chat;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
