/*
 * Seeds homework rows for two courses straight into the database. It then checks that the list for
 * course 2 shows Constants.NOTICEORHOMEWORK_LIMIT rows, newest first, with the sender's name taken
 * from the teacher contacts table.
 */
package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.AppReset;
import com.branolor.woxiao_teacher.Constants;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.StubServer;
import com.branolor.woxiao_teacher.db.DBHelper;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One course's homework, newest first, at most NOTICEORHOMEWORK_LIMIT rows, with the teacher's name. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkListActivityTest {
	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}


	@Test
	public void showsNewestHomeworkOfTheCourse() throws Exception {
		StubServer.start();
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		app.getMySharedPreference().setUserID(1);
		app.getMySharedPreference().setSessionKey("key-zhangsan");
		SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();
		// Every homework row below has TeacherID 2, so each row view can show this teacher's name.
		db.execSQL("insert into Contacts_Teacher (Own_User_ID,TeacherID,TeacherName) values(?,?,?)", new Object[]{1, 2, "李四"});
		String sql = "insert into HomeWork (Own_User_ID,SchoolName,SectID,CourseID,StudName,Content,SDate,Readed,TeacherID,Msg_ID,SDate2) values(?,?,?,?,?,?,?,?,?,?,?)";
		// Twelve rows for course 2, with i running from 10 to 21. SDate2 grows by 60000 ms (one
		// minute) per step, so the row with i = 21 has the largest value and must come first.
		for (int i = 10; i <= 21; i++) {
			String sdate = "2024-03-01 08:" + i + ":00";
			long sdate2 = 1709251200000L + i * 60000L;
			db.execSQL(sql, new Object[]{1, "实验小学", 1, 2, "张小明", "作业" + i, sdate, 0, 2, i, sdate2});
		}
		// This course-3 row has a larger SDate2 than any course-2 row, yet it must not be listed.
		// That shows the list filters on CourseID and does not simply take the newest rows.
		db.execSQL(sql, new Object[]{1, "实验小学", 1, 3, "张小明", "英语作业", "2024-03-01 09:00:00", 0, 2, 99, 1709254800000L});

		HomeworkListActivity a = Robolectric.buildActivity(HomeworkListActivity.class,
				new Intent(app, HomeworkListActivity.class).putExtra("CourseID", 2)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.id_homework_list_listview);
		// A full page assumes the limit is no larger than the twelve rows seeded for course 2.
		assertEquals(Constants.NOTICEORHOMEWORK_LIMIT, list.getAdapter().getCount());
		assertEquals("作业21", ((HomeWorkEntity) list.getAdapter().getItem(0)).getContent());
		assertEquals("作业20", ((HomeWorkEntity) list.getAdapter().getItem(1)).getContent());
		// getView with a null convert view builds a fresh row, so the name is read from a freshly
		// bound view.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李四", ((TextView) row.findViewById(R.id.id_txt_teacherName)).getText().toString());
	}
}
