// Plain stand-in for the EaseMob chat SDK's TextMessageBody: the text a chat message carries.
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
