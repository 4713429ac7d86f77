// Plain stand-in for the EaseMob chat SDK's EMConnectionListener: told by EMChatManager when this
// device loses its chat connection, with the reason (EMError).
package com.easemob;

public interface EMConnectionListener {

	void onDisconnected(int error);
}
