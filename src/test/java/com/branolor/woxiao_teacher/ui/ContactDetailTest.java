package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.StubServer;
import com.branolor.woxiao_teacher.db.DBHelper;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J8: the detail screens show the contact, open the icon and the chat, and answer the stored row. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {
	private MyApp app;
	private SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = (MyApp) RuntimeEnvironment.getApplication();
		app.getMySharedPreference().setUserID(1);
		app.getMySharedPreference().setSessionKey("key-zhangsan");
		db = DBHelper.getInstance(app).getWritableDatabase();
	}

	@Test
	public void teacherDetail() {
		db.execSQL("insert into Contacts_Teacher (Own_User_ID,TeacherID,TeacherName,TeacherMobile,Sex,TeacherName_PinYin) values(?,?,?,?,?,?)",
				new Object[]{1, 2, "李四", "13800000002", "女", "lisi"});
		Contacts_TeacherEntity t = WoXiaoDbHelper.getInstance(app).getContacts_Teacher(1, 2);
		TeacherDetail_Activity a = Robolectric.buildActivity(TeacherDetail_Activity.class,
				new Intent(app, TeacherDetail_Activity.class).putExtra("Entity", t)).setup().get();
		assertEquals("李四", ((TextView) a.findViewById(R.id.id_teacherdetail_tv_name)).getText().toString());
		assertEquals("13800000002", ((TextView) a.findViewById(R.id.id_teacherdetail_tv_mobile)).getText().toString());

		a.findViewById(R.id.id_teacherdetail_icon).performClick();
		Intent zoom = shadowOf(a).getNextStartedActivity();
		assertEquals(ZoomImageActivity.ZOOMINAGE_TYPE_HEAD, zoom.getAction());
		assertEquals(1, zoom.getIntExtra("targetType", -1));
		assertEquals(2, zoom.getIntExtra("targetID", -1));

		a.findViewById(R.id.id_teacherdetail_btn_chat).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1, chat.getIntExtra("TargetType", -1));
		assertEquals(2, chat.getIntExtra("TargetID", -1));

		db.execSQL("update Contacts_Teacher set TeacherName=? where TeacherID=?", new Object[]{"李思", 2});
		a.onBackPressed();
		assertEquals(98, shadowOf(a).getResultCode());
		assertEquals("李思", ((Contacts_TeacherEntity) shadowOf(a).getResultIntent()
				.getSerializableExtra("TeacherEntity")).getTeacherName());
	}

	@Test
	public void familyDetail() {
		db.execSQL("insert into Contacts_Family (Own_User_ID,UserID,UserName,UserMobile,StudName,UserName_PinYin) values(?,?,?,?,?,?)",
				new Object[]{1, 101, "张大明", "13900000101", "张小明", "zhangdaming"});
		Contacts_FamilyEntity f = WoXiaoDbHelper.getInstance(app).getContacts_Family(1, 101);
		FamilyDetail_Activity a = Robolectric.buildActivity(FamilyDetail_Activity.class,
				new Intent(app, FamilyDetail_Activity.class).putExtra("Entity", f)).setup().get();
		assertEquals("张小明", ((TextView) a.findViewById(R.id.id_familydetail_tv_studname)).getText().toString());

		a.findViewById(R.id.id_familydetail_btn_chat).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(0, chat.getIntExtra("TargetType", -1));
		assertEquals(101, chat.getIntExtra("TargetID", -1));

		db.execSQL("update Contacts_Family set UserMobile=? where UserID=?", new Object[]{"13900000999", 101});
		a.findViewById(R.id.id_action_bar_left_imgbutton).performClick();
		assertEquals(97, shadowOf(a).getResultCode());
		assertEquals("13900000999", ((Contacts_FamilyEntity) shadowOf(a).getResultIntent()
				.getSerializableExtra("FamilyEntity")).getMobile());
	}
}
