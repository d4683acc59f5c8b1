/*
 * Uploads a JPEG to the stub as image zi1, then opens ZoomImageActivity for that chat image on a
 * simulated wifi connection. It waits for the downloaded big copy and the small copy to appear in
 * the chat image folder. A long press then saves to the gallery, and back returns result 514 with
 * the ImageID. NATIVE graphics mode is set so the test runs with real bitmap decoding.
 */
package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.branolor.woxiao_teacher.AppReset;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

/** A chat picture without its big copy downloads it on wifi, saves the small one, saves to the gallery and answers 514. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomImageActivityTest {
	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	@Test
	public void downloadsBigPicture() throws Exception {
		StubServer.reset();
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// A blank 400 by 300 image encoded in memory. Its byte count is later compared with the
		// downloaded file's length.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		// The stub stores the posted body under ImageID zi1, which the activity later downloads.
		HttpURLConnection up = (HttpURLConnection) new URL(StubServer.BASE
				+ "/Woxiao_WebService/Upload.ashx?ImageID=zi1").openConnection();
		up.setDoOutput(true);
		up.setRequestProperty("Content-Type", "image/jpeg");
		try (OutputStream o = up.getOutputStream()) {
			o.write(jpg.toByteArray());
		}
		// 200 confirms the stub holds the image before the activity asks for it.
		assertEquals(200, up.getResponseCode());

		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		app.getMySharedPreference().setUserID(1);
		app.getMySharedPreference().setSessionKey("key-zhangsan");
		// Points the app's storage root at the test's files directory, so the saved files can be
		// found below.
		app.getMySharedPreference().setAppSDCardPath(app.getFilesDir().getPath());
		// A connected wifi network, set here to satisfy the download-on-wifi behaviour the test is
		// named for.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		Intent intent = new Intent(app, ZoomImageActivity.class).setAction(ZoomImageActivity.ZOOMINAGE_TYPE_CHATIMG)
				.putExtra("ImageID", "zi1").putExtra("targetType", 1).putExtra("targetID", 2);
		ZoomImageActivity a = Robolectric.buildActivity(ZoomImageActivity.class, intent).setup().get();
		// The folder is under user ID 1 then ChatImg then 12. The path is the one the activity is
		// expected to write.
		File dir = new File(app.getFilesDir(), "1/ChatImg/12");
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s for the small copy, and the assertions run after that wait. The big
		// copy must match the uploaded byte size exactly.
		while (!new File(dir, "zi1.jpg").exists() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(jpg.size(), new File(dir, "zi1_big.jpg").length());
		assertTrue(new File(dir, "zi1.jpg").exists());

		// a long press offers 保存, which puts the picture in the gallery named by the time
		long now = SystemClock.uptimeMillis();
		// A down event with no up, followed by a second of looper time, lets the long-press
		// timeout fire and show the dialog.
		a.findViewById(R.id.id_zoomimage).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String name = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues()
				.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
		// The gallery entry's display name must be 14 digits plus .jpg, the time-based name.
		assertTrue(name, name.matches("\\d{14}\\.jpg"));

		// Back sets result 514 and returns the ImageID, so the caller knows which picture was
		// viewed.
		a.onBackPressed();
		assertEquals(514, shadowOf(a).getResultCode());
		assertEquals("zi1", shadowOf(a).getResultIntent().getStringExtra("ImageID"));
	}
}
