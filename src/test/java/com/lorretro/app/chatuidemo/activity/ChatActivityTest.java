/*
 * Sends a chat text from the logged-in member to another registered member, then has that member
 * answer through the chat SDK, and checks that the open screen's list grows to two rows. Both
 * sides sign in to the chat service with the lowercase MD5 of their password. The device switches
 * accounts by logging in again as each member in turn.
 */
package com.lorretro.app.chatuidemo.activity;

import static com.lorretro.app.Boss.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.utils.Md5Util;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Chat: a text sent to the user, his answer, the conversation as the screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * Callback that ignores every outcome; the tests wait on state instead.
	 */
	private static final EMCallBack NONE = new EMCallBack() {
		public void onSuccess() {
		}

		public void onError(int code, String message) {
		}

		public void onProgress(int progress, String status) {
		}
	};

	private static void chatLogin(String name) {
		EMChatManager.getInstance().login(name, Md5Util.md5("secret1", "utf-8").toLowerCase(), NONE);
		// The login finishes asynchronously, so the test waits until the current user is this
		// name.
		Boss.waitFor(() -> name.equals(EMChatManager.getInstance().getCurrentUser()));
	}

	@Test
	public void sendsATextAndShowsTheConversation() throws Exception {
		// "h" plus digits from a fresh phone number, which is unique through the shared counter.
		String him = "h" + Boss.newPhone().substring(5);
		Boss.register(Boss.newPhone(), him, "secret1");
		String me = Boss.logIn();
		ChatActivity chat = Boss.start(ChatActivity.class, new Intent().putExtra("userId", him));
		ListView list = (ListView) chat.findViewById(R.id.list);

		// A text of spaces only is sent first; the later count of exactly one message shows that
		// it was not sent.
		Boss.type(chat, R.id.et_sendmessage, "   ");
		Boss.click(chat, R.id.btn_send);
		Boss.type(chat, R.id.et_sendmessage, "周六打球吗?");
		Boss.click(chat, R.id.btn_send);
		Boss.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("周六打球吗?", text(Boss.row(list, 0), R.id.tv_chatcontent));
		// The input field is empty after a send.
		assertEquals("", ((TextView) chat.findViewById(R.id.et_sendmessage)).getText().toString());
		assertEquals(1, EMChatManager.getInstance().getMessages(him).size());

		// his answer, from his device
		chatLogin(him);
		// Built with the SDK directly, as his device would send it, not through a screen.
		EMMessage answer = EMMessage.createSendMessage(EMMessage.Type.TXT);
		answer.addBody(new TextMessageBody("好, 老地方"));
		answer.setReceipt(me);
		EMChatManager.getInstance().sendMessage(answer, NONE);
		// Waits until his side holds the message in its conversation with me.
		Boss.waitFor(() -> EMChatManager.getInstance().getMessages(me).contains(answer));
		chatLogin(me);
		// Back as me, the open screen picks up the answer as its second row.
		Boss.waitFor(() -> list.getAdapter().getCount() == 2);
		// The second row shows the sender's user id.
		assertEquals(him, text(Boss.row(list, 1), R.id.tv_userid));
		assertEquals("好, 老地方", text(Boss.row(list, 1), R.id.tv_chatcontent));
	}
}
