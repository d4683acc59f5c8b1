/*
 * Exercises the login screen against the stub server. An empty password is refused locally, a
 * wrong one is refused by the server, and a right one opens the main screen with the session
 * stored and user data written to the local database. The file also holds waitFor, the polling
 * helper that other UI tests import.
 */
package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.branolor.woxiao_teacher.AppReset;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.StubServer;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Log in against the stub. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** Idles the main looper until cond holds. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Polls for up to 8000 ms. Each pass idles the main looper so posted results get handled,
		// then sleeps 20 ms so background threads can progress.
		long end = System.currentTimeMillis() + 8000;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The condition is checked once more after the loop, so one met on the last pass still
		// passes; otherwise the test fails with "timed out".
		assertTrue("timed out", cond.getAsBoolean());
	}

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
	}

	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	/**
	 * Builds a fresh activity, fills both fields and clicks login; callers use the returned
	 * activity to see what it started.
	 */
	private LoginActivity login(String mobile, String pwd) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.id_login_txt_mobile)).setText(mobile);
		((EditText) a.findViewById(R.id.id_login_txt_pwd)).setText(pwd);
		a.findViewById(R.id.id_login_btn_login).performClick();
		return a;
	}

	@Test
	public void emptyOrWrongPassword() throws Exception {
		login("13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog()); // no loading dialog: nothing sent

		LoginActivity a = login("13800000001", "999999");
		waitFor(() -> "账号或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
		// After a failed login the session key reads as an empty string, not null.
		assertEquals("", ((MyApp) a.getApplication()).getMySharedPreference().getSessionKey());
	}

	@Test
	public void rightPassword() throws Exception {
		LoginActivity a = login("13800000001", "123456");
		// peekNextStartedActivity waits without removing the intent, so getNextStartedActivity
		// below still gets it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());

		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		assertEquals(1, app.getMySharedPreference().getUserID());
		assertEquals("13800000001", app.getMySharedPreference().getLoginName());
		assertTrue(app.getMySharedPreference().getSessionKey().length() > 0);
		WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(app);
		assertEquals("张三", db.getUserName(1));
		// Login must have stored exactly the two courses the stub gives user 1.
		assertEquals(2, db.getCourseList().size()); // 语文, 数学
	}
}
