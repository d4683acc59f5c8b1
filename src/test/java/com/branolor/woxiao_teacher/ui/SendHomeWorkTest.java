/*
 * Walks the homework form through each refusal in turn: course, then class, then content. Each
 * step fills one field through its selector screen. The test then sends and checks both the stub's
 * record and the local chat list. It relies on helpers statically imported from SendUi.
 */
package com.branolor.woxiao_teacher.ui;

import static com.branolor.woxiao_teacher.ui.SendUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.*;
import com.branolor.woxiao_teacher.*;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.ChatMsgEntity;
import com.branolor.woxiao_teacher.util.ToolUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Course and class from the selectors, each missing field refused, the send recorded by the stub. */
@RunWith(RobolectricTestRunner.class)
public class SendHomeWorkTest {
	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	@Test
	public void sendHomework() throws Exception {
		MyApp app = login();
		SendHomeWork a = Robolectric.buildActivity(SendHomeWork.class).setup().get();
		assertEquals("张老师", text(a, R.id.id_sendhomework_tv_sendname));
		// With nothing chosen, the send stops at the first missing field, the course.
		click(a, R.id.id_action_bar_right_tvbutton);
		assertEquals("请选择科目...", toast());

		click(a, R.id.id_sendhomework_btn_course);
		CourseSelectorActivity courses = next(a, CourseSelectorActivity.class);
		// Row 1 of the course selector is the course the form then shows as 数学.
		shadowOf((ListView) courses.findViewById(R.id.id_course_seletor_listView)).performItemClick(1);
		answer(courses, a, 100);
		assertEquals("数学", text(a, R.id.id_sendhomework_tv_course));
		click(a, R.id.id_action_bar_right_tvbutton);
		assertEquals("请选择班级...", toast());

		click(a, R.id.id_sendhomework_btn_class);
		MyClsClassSelectorActivity classes = next(a, MyClsClassSelectorActivity.class);
		shadowOf((ListView) classes.findViewById(R.id.id_clsclass_selector_listview)).performItemClick(0);
		// Row 0 returns class ID 1101 under CLASSID, and the form shows that class as
		// ToolUtils.convertClassName formats it.
		assertEquals(1101, shadowOf(classes).getResultIntent().getIntExtra("CLASSID", 0));
		answer(classes, a, 88);
		assertEquals(ToolUtils.convertClassName(1101, "一年级1班"), text(a, R.id.id_sendhomework_tv_class));
		click(a, R.id.id_action_bar_right_tvbutton);
		assertEquals("请输入作业内容...", toast());
		// The stub's Type=11 reply is still an empty array after the three refused attempts.
		assertEquals("[]", get("GetJson.ashx?Type=11&SessionKey=key-zhangsan").trim());

		((EditText) a.findViewById(R.id.id_sendhomework_et_content)).setText("背诵课文");
		online(app);
		click(a, R.id.id_action_bar_right_tvbutton);
		waitFor(() -> "发送成功".equals(toast()));
		// A successful send clears both the course and class labels, so their joined text is
		// empty.
		assertEquals("", text(a, R.id.id_sendhomework_tv_course) + text(a, R.id.id_sendhomework_tv_class));
		// The message sent is the content, then a period, then the sender name.
		assertEquals("背诵课文.张老师", lastSend().getString("Msg"));
		ChatMsgEntity report = WoXiaoDbHelper.getInstance(app).getChatList(1).get(0);
		// The send also appears as the first entry of user 1's chat list, with target type 4 and
		// the same content.
		assertEquals("4背诵课文", report.getTarget_Type() + report.getContent());
	}
}
