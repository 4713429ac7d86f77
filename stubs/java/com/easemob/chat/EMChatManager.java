// Plain stand-in for the EaseMob chat cloud's EMChatManager: there is no chat server; this object
// is the cloud, in memory. Login takes any non-empty user name and password and remembers the
// user; sent messages are kept per receiver. A message reaches the event listeners when its
// receiver is the user logged in here and a listener is registered (at once, or at the next login
// or registration, as a cloud hands over messages kept while one was away). Like the SDK, it
// answers callbacks and listeners on a background thread. Signing in as the user of this device
// on another one disconnects this device with a conflict.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final int ERROR_INVALID_USER_OR_PASSWORD = -1005;
	private static final int ERROR_NOT_LOGGED_IN = -1001;

	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, List<EMMessage>> inboxes = new HashMap<String, List<EMMessage>>();
	private final List<EMEventListener> listeners = new ArrayList<EMEventListener>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	/** Every message sent, in order. */
	private final List<EMMessage> sent = new ArrayList<EMMessage>();
	private String currentUser;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String user, final String password, final EMCallBack callBack) {
		answer(new Runnable() {
			@Override
			public void run() {
				if (user == null || user.length() == 0 || password == null || password.length() == 0) {
					callBack.onError(ERROR_INVALID_USER_OR_PASSWORD, "用户名或密码为空");
					return;
				}
				synchronized (EMChatManager.this) {
					currentUser = user;
				}
				callBack.onSuccess();
				deliver();
			}
		});
	}

	/** Another device signs in as user: if that is the user logged in here, this device is disconnected. */
	public void loginOnOtherDevice(final String user) {
		answer(new Runnable() {
			@Override
			public void run() {
				List<EMConnectionListener> to;
				synchronized (EMChatManager.this) {
					if (currentUser == null || !currentUser.equals(user)) {
						return;
					}
					to = new ArrayList<EMConnectionListener>(connectionListeners);
				}
				for (EMConnectionListener l : to) {
					l.onDisconnected(EMError.CONNECTION_CONFLICT);
				}
			}
		});
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public synchronized void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/** The user logged in here, or null. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public void logout(final EMCallBack callBack) {
		synchronized (this) {
			currentUser = null;
		}
		answer(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess();
			}
		});
	}

	/** The conversations are already in memory: nothing to load. */
	public void loadAllConversations() {
	}

	public synchronized void registerEventListener(EMEventListener listener) {
		listeners.add(listener);
		answer(new Runnable() {
			@Override
			public void run() {
				deliver();
			}
		});
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	public void sendMessage(final EMMessage message, final EMCallBack callBack) {
		answer(new Runnable() {
			@Override
			public void run() {
				String from;
				synchronized (EMChatManager.this) {
					from = currentUser;
					if (from != null) {
						message.setFrom(from);
						List<EMMessage> inbox = inboxes.get(message.getTo());
						if (inbox == null) {
							inbox = new ArrayList<EMMessage>();
							inboxes.put(message.getTo(), inbox);
						}
						inbox.add(message);
						sent.add(message);
					}
				}
				if (from == null) {
					callBack.onError(ERROR_NOT_LOGGED_IN, "未登录");
					return;
				}
				callBack.onSuccess();
				deliver();
			}
		});
	}

	/** The messages sent to user so far, oldest first. */
	public synchronized List<EMMessage> getMessages(String user) {
		List<EMMessage> inbox = inboxes.get(user);
		return inbox == null ? new ArrayList<EMMessage>() : new ArrayList<EMMessage>(inbox);
	}

	/** The text messages between the logged-in user and username, oldest first. */
	public synchronized EMConversation getConversation(String username) {
		List<EMMessage> messages = new ArrayList<EMMessage>();
		for (EMMessage m : sent) {
			if (m.getType() == EMMessage.Type.TXT && currentUser != null
					&& (currentUser.equals(m.getFrom()) && username.equals(m.getTo())
							|| username.equals(m.getFrom()) && currentUser.equals(m.getTo()))) {
				messages.add(m);
			}
		}
		return new EMConversation(messages);
	}

	/** Hands the logged-in user's messages not yet handed over to the listeners. */
	private void deliver() {
		List<EMMessage> messages = new ArrayList<EMMessage>();
		List<EMEventListener> to;
		synchronized (this) {
			List<EMMessage> inbox = inboxes.get(currentUser);
			if (inbox == null || listeners.isEmpty()) {
				return;
			}
			for (EMMessage m : inbox) {
				if (!m.delivered) {
					m.delivered = true;
					messages.add(m);
				}
			}
			to = new ArrayList<EMEventListener>(listeners);
		}
		for (EMMessage m : messages) {
			for (EMEventListener l : to) {
				l.onEvent(new EMNotifierEvent(m.getType() == EMMessage.Type.CMD
						? EMNotifierEvent.Event.EventNewCMDMessage : EMNotifierEvent.Event.EventNewMessage, m));
			}
		}
	}

	private static void answer(Runnable r) {
		Thread thread = new Thread(r, "EMChatManager");
		thread.setDaemon(true);
		thread.start();
	}
}
