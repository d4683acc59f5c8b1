/*
 * Checks DBHelper's version 8 schema, both when it is built fresh and when it is upgraded from
 * each older version 2 to 7. For each old version the test builds the current schema with onCreate
 * and strips what that version lacked. It then seeds users, notices, homework and, from version 4,
 * chats, stamps the version and lets getInstance open the database, which runs the upgrade. The
 * checks cover the columns, filled SDate2 values, the Chat_List entries seeded per user, and a
 * repeat of the seeding step.
 */
package com.branolor.woxiao_teacher.db;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branolor.woxiao_teacher.AppReset;
import com.branolor.woxiao_teacher.Constants;
import com.branolor.woxiao_teacher.util.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception {
		AppReset.reset();
	}

	/**
	 * rawQuery binds only strings, so each argument goes through String.valueOf first; the result
	 * is the first column of the first row.
	 */
	private static long count(SQLiteDatabase db, String sql, Object... args) {
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			a[i] = String.valueOf(args[i]);
		}
		Cursor c = db.rawQuery(sql, a);
		c.moveToFirst();
		long n = c.getLong(0);
		c.close();
		return n;
	}

	private static void assertVersion8Schema(SQLiteDatabase db) {
		assertEquals(8, db.getVersion());
		for (String col : new String[]{"HomeWork.Msg_ID", "HomeWork.SDate2", "Notice.Msg_ID", "Notice.SDate2", "Chat_List.SDate2",
				"Chat_History.Msg_ID", "Chat_History.SDate2", "Users.TeacherMobileShort", "Contacts_Teacher.TeacherMobileShort",
				"CustomModuleJson.JsonStr"}) {
			// split takes a regex, so the dot is escaped; a bare . would match every character.
			String[] tc = col.split("\\.");
			assertEquals(col, 1, count(db, "select count(*) from pragma_table_info(?) where name=?", tc[0], tc[1]));
		}
	}

	@Test
	public void freshSchemaAndUpgradesFrom2To7() throws Exception {
		assertVersion8Schema(DBHelper.getInstance(ctx).getWritableDatabase());

		for (int v = 2; v <= 7; v++) {
			// Drops the cached singleton before the file is deleted, so getInstance below opens a
			// new helper on the rebuilt database.
			AppReset.reset();
			ctx.deleteDatabase(Constants.DBNAME);
			// the old database: version 8 less what the upgrade case for v adds
			SQLiteDatabase old = ctx.openOrCreateDatabase(Constants.DBNAME, Context.MODE_PRIVATE, null);
			new DBHelper(ctx).onCreate(old);
			old.execSQL("drop table CustomModuleJson");
			if (v <= 6) {
				old.execSQL("alter table Users drop column TeacherMobileShort");
				old.execSQL("alter table Contacts_Teacher drop column TeacherMobileShort");
			}
			if (v <= 5) {
				for (String tc : new String[]{"HomeWork.Msg_ID", "HomeWork.SDate2", "Notice.Msg_ID", "Notice.SDate2",
						"Chat_List.SDate2", "Chat_History.Msg_ID", "Chat_History.SDate2"}) {
					// String.replace is literal: HomeWork.Msg_ID becomes HomeWork drop column
					// Msg_ID.
					old.execSQL("alter table " + tc.replace(".", " drop column "));
				}
			}
			if (v <= 3) { // no chat tables yet, and at 2 no contact tables
				old.execSQL("drop table Chat_List");
				old.execSQL("drop table Chat_History");
			}
			if (v == 2) {
				old.execSQL("drop table Contacts_Teacher");
				old.execSQL("drop table Contacts_Family");
			}
			old.execSQL("insert into Users (User_ID,TeacherName) values (1,'张三'),(2,'李四')");
			old.execSQL("insert into Notice (Own_User_ID,Content,SDate) values (1,'旧通知','2024-03-01 08:00:00'),(1,'新通知','2024-03-02 08:00:00')");
			old.execSQL("insert into HomeWork (Own_User_ID,CourseID,Content,SDate) values (1,2,'旧作业','2024-03-01 08:00:00'),(1,2,'新作业','2024-03-02 08:00:00')");
			if (v >= 4) {
				old.execSQL("insert into Chat_History (Own_User_ID,Target_User_ID,TargetType,MSG,SDate) values (1,2,1,'你好','2024-03-01 09:00:00')");
				old.execSQL("insert into Chat_List (Own_User_ID,Target_User_ID,TargetType,LastChatDate,PreviewMSG) values (1,2,1,'2024-03-01 09:00:00','你好')");
			}
			// Stamping v makes the next open run the upgrade from v to 8.
			old.setVersion(v);
			old.close();

			SQLiteDatabase db = DBHelper.getInstance(ctx).getWritableDatabase();
			assertVersion8Schema(db);
			for (String t : new String[]{"HomeWork", "Notice", "Chat_History", "Chat_List"}) {
				assertEquals(t, 0, count(db, "select count(*) from " + t + " where SDate2 is null"));
			}
			// SDate2 is expected in epoch milliseconds of the later of the two seeded notice and
			// homework times, parsed here with the same pattern.
			long newest = DateUtils.getStringToDate("2024-03-02 08:00:00", "yyyy-MM-dd HH:mm:ss").getTime();
			// For user 1 the test expects one notice entry with target 1 previewing the newer
			// notice, and one homework entry with target 2, both stamped with that later time.
			assertEquals(1, count(db, "select count(*) from Chat_List where Own_User_ID=1 and TargetType=2 and Target_User_ID=1 and PreviewMSG='新通知' and SDate2=?", newest));
			assertEquals(1, count(db, "select count(*) from Chat_List where Own_User_ID=1 and TargetType=3 and Target_User_ID=2 and SDate2=?", newest));
			// User 2 gets a type 4 entry as well, though only its user row was seeded.
			assertEquals(1, count(db, "select count(*) from Chat_List where Own_User_ID=2 and TargetType=4"));
			// versions 2 and 3 had no chats, 4 empties them, later versions keep them
			assertEquals(v <= 4 ? 0 : 1, count(db, "select count(*) from Chat_History"));
			assertEquals(v <= 4 ? 0 : 1, count(db, "select count(*) from Chat_List where TargetType=1"));
			long rows = count(db, "select count(*) from Chat_List");
			// Running the seeding step a second time must add no entries.
			DBHelper.getInstance(ctx).updateSDate2(db);
			assertEquals("seeded once per user", rows, count(db, "select count(*) from Chat_List"));
		}
	}
}
