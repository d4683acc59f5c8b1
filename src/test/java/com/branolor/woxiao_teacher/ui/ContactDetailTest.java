/*
 * Checks the teacher detail screen against a contact row written straight into the local database.
 * It covers the name shown, the intents started by the icon and the chat button, and the result
 * handed back on leaving. setUp starts the stub server and sets user 1 and a session key in shared
 * preferences before any activity is built. tearDown resets app state so the next test starts
 * clean.
 */
package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.branolor.woxiao_teacher.AppReset;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.StubServer;
import com.branolor.woxiao_teacher.db.DBHelper;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The detail screen (FamilyDetail_Activity is its mirror) shows the contact, open the icon and the chat, and answer the stored row. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {
	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	private MyApp app;
	/**
	 * Handle from DBHelper.getInstance; the test writes rows through it that WoXiaoDbHelper and
	 * the activity then read.
	 */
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
		// Own_User_ID 1 matches the user ID set in setUp, so getContacts_Teacher(1, 2) finds this
		// row.
		db.execSQL("insert into Contacts_Teacher (Own_User_ID,TeacherID,TeacherName,TeacherMobile,Sex,TeacherName_PinYin) values(?,?,?,?,?,?)",
				new Object[]{1, 2, "李四", "13800000002", "女", "lisi"});
		Contacts_TeacherEntity t = WoXiaoDbHelper.getInstance(app).getContacts_Teacher(1, 2);
		TeacherDetail_Activity a = Robolectric.buildActivity(TeacherDetail_Activity.class,
				new Intent(app, TeacherDetail_Activity.class).putExtra("Entity", t)).setup().get();
		assertEquals("李四", ((TextView) a.findViewById(R.id.id_teacherdetail_tv_name)).getText().toString());

		a.findViewById(R.id.id_teacherdetail_icon).performClick();
		// getNextStartedActivity removes the intent it returns, so the chat check below sees only
		// the chat intent.
		Intent zoom = shadowOf(a).getNextStartedActivity();
		assertEquals(ZoomImageActivity.ZOOMINAGE_TYPE_HEAD, zoom.getAction());
		assertEquals(2, zoom.getIntExtra("targetID", -1));

		a.findViewById(R.id.id_teacherdetail_btn_chat).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// TargetType 1 goes with a teacher contact; TargetID is TeacherID 2 from the inserted row.
		assertEquals(1, chat.getIntExtra("TargetType", -1));
		assertEquals(2, chat.getIntExtra("TargetID", -1));

		// The name changes after the activity has loaded its entity, so the result checked below
		// shows that leaving re-reads the row instead of returning the entity it was started with.
		db.execSQL("update Contacts_Teacher set TeacherName=? where TeacherID=?", new Object[]{"李思", 2});
		a.findViewById(R.id.id_action_bar_left_imgbutton).performClick();
		// The action bar's back button sets result code 98 and puts the re-read entity under
		// TeacherEntity.
		assertEquals(98, shadowOf(a).getResultCode());
		assertEquals("李思", ((Contacts_TeacherEntity) shadowOf(a).getResultIntent()
				.getSerializableExtra("TeacherEntity")).getTeacherName());
	}
}
