/*
 * Drives ChatActivity for user 1's chat with teacher 2. The stored messages are listed, with times
 * shown only after long gaps. A typed message joins the list and reaches the other client as a
 * PushChat line. Bus events are filtered by target, an image result reloads the stored rows, and
 * pausing clears the current chat.
 */
package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.branolor.woxiao_teacher.AppReset;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.StubServer;
import com.branolor.woxiao_teacher.adapter.ChatMsgViewAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.ChatMsgEntity;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.module.MyServerHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collections;

/** Teacher 1 chats with teacher 2 (李四, connected to the stub by a plain socket). */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	/**
	 * Builds a target-type-1 message; inOut, type, content, target and time are passed straight
	 * through.
	 */
	private static ChatMsgEntity msg(int inOut, int type, String content, int targetID, String sDate) {
		ChatMsgEntity m = new ChatMsgEntity();
		m.setChat_Msg_InOrOut(inOut);
		m.setChat_Msg_Type(type);
		m.setContent(content);
		m.setTarget_Type(1);
		m.setTarget_ID(targetID);
		m.setsDate(sDate);
		return m;
	}

	@Test
	public void chat() throws Exception {
		StubServer.reset();
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		app.getMySharedPreference().setUserID(1);
		app.getMySharedPreference().setSessionKey("key-zhangsan");
		app.getMySharedPreference().setAppSDCardPath(app.getFilesDir().getPath());
		WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(app);
		// Seeds one message with inOut 0 and two with inOut 1; the last is picture img7. They are
		// spaced 1 minute, then 9 minutes apart.
		db.addChatMsg(1, msg(0, 0, "早", 2, "2024-03-01 08:00:00"), 0);
		db.addChatMsg(1, msg(1, 0, "你好", 2, "2024-03-01 08:01:00"), 1);
		db.addChatMsg(1, msg(1, 1, "img7", 2, "2024-03-01 08:10:00"), 1);

		Socket lisi = new Socket("127.0.0.1", StubServer.PORT);
		// Limits each readLine to 5 s, so a missing push fails the test instead of hanging it.
		lisi.setSoTimeout(5000);
		OutputStream out = lisi.getOutputStream();
		BufferedReader in = new BufferedReader(new InputStreamReader(lisi.getInputStream(), "UTF-8"));
		out.write("{\"Cmd\":\"Login\",\"SessionKey\":\"key-lisi\"}\n".getBytes("UTF-8"));
		assertEquals(0, new JSONObject(in.readLine()).getInt("Result"));

		// setup runs create, start and resume, after which the chat must be the current one.
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("TargetType", 1).putExtra("TargetID", 2)).setup();
		ChatActivity a = c.get();
		assertEquals(1, app.getCurrent_Chat_TargetType());
		assertEquals(0, db.getChatList(1).get(0).getChat_Msg_Type()); // HaveNew cleared
		ListView list = (ListView) a.findViewById(R.id.id_chat_listview);
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount());
		// the time shows only after a gap of over 5 minutes
		assertEquals(View.GONE, adapter.getView(1, null, list).findViewById(R.id.id_chat_item_msg_left_tv_sdate).getVisibility());
		// Row 1 follows row 0 by 1 minute and hides its time; row 2 comes 9 minutes after row 1
		// and shows it.
		assertEquals(View.VISIBLE, adapter.getView(2, null, list).findViewById(R.id.id_chat_item_image_left_tv_sdate).getVisibility());

		long end = System.currentTimeMillis() + 5000;
		// Waits up to 5 s for the handler's socket to be online, so the send below goes out over a
		// live connection.
		while (!MyServerHandler.getInstance(app).socketClient.isOnLine && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		((EditText) a.findViewById(R.id.id_chat_et_content)).setText("明天开会");
		a.findViewById(R.id.id_chat_btn_send).performClick();
		// The sent message appears in the list at once, without waiting for any reply.
		assertEquals(4, adapter.getCount());
		assertEquals("明天开会", ((ChatMsgEntity) adapter.getItem(3)).getContent());
		// The other client reads it as a PushChat command carrying the same text.
		JSONObject push = new JSONObject(in.readLine());
		assertEquals("PushChat", push.getString("Cmd"));
		assertEquals("明天开会", push.getString("Content"));
		lisi.close();

		// an incoming message of this chat appears; one of another chat does not
		app.getUiEventBus().post(new ServerEvent(2, msg(1, 0, "收到", 2, "2024-03-01 09:00:00")));
		app.getUiEventBus().post(new ServerEvent(2, msg(1, 0, "别人", 3, "2024-03-01 09:00:00")));
		// Only the event for target 2 is added; the one for target 3 is ignored.
		assertEquals(5, adapter.getCount());

		// an image tap opens the big picture; its answer 514 reloads the stored rows
		adapter.getView(2, null, list).findViewById(R.id.id_chat_item_image_left_tv_content).performClick();
		ShadowActivity.IntentForResult zoom = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ZoomImageActivity.ZOOMINAGE_TYPE_CHATIMG, zoom.intent.getAction());
		shadowOf(a).receiveResult(zoom.intent, 514, new Intent().putExtra("ImageID", "img7"));
		// The 收到 row came only through the bus and was never stored, so the reload drops it.
		assertEquals(4, adapter.getCount()); // the three + the sent one, as stored

		// an outgoing voice message's row type lies within the adapter's type count
		ChatMsgViewAdapter voice = new ChatMsgViewAdapter(a, Collections.singletonList(msg(0, 2, "v1", 2, "2024-03-01 09:05:00")));
		// ListView requires every view type to be below getViewTypeCount, so this checks the
		// outgoing voice row's type index.
		assertTrue(voice.getItemViewType(0) < voice.getViewTypeCount());

		c.pause();
		// Pausing resets the current chat type to 0.
		assertEquals(0, app.getCurrent_Chat_TargetType());
	}
}
