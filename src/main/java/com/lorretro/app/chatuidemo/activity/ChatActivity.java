/*
 * A single text chat with the user named by the "userId" extra. Each time something changes, the
 * message list is reloaded from the SDK conversation.
 */
package com.lorretro.app.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMEventListener;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifierEvent;
import com.easemob.chat.TextMessageBody;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊：与 "userId" 的会话，文字消息
 */
public class ChatActivity extends Activity implements EMEventListener {

	/**
	 * The page name reported to analytics, set in onCreate.
	 */
	private String TGANAME = "";
	private String toChatUsername;
	private ListView listView;
	private EditText mEditTextContent;
	private MessageAdapter adapter;
	/**
	 * The adapter reads this shared list, and only refresh replaces its contents.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		DGApplication.getInstance().addActivity(this);
		TGANAME = ChatActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		// The peer id is the key for the conversation, the sender filter and the view-type choice.
		toChatUsername = getIntent().getStringExtra("userId");
		((TextView) findViewById(R.id.header_title)).setText(toChatUsername);
		findViewById(R.id.header_menu_or_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		listView = (ListView) findViewById(R.id.list);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(mEditTextContent.getText().toString());
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME);
		MobclickAgent.onResume(this);
		// Reloading before registering means that messages which arrived while the screen was
		// paused are also shown.
		refresh();
		EMChatManager.getInstance().registerEventListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
		// This pairs with the registration in onResume, so events reach this screen only while it
		// is in front.
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	private void refresh() {
		messages.clear();
		// The whole conversation is copied every time. Nothing is appended.
		messages.addAll(EMChatManager.getInstance().getConversation(toChatUsername)
				.getAllMessages());
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message. When the list is empty, the index is -1.
		listView.setSelection(messages.size() - 1);
	}

	private void sendText(String content) {
		// Input that is blank or only whitespace is dropped without sending.
		if (content.trim().length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// The box is cleared before the send result is known, so if the send fails the text is
		// gone.
		mEditTextContent.setText("");
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			public void onSuccess() {
				// The SDK callback does not promise to run on the UI thread, so list updates are
				// posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						refresh();
					}
				});
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * 对方发来的新消息
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		// Only new-message events sent by this peer trigger a reload. Messages from other users
		// are ignored here.
		if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage
				&& toChatUsername.equals(((EMMessage) event.getData()).getFrom())) {
			runOnUiThread(new Runnable() {
				public void run() {
					refresh();
				}
			});
		}
	}

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// With two view types, ListView reuses a row only for the same kind, so a sent bubble
			// never turns into a received one.
			return 2;
		}

		// 0 自己发的，1 收到的
		@Override
		public int getItemViewType(int position) {
			// A message is type 1 (received) when its sender is the peer, and type 0 otherwise.
			return toChatUsername.equals(messages.get(position).getFrom()) ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = messages.get(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						getItemViewType(position) == 1 ? R.layout.row_received_message
								: R.layout.row_sent_message, parent, false);
			}
			// Only received rows show the sender's id.
			if (getItemViewType(position) == 1) {
				((TextView) convertView.findViewById(R.id.tv_userid)).setText(message.getFrom());
			}
			((TextView) convertView.findViewById(R.id.tv_chatcontent))
					.setText(((TextMessageBody) message.getBody()).getMessage());
			return convertView;
		}
	}
}
