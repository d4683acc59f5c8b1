/*
 * Checks the splash screen. It starts nothing for the first 1600 ms of main-looper time and has
 * finished and started the next screen by 1800 ms. With no session key it opens login and leaves
 * the database and the app's SD card folders in place. With a stored key it opens the main screen
 * and puts the server handler in use.
 */
package com.branolor.woxiao_teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.LoginActivity;
import com.branolor.woxiao_teacher.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	private Intent openedAfterSplash() {
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).create().get();
		// Looper time is advanced in two steps so that the switch falls between 1600 and 1800 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(null, shadowOf(a).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void splashMakesDatabaseAndFoldersThenOpensLoginOrMain() {
		// Storage is reported as mounted so that the splash can set up the SD card paths checked
		// below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent next = openedAfterSplash();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		MyApp app = (MyApp) org.robolectric.RuntimeEnvironment.getApplication();
		assertTrue(app.getDatabasePath(Constants.DBNAME).exists());
		assertTrue(app.getMySharedPreference().getAppSDCardPath().endsWith(Constants.SDCARD_PATH));
		assertTrue(new File(app.getMySharedPreference().getAppIconPath()).isDirectory());

		// The stored session key is what sends the second splash to the main screen instead of
		// login.
		app.getMySharedPreference().setSessionKey("key-1");
		next = openedAfterSplash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(MyServerHandler.getInstance(app).onUse);
	}
}
