/*
 * Sends a notice to two ticked classes with SMS switched on, after checking the refusals. It
 * checks the class label, the bytes written to the socket, and that the form clears after success.
 * To see what goes out, the test uses reflection to replace the socket client's private out field
 * with a stream that copies each written block into a buffer before passing it on.
 */
package com.branolor.woxiao_teacher.ui;

import static com.branolor.woxiao_teacher.ui.SendUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.*;
import com.branolor.woxiao_teacher.*;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.module.SocketClient;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.SwitchButton.SwitchButton;
import java.io.*;
import java.lang.reflect.Field;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Ticked classes label, the SMS switch as reserve "999", result toast and a cleared form. */
@RunWith(RobolectricTestRunner.class)
public class SendNoticeTest {
	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	@Test
	public void sendNotice() throws Exception {
		MyApp app = login();
		SendNotice a = Robolectric.buildActivity(SendNotice.class).setup().get();
		click(a, R.id.id_action_bar_right_tvbutton);
		assertEquals("请选择班级...", toast());

		click(a, R.id.id_sendnotice_btn_sect);
		MyClsClassSelectorActivity classes = next(a, MyClsClassSelectorActivity.class);
		ListView list = (ListView) classes.findViewById(R.id.id_clsclass_selector_listview);
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(1);
		// Both ticked rows are confirmed with the selector's own right button before the result
		// goes back.
		click(classes, R.id.id_action_bar_right_tvbutton);
		answer(classes, a, 99);
		// Two classes show as the first class name followed by an ellipsis.
		assertEquals(ToolUtils.convertClassName(1101, "一年级1班") + "…", text(a, R.id.id_sendnotice_tv_sect));
		click(a, R.id.id_action_bar_right_tvbutton);
		assertEquals("请输入通知内容...", toast());

		((EditText) a.findViewById(R.id.id_sendnotice_et_content)).setText("明天放假");
		SwitchButton sms = (SwitchButton) a.findViewById(R.id.id_sendnotice_btn_switch);
		sms.setChecked(true);
		online(app);
		// a copy of what goes over the socket
		SocketClient socket = MyServerHandler.getInstance(app).socketClient;
		// out is private in SocketClient, so reflection is needed to read and replace it.
		Field out = SocketClient.class.getDeclaredField("out");
		out.setAccessible(true);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		out.set(socket, new FilterOutputStream((OutputStream) out.get(socket)) {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				wire.write(b, off, len);
				super.out.write(b, off, len);
			}
		});
		click(a, R.id.id_action_bar_right_tvbutton);
		waitFor(() -> "发送成功".equals(toast()));
		String line = wire.toString("UTF-8");
		// The two classes go out as Range 1101,1102 and the SMS switch as Reserve 999.
		assertTrue(line, line.contains("\"Range\":\"1101,1102\"") && line.contains("\"Reserve\":\"999\""));
		assertEquals("", text(a, R.id.id_sendnotice_tv_sect));
		assertFalse(sms.isChecked());
		// The stub's last send record gives Members as 4 for the two classes.
		assertEquals(4, lastSend().getInt("Members"));
	}
}
