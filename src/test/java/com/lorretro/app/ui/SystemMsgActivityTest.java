/*
 * Tests system notices: one member follows another from the follower's page, the follow travels as
 * a chat message, and the followed member's main screen counts it and lists it in
 * SystemMsgActivity. newProcess resets the static notice store and the chat manager's listeners
 * before the test, so screens from earlier tests do not receive the message. The test also adds a
 * notice of another kind directly to the store, checks that each row opens the right page even
 * after being redrawn for another notice, and deletes everything through the confirm dialog.
 */
package com.lorretro.app.ui;

import static com.lorretro.app.Boss.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.bean.Notice;
import com.lorretro.app.chatuidemo.db.MessageTextDb;
import com.easemob.chat.EMChatManager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * System messages: a follow received through the chat cloud becomes a notice, counted on the main
 * screen; the notice opens the follower's page; all notices can be deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemMsgActivityTest {

	/** As in a new process: no notice store open, no chat listeners left by earlier tests' screens. */
	@Before
	public void newProcess() throws Exception {
		// The notice store is a static singleton, so it is nulled to make the next
		// getMessageTextDb open it again.
		MessageTextDb.messageTextDb = null;
		// The listener list is private in EMChatManager, so it is cleared through reflection.
		Field listeners = EMChatManager.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(EMChatManager.getInstance())).clear();
	}

	@Test
	public void aFollowBecomesANoticeThatOpensTheFollower() throws Exception {
		// "m" plus the phone number from its sixth character on.
		String me = "m" + Boss.newPhone().substring(5);
		Boss.register(Boss.newPhone(), me, "secret1");
		// someone follows me from my page, on his device
		String fan = Boss.logIn();
		FriendDetailActivity page = Boss.start(FriendDetailActivity.class, new Intent().putExtra("name", me));
		Boss.waitFor(() -> me.equals(text(page, R.id.single_friend_id)));
		Boss.click(page, R.id.tv_duihua);
		Boss.toast("关注成功");
		// The follow is only complete once the chat manager holds exactly one message for me.
		Boss.waitFor(() -> EMChatManager.getInstance().getMessages(me).size() == 1);

		Boss.logIn(me, "secret1");
		// The chat login is asynchronous, so the main screen is started only after the current
		// chat user is me.
		Boss.waitFor(() -> me.equals(EMChatManager.getInstance().getCurrentUser()));
		MainActivity main = Boss.start(MainActivity.class, Boss.nextStarted());
		TextView count = (TextView) main.findViewById(R.id.header_message_count);
		Boss.waitFor(() -> "1".equals(count.getText().toString()));

		// a notice of the kind with a button ("关注TA"), kept the way the app keeps notices
		Notice other = new Notice();
		other.setType(1);
		other.setName("其他");
		MessageTextDb.getMessageTextDb(main).addNotice(other);
		Boss.click(main, R.id.header_message_count);
		SystemMsgActivity msgs = Boss.start(SystemMsgActivity.class, Boss.nextStarted());
		ListView list = (ListView) msgs.findViewById(R.id.my_notice_list);
		// Two rows: the follow notice at 0 and the added type-1 notice at 1.
		assertEquals(2, list.getCount());
		assertEquals(fan, text(Boss.row(list, 0), R.id.new_title));
		assertEquals("关注了你", text(Boss.row(list, 0), R.id.new_content));
		assertEquals("已关注", text(Boss.row(list, 0), R.id.new_status));
		// performClick is true only when the row's status view has a click listener.
		assertTrue(Boss.row(list, 1).findViewById(R.id.new_status).performClick());

		Boss.row(list, 0).findViewById(R.id.new_icon).performClick();
		Intent follower = Boss.nextStarted();
		assertEquals(FriendDetailActivity.class.getName(), follower.getComponent().getClassName());
		assertEquals(fan, follower.getStringExtra("name"));
		// the follow notice's row drawn again for the other notice opens no one from its picture
		View again = list.getAdapter().getView(1, Boss.row(list, 0), list);
		again.findViewById(R.id.new_icon).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Boss.click(msgs, R.id.img_delete);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确认删除所有消息吗？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the deletion's posted work run before the list is checked.
		Boss.idle(0);
		assertEquals(0, list.getAdapter().getCount());
		// The notices are gone from the store too, not only from the list.
		assertEquals(0, MessageTextDb.getMessageTextDb(msgs).findNotice().size());
	}
}
