/*
 * Tests the main screen. The message list is built from Chat_List rows and reloads on a server
 * event; the test checks its new-message marks and what each row opens. It also covers the
 * contacts tab callback, the apps list with its web entry from the stub, the change-mobile button,
 * and a notification intent that selects the messages tab and zeroes the count. A second test
 * covers the update check: a newer stub version shows a dialog whose confirm opens the APK link,
 * and an equal version only reports -1 to the handler.
 */
package com.branolor.woxiao_teacher.ui;

import static com.branolor.woxiao_teacher.ui.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branolor.woxiao_teacher.AppReset;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.StubServer;
import com.branolor.woxiao_teacher.db.DBHelper;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.UpdateManager;
import com.branolor.woxiao_teacher.view.Notifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Main screen tabs (new-message marks, notification count cleared) and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MyApp app;
	/**
	 * Writable handle that chatRow and the tests use to seed the rows the activity reads.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
		app = (MyApp) RuntimeEnvironment.getApplication();
		app.getMySharedPreference().setUserID(1);
		app.getMySharedPreference().setSessionKey("key-zhangsan");
		db = DBHelper.getInstance(app).getWritableDatabase();
	}

	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	/**
	 * Inserts a Chat_List row for user 1 with HaveNew set to 1, and SDate2 set to the epoch
	 * milliseconds parsed from date.
	 */
	private void chatRow(int target, int type, String date, String preview) {
		db.execSQL("insert into Chat_List (Own_User_ID,Target_User_ID,TargetType,LastChatDate,HaveNew,PreviewMSG,SDate2) values(?,?,?,?,?,?,?)",
				new Object[]{1, target, type, date, 1, preview, DateUtils.getStringToDate(date, "yyyy-MM-dd HH:mm:ss").getTime()});
	}

	private String name(ListView lv, int i) {
		// Builds the row view at position i and reads its name field; marked builds the row the
		// same way and checks whether the new mark is visible.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.id_item_main_tv_name)).getText().toString();
	}

	private boolean marked(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv).findViewById(R.id.id_item_main_tv_new).getVisibility() == View.VISIBLE;
	}

	/**
	 * Clicks a row, takes the intent it started and checks that it targets the given class.
	 */
	private Intent click(Activity a, int listId, int position, Class<?> opens) {
		((ListView) a.findViewById(listId)).performItemClick(null, position, position);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(opens.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void tabs() throws Exception {
		db.execSQL("insert into Contacts_Teacher (Own_User_ID,TeacherID,TeacherName,TeacherName_PinYin) values(?,?,?,?)",
				new Object[]{1, 2, "李四", "lisi"});
		db.execSQL("insert into Course (CourseID,CourseName) values(?,?)", new Object[]{2, "数学"});
		chatRow(2, 1, "2024-05-02 10:00:00", "你好");
		chatRow(2, 3, "2024-05-01 10:00:00", "练习册");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();

		ListView lv = (ListView) a.findViewById(R.id.id_main_lv_messages);
		// The type-1 row shows the teacher name from Contacts_Teacher and the type-3 row the
		// course name from Course, both for target 2.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("李四", name(lv, 0));
		assertEquals("数学", name(lv, 1));
		Intent chat = click(a, R.id.id_main_lv_messages, 0, ChatActivity.class);
		assertEquals(1, chat.getIntExtra("TargetType", -1));
		assertEquals(2, chat.getIntExtra("TargetID", -1));
		// A type-3 row opens the homework list for its course, passing the target ID as CourseID.
		assertEquals(2, click(a, R.id.id_main_lv_messages, 1, HomeworkListActivity.class).getIntExtra("CourseID", -1));
		// Clearing HaveNew on the course row, then adding a type-4 row and a type-2 row, makes
		// four rows of which exactly one is unmarked.
		db.execSQL("update Chat_List set HaveNew=0 where TargetType=3");
		chatRow(0, 4, "2024-05-03 10:00:00", "[已发送的通知与状态报告]");
		chatRow(1, 2, "2024-05-04 10:00:00", "开会");
		// Posting ServerEvent type 4 on the UI bus reloads the list, so the new rows appear
		// without rebuilding the activity.
		app.getUiEventBus().post(new ServerEvent(4, null));
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("通知", name(lv, 0));
		// The row named 通知 comes first although a later-dated row exists; the course row, whose
		// HaveNew was cleared, is the only unmarked row and is last.
		assertTrue(marked(lv, 0) && marked(lv, 1) && marked(lv, 2) && !marked(lv, 3));
		lv.performItemClick(null, 0, 0); // the notice opens in a dialog, and its mark goes
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(!marked(lv, 0) && marked(lv, 1));
		click(a, R.id.id_main_lv_messages, 1, StatusReportActivity.class);

		boolean[] refreshed = {false};
		// The listener is set before the tab change, so checking the contacts tab must call it.
		a.setContactsFragmentListener(() -> refreshed[0] = true);
		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.id_main_rg_tabs);
		tabs.check(R.id.id_main_rb_contacts);
		assertTrue(refreshed[0]);

		tabs.check(R.id.id_main_rb_apps);
		click(a, R.id.id_main_lv_apps, 0, SendHomeWork.class);
		click(a, R.id.id_main_lv_apps, 1, SendNotice.class);
		click(a, R.id.id_main_lv_apps, 2, SendTeacherNotice.class);
		ListView apps = (ListView) a.findViewById(R.id.id_main_lv_apps);
		// The first three app rows are there at once. The fourth, a web app, only appears after
		// the stub answers, hence the wait.
		waitFor(() -> apps.getAdapter().getCount() == 4);
		Intent web = click(a, R.id.id_main_lv_apps, 3, WebAppActivity.class);
		assertEquals("校园公告", web.getStringExtra("TITLE"));
		// The web row passes its title and the stub's page URL as TITLE and OPEN_URL.
		assertEquals(StubServer.BASE + "/Woxiao_WebService/WebApp/notice.html", web.getStringExtra("OPEN_URL"));

		tabs.check(R.id.id_main_rb_me);
		a.findViewById(R.id.id_main_btn_change_mobile).performClick();
		assertEquals(ValidateAccountActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Setting a nonzero count first lets the test see that handling the NOTIFICCATION action
		// resets it to 0.
		Notifier.notifyNum = 5;
		c.pause().newIntent(new Intent(a, MainActivity.class).setAction("NOTIFICCATION")).resume(); // as Android calls it
		assertTrue(((RadioButton) a.findViewById(R.id.id_main_rb_messages)).isChecked());
		assertEquals(0, Notifier.notifyNum);
	}

	@Test
	public void updateCheck() throws Exception {
		// stub VersionCode 2 > manifest's 1
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The update check starts with the activity and shows its dialog only after the stub
		// answers.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Confirming the update starts a VIEW intent for the APK under the stub's base URL.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(StubServer.BASE + "/app/woxiao_teacher.apk", view.getDataString());

		// Clearing the recorded dialog means the final assertNull can only pass if this second
		// check shows no dialog.
		ShadowAlertDialog.reset();
		// Raising the installed versionCode to 2, equal to the stub's, means no update should be
		// offered.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		int[] got = {0};
		UpdateManager um = new UpdateManager(plain);
		// The handler stores the event type it receives; this check reports -1 when there is no
		// update.
		um.setUpEventHandler(type -> got[0] = type);
		um.checkUpdateInfo();
		waitFor(() -> got[0] == -1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
