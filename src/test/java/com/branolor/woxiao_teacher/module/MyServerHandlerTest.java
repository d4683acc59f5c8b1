/*
 * Runs MyServerHandler and the services around it against the stub server: logins, the guard
 * service restarting the core service, boot and alarm wake-ups, incoming pushes stored in the
 * database, and send results. Every MyServerEvent posted on the UI event bus is collected in
 * events. next polls that list while idling the main looper, so a test can wait, in order, for
 * events that come from socket threads. setUp resets the stub's data, and tearDown drops the app
 * singletons.
 */
package com.branolor.woxiao_teacher.module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.branolor.woxiao_teacher.*;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.ChatMsgEntity;
import com.branolor.woxiao_teacher.event.*;
import com.branolor.woxiao_teacher.ui.LoginActivity;
import com.branolor.woxiao_teacher.ui.SendNotice;
import com.branolor.woxiao_teacher.view.Notifier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MyServerHandlerTest {
	private MyApp app;
	private MySharedPreference pref;
	private final List<MyServerEvent> events = new ArrayList<>();

	/**
	 * Called by the UI event bus once setUp has registered the test; events are kept in arrival
	 * order.
	 */
	public void onEvent(MyServerEvent e) {
		events.add(e);
	}

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
		app = (MyApp) RuntimeEnvironment.getApplication();
		pref = app.getMySharedPreference();
		app.getUiEventBus().register(this);
		// Forgets service starts recorded so far, so startedService sees only those the test
		// causes.
		shadowOf(app).clearStartedServices();
	}

	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	/**
	 * Polls for up to 5 s. Idling the main looper each turn delivers posted events, and the 20 ms
	 * sleep lets socket threads move on.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** waits for the next event of that class and what; drops it and those before it */
	private MyServerEvent next(Class<?> type, int what) throws InterruptedException {
		// A one-element array, because the lambda cannot assign a local variable.
		final MyServerEvent[] found = new MyServerEvent[1];
		waitFor(() -> {
			for (int i = 0; i < events.size(); i++) {
				if (type.isInstance(events.get(i)) && events.get(i).what == what) {
					found[0] = events.get(i);
					// Dropping the match and everything before it means a later call sees only
					// later events, so two calls for the same event wait for two separate events.
					events.subList(0, i + 1).clear();
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/**
	 * Stores user 1 and the key; creating CoreService must then lead to a ServerEvent 1 with
	 * result 0, the successful login.
	 */
	private MyServerHandler connect(String key) throws InterruptedException {
		pref.setUserID(1);
		pref.setSessionKey(key);
		Robolectric.buildService(CoreService.class).create();
		assertEquals(0, next(ServerEvent.class, 1).getObj());
		return MyServerHandler.getInstance(app);
	}

	private String startedService() throws InterruptedException {
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		return shadowOf(app).getNextStartedService().getComponent().getClassName();
	}

	@Test
	public void sessionLoginAndGuard() throws Exception {
		// With no session stored, opening SendNotice must send the user to LoginActivity.
		SendNotice screen = Robolectric.buildActivity(SendNotice.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		MyServerHandler h = connect("key-zhangsan");
		// A key the stub does not know must come back as a ServerEvent 1 with a nonzero result.
		h.login_Connect("no-such-key");
		assertNotEquals(0, next(ServerEvent.class, 1).getObj());

		shadowOf(app).clearStartedServices();
		// Starting CoreService with a command must in turn start GuardService.
		ServiceController<CoreService> core = Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
		assertEquals(GuardService.class.getName(), startedService());
		Robolectric.buildService(GuardService.class).create().startCommand(0, 1);
		// guardSocket is private and is read by reflection.
		waitFor(() -> ReflectionHelpers.getField(core.get(), "guardSocket") != null);
		core.destroy();
		// GuardService starts CoreService again (the guard thread may start GuardService first)
		waitFor(() -> {
			// Pops one recorded start on each poll and skips GuardService starts until a
			// CoreService start shows up.
			Intent started = shadowOf(app).getNextStartedService();
			return started != null && CoreService.class.getName().equals(started.getComponent().getClassName());
		});
	}

	@Test
	public void wakeUps() throws Exception {
		// The receiver is called directly; a boot-completed intent must start CoreService.
		MyBroadcastReceiver receiver = new MyBroadcastReceiver();
		receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(CoreService.class.getName(), startedService());

		connect("key-zhangsan");
		// After login, a repeating alarm must be scheduled with interval Constants.ALARMTIMING,
		// and it must fire an intent with the ALARMSERVICE action.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(Constants.ALARMTIMING, alarm.interval);
		assertEquals(Constants.ALARMSERVICE, shadowOf(alarm.operation).getSavedIntent().getAction());

		// With a last-message time 2 minutes old, the alarm must yield a SocketEvent 2 that
		// carries a message, and the stored time must be replaced.
		String fresh = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 120000));
		pref.setLastMessageTime(fresh);
		receiver.onReceive(app, new Intent(Constants.ALARMSERVICE));
		assertNotNull(next(SocketEvent.class, 2).getMsg());
		assertNotEquals(fresh, pref.getLastMessageTime());

		// With a time long past, the alarm must instead yield SocketEvent 1, then 0, then a new
		// successful login.
		pref.setLastMessageTime("2000-01-01 00:00:00");
		receiver.onReceive(app, new Intent(Constants.ALARMSERVICE));
		next(SocketEvent.class, 1);
		next(SocketEvent.class, 0);
		assertEquals(0, next(ServerEvent.class, 1).getObj());
	}

	@Test
	public void incomingPushesAreStored() throws Exception {
		// Puts the SD card path in a folder under the app files, where the pushed picture is
		// saved.
		File sd = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sd");
		pref.setAppSDCardPath(sd.getPath());
		connect("key-zhangsan");
		// Uploads img1 to the stub's web service first, so the later picture message can be
		// fetched.
		assertNotNull(MyHttpHandler.request(Constants.HTTPURL + "Upload.ashx?ImageID=img1", new byte[]{1, 2, 3}));
		app.setCurrent_Chat_TargetType(1); // the chat with 李四 (teacher 2) is open at first
		app.setCurrent_Chat_TargetID(2);

		// A second client logs in with key-lisi and sends line-delimited JSON commands to user 1
		// through the stub.
		try (Socket lisi = new Socket("127.0.0.1", StubServer.PORT)) {
			Writer w = new OutputStreamWriter(lisi.getOutputStream(), "UTF-8");
			w.write("{\"Cmd\":\"Login\",\"SessionKey\":\"key-lisi\"}\n"
					+ "{\"Cmd\":\"Chat\",\"SessionKey\":\"key-lisi\",\"TargetType\":1,\"TargetID\":1,\"MsgType\":0,\"Content\":\"你好\",\"SDate\":\"\"}\n");
			w.flush();
			assertEquals("你好", ((ChatMsgEntity) next(ServerEvent.class, 2).getObj()).getContent());
			assertEquals(0, Notifier.notifyNum); // the open chat
			app.setCurrent_Chat_TargetID(0);
			// With the chat closed, three more pushes follow: a picture chat, a teacher notice and
			// a homework, reported as ServerEvents 2, 3 and 4.
			w.write("{\"Cmd\":\"Chat\",\"SessionKey\":\"key-lisi\",\"TargetType\":1,\"TargetID\":1,\"MsgType\":1,\"Content\":\"img1\",\"SDate\":\"\"}\n"
					+ "{\"Cmd\":\"TeacherNotice\",\"SessionKey\":\"key-lisi\",\"UserID\":2,\"UserName\":\"李四\",\"SendMode\":3,\"TargetIDs\":\"1\",\"Content\":\"开会\",\"SDate\":\"\",\"Reserve\":\"\"}\n"
					+ "{\"Cmd\":\"HomeWork\",\"SessionKey\":\"key-lisi\",\"UserID\":2,\"ClassID\":\"101\",\"CourseID\":2,\"Content\":\"口算\",\"SDate\":\"\",\"Reserve\":\"\"}\n");
			w.flush();
			next(ServerEvent.class, 2);
			assertEquals("开会", next(ServerEvent.class, 3).getObj());
			next(ServerEvent.class, 4);
		}
		WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(app);
		// Both chat lines are stored in order; the second has message type 1, the picture.
		List<ChatMsgEntity> chat = db.getChatHistory(1, 1, 2, 10);
		assertEquals("你好", chat.get(0).getContent());
		assertEquals(1, chat.get(1).getChat_Msg_Type());
		assertTrue(new File(sd, "1/ChatImg/12/img1.jpg").exists());
		assertEquals("口算", db.getHomeWorkList(1, 2, 10).get(0).getContent());
		// Keyed by Target_Type, so the map keeps one entry per type: type 2 is the notice with
		// target 1, and type 3 is the homework with target 2.
		Map<Integer, ChatMsgEntity> rows = new HashMap<>();
		for (ChatMsgEntity row : db.getChatList(1)) {
			rows.put(row.getTarget_Type(), row);
		}
		assertEquals("[图片]", rows.get(1).getContent());
		assertEquals(1, rows.get(1).getChat_Msg_Type()); // HaveNew once that chat was closed
		assertEquals(1, rows.get(2).getChat_Msg_Type());
		assertEquals(1, rows.get(2).getTarget_ID());
		assertEquals(2, rows.get(3).getTarget_ID());
		assertNotEquals("", pref.getLastMessageTime());
		assertEquals(3, Notifier.notifyNum); // picture, notice and homework
	}

	@Test
	public void sendsComeBackWithResults() throws Exception {
		MyServerHandler h = connect("key-zhangsan");
		h.send_HomeWork("key-zhangsan", 1, 101, 1, "预习", "20240301 08:00:00", "");
		// Each kind of send reports through its own ServerEvent: 5 for homework, 6 for notice, 7
		// for teacher notice, with 0 for success.
		assertEquals(0, next(ServerEvent.class, 5).getObj());
		h.send_Notice("key-zhangsan", 1, "张三", "1101", "家长会", "20240301 08:00:00", "");
		assertEquals(0, next(ServerEvent.class, 6).getObj());
		h.send_TeacherNotice("key-zhangsan", 1, "张三", 0, "0", "开会", "20240301 08:00:00", "");
		assertEquals(0, next(ServerEvent.class, 7).getObj());
		// An unknown key and an empty target ID list must both give nonzero results.
		h.send_HomeWork("bad-key", 1, 101, 1, "预习", "20240301 08:00:00", "");
		assertNotEquals(0, next(ServerEvent.class, 5).getObj());
		h.send_Notice("key-zhangsan", 1, "张三", "", "家长会", "20240301 08:00:00", "");
		assertNotEquals(0, next(ServerEvent.class, 6).getObj());

		// Two reports in a row must leave a single type 4 chat list entry holding the latest text.
		h.addStatusReport("第一条");
		h.addStatusReport("第二条");
		int reports = 0;
		for (ChatMsgEntity row : WoXiaoDbHelper.getInstance(app).getChatList(1)) {
			if (row.getTarget_Type() == 4) {
				reports++;
				assertEquals("第二条", row.getContent());
			}
		}
		assertEquals(1, reports);
	}
}
