/*
 * Sends a teacher notice to a department while a second client, connected to the stub over a raw
 * socket with another session key, waits for the push. The department is picked through the range
 * dialog and the group selector. The test checks the label, the member count and the member tags.
 * It then feeds the member handler an empty reply, cancels a second range choice, sends, and reads
 * the pushed line. A final send attempt is refused, which shows the range was cleared.
 */
package com.branolor.woxiao_teacher.ui;

import static com.branolor.woxiao_teacher.ui.SendUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.*;
import com.branolor.woxiao_teacher.*;
import com.branolor.woxiao_teacher.view.flowlayout.TagFlowLayout;
import java.io.*;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

/** A department range with its members, sent to the connected colleague, then the range cleared. */
@RunWith(RobolectricTestRunner.class)
public class SendTeacherNoticeTest {
	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	@Test
	public void sendToDepartment() throws Exception {
		MyApp app = login();
		// 李四, in 教务处 like 张三, is online
		Socket lisi = new Socket("127.0.0.1", StubServer.PORT);
		// Reads time out after 10 s, so a missing push fails the test instead of hanging it.
		lisi.setSoTimeout(10000);
		BufferedReader pushes = new BufferedReader(new InputStreamReader(lisi.getInputStream(), StandardCharsets.UTF_8));
		// One JSON line logs the second client in; its reply is read and dropped so that the next
		// readLine gets the push.
		lisi.getOutputStream().write("{\"Cmd\":\"Login\",\"SessionKey\":\"key-lisi\"}\n".getBytes(StandardCharsets.UTF_8));
		pushes.readLine();

		SendTeacherNotice a = Robolectric.buildActivity(SendTeacherNotice.class).setup().get();
		click(a, R.id.id_action_bar_right_tvbutton);
		assertEquals("请选择发送范围", toast());
		click(a, R.id.id_sendteachernotice_btn_range);
		// Item 1 of the range dialog, once confirmed, opens the department selector.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PublicSelectorGroupItems depts = next(a, PublicSelectorGroupItems.class);
		ListView list = (ListView) depts.findViewById(R.id.id_selectoritems_listview);
		waitFor(() -> list.getWidth() > 0); // the list lies beside the A-Z bar, not under it
		assertEquals(depts.findViewById(R.id.id_selectoritems_sidrbar).getLeft(), list.getRight());
		// Clicking the first row's view selects that department.
		list.getAdapter().getView(0, null, list).performClick();
		click(depts, R.id.id_action_bar_right_tvbutton);
		answer(depts, a, 1);
		assertEquals("教务处", text(a, R.id.id_sendteachernotice_tv_range));
		// The drawer text gives the member count for the chosen department, 2.
		assertEquals("共发送2人", text(a, R.id.id_sendteachernotice_drawer_tv));
		click(a, R.id.id_sendteachernotice_btn_drawer);
		TagFlowLayout tags = (TagFlowLayout) a.findViewById(R.id.id_sendteachernotice_TagFlowLayout);
		// Opening the drawer requests the members, and their tags appear only after the reply is
		// handled.
		waitFor(() -> tags.getChildCount() == 2);
		// a members request that fails hands on an empty body, which adds no tag
		android.os.Message failed = a.memberHandler.obtainMessage(100);
		failed.getData().putString("JSON", "");
		a.memberHandler.handleMessage(failed);
		// another range tapped and then cancelled leaves the department range in force
		click(a, R.id.id_sendteachernotice_btn_range);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Idling runs anything the cancelled dialog posted before the content is entered.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		((EditText) a.findViewById(R.id.id_sendteachernotice_et_content)).setText("下午开会");
		online(app);
		click(a, R.id.id_action_bar_right_tvbutton);
		waitFor(() -> "发送成功".equals(toast()));
		// After the login reply, the next line on the second client's socket is the push.
		String push = pushes.readLine();
		assertTrue(push, push.contains("PushNotice") && push.contains("下午开会"));
		lisi.close();
		// The stub records one delivery, which matches the single push read above.
		assertEquals(1, lastSend().getInt("Deliver"));
		// Sending again at once is refused, because the successful send cleared the range.
		click(a, R.id.id_action_bar_right_tvbutton);
		assertEquals("请选择发送范围", toast());
	}
}
