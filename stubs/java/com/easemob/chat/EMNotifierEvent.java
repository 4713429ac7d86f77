// Plain stand-in for the EaseMob chat SDK's EMNotifierEvent: what happened (a command message
// arrived) and its data (the EMMessage).
package com.easemob.chat;

public class EMNotifierEvent {

	public enum Event {
		EventNewCMDMessage, EventNewMessage
	}

	private final Event event;
	private final Object data;

	EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
