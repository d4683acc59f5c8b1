/*
 * Sends two notices straight to the stub's socket as teacher 1, then opens the status report and
 * checks its list. Each command is one JSON line, and the stub answers with one JSON line. The
 * report loads asynchronously, so the test polls the main looper until the list has an adapter,
 * then renders two rows to check their titles and delivery text.
 */
package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.AppReset;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/** The teacher's sends, newest first, with their delivered counts, fetched from the stub. */
@RunWith(RobolectricTestRunner.class)
public class StatusReportActivityTest {
	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	@Test
	public void showsSendsWithDelivery() throws Exception {
		StubServer.reset();
		try (Socket s = new Socket("127.0.0.1", StubServer.PORT)) {
			// A 5 s read timeout makes readLine fail instead of hanging if the stub sends no
			// reply.
			s.setSoTimeout(5000);
			OutputStream out = s.getOutputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			// a colleague notice to 李四, who is not connected, then a parent notice to class 101 (2 families)
			out.write(("{\"Cmd\":\"TeacherNotice\",\"SessionKey\":\"key-zhangsan\",\"UserID\":1,\"UserName\":\"张三\","
					+ "\"SendMode\":3,\"TargetIDs\":\"2\",\"Content\":\"开会\",\"SDate\":\"\",\"Reserve\":\"\"}\n").getBytes("UTF-8"));
			// Result 0 is the stub's success code. Both sends must succeed, or the report would
			// show fewer rows.
			assertEquals(0, new JSONObject(in.readLine()).getInt("Result"));
			out.write(("{\"Cmd\":\"Notice\",\"SessionKey\":\"key-zhangsan\",\"UserID\":1,\"UserName\":\"张三\","
					+ "\"Range\":\"101\",\"Content\":\"放假\",\"SDate\":\"\",\"Reserve\":\"\"}\n").getBytes("UTF-8"));
			assertEquals(0, new JSONObject(in.readLine()).getInt("Result"));
		}
		// These preferences are the session that the report request uses. Without them, no sends
		// for teacher 1 would come back.
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		app.getMySharedPreference().setUserID(1);
		app.getMySharedPreference().setSessionKey("key-zhangsan");

		StatusReportActivity a = Robolectric.buildActivity(StatusReportActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.id_status_report_listview);
		// Polls for up to 10 s. If the adapter is still null after that, the getCount below fails
		// with an exception rather than an assertion.
		long end = System.currentTimeMillis() + 10000;
		while (list.getAdapter() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the later parent notice, since the list is newest first. Both families in class
		// 101 count as delivered.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("家长通知", ((TextView) row.findViewById(R.id.id_item_status_report_title)).getText().toString());
		assertEquals("全部已送达 >", ((TextView) row.findViewById(R.id.id_item_status_report_status)).getText().toString());
		row = list.getAdapter().getView(1, null, list);
		// Row 1 is the colleague notice. Its one target, 李四, is not connected, hence 0 of 1.
		assertEquals("0/1人已送达 >", ((TextView) row.findViewById(R.id.id_item_status_report_status)).getText().toString());
	}
}
