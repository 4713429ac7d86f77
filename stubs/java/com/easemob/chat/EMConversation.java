// Plain stand-in for the EaseMob chat SDK's EMConversation: the text messages between the user
// logged in here and one other user, oldest first, as EMChatManager kept them.
package com.easemob.chat;

import java.util.List;

public class EMConversation {
	private final List<EMMessage> messages;

	EMConversation(List<EMMessage> messages) {
		this.messages = messages;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}
}
