/*
 * Test helpers that put the app into a known logged-in state and drive screens against the stub
 * server. login resets the stub, then writes teacher 1's session into shared preferences and the
 * local database. waitFor polls a condition while running the main looper, and online, next and
 * the other tests' asynchronous checks are built on it. get and lastSend read the stub over HTTP.
 * The remaining helpers click, read text and pass activity results on Robolectric activities.
 */
package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.branolor.woxiao_teacher.*;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.CourseEntity;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.MD5Util;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.json.*;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the send, account and web-app tests: teacher 1 (张三, key-zhangsan) on a fresh stub. */
final class SendUi {
	/**
	 * The preferences give the session that requests carry. saveLogin stores the same user with
	 * the MD5 of "123456", so a later password check against that value can pass.
	 */
	static MyApp login() throws Exception {
		StubServer.reset();
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		app.getMySharedPreference().setUserID(1);
		app.getMySharedPreference().setSessionKey("key-zhangsan");
		app.getMySharedPreference().setLoginName("13800000001");
		List<CourseEntity> courses = new ArrayList<>();
		for (String name : new String[]{"语文", "数学"}) {
			CourseEntity c = new CourseEntity();
			// The ID is read before the add, so 语文 gets 1 and 数学 gets 2.
			c.setCourseID(courses.size() + 1);
			c.setCourseName(name);
			courses.add(c);
		}
		WoXiaoDbHelper.getInstance(app).saveLogin(1, "13800000001", MD5Util.stringToMD5("123456"), "张三", "男",
				"key-zhangsan", courses);
		return app;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 polls 20 ms apart, about 10 s in all, before the assertion fails.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(20);
			// Idling the main looper runs callbacks posted by background work, which the condition
			// may depend on.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void online(MyApp app) throws InterruptedException {
		waitFor(() -> MyServerHandler.getInstance(app).socketClient.isOnLine);
	}

	static String get(String path) throws Exception {
		try (InputStream in = new URL(Constants.HTTPURL + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static JSONObject lastSend() throws Exception {
		// Type 11 returns the teacher's sends as an array, and element 0 is taken as the latest.
		return new JSONArray(get("GetJson.ashx?Type=11&SessionKey=key-zhangsan")).getJSONObject(0);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		// Waits because the start may be posted from a background reply rather than happening at
		// once.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Builds the started activity from the same intent, so it sees the extras the caller put
		// in.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void answer(Activity selector, Activity to, int code) {
		// Delivers the selector's result code and intent to the target as if the selector had been
		// started with request code code.
		shadowOf(to).callOnActivityResult(code, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
