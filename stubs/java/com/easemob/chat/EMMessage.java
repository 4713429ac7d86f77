// Plain stand-in for the EaseMob chat SDK's EMMessage: one message, its receiver, sender, string
// attributes and body, kept as given.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

	public enum Type {
		CMD, TXT
	}

	private final Type type;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private String to;
	private String from;
	private MessageBody body;
	/** Handed to the receiver's event listeners already. */
	boolean delivered;

	private EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type);
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public Type getType() {
		return type;
	}

	public String getTo() {
		return to;
	}

	/** The logged-in user who sent it; null until sent. */
	public String getFrom() {
		return from;
	}

	void setFrom(String from) {
		this.from = from;
	}

	/** def when the attribute was never set. */
	public String getStringAttribute(String key, String def) {
		String value = attributes.get(key);
		return value == null ? def : value;
	}

	public MessageBody getBody() {
		return body;
	}
}
