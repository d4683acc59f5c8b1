package com.branolor.woxiao_teacher;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric gives every test a new application and data folder but keeps static fields, so
 * each test calls this in its @After: the app's singletons are closed and dropped.
 */
public class AppReset {
	private static final String[] SINGLETONS = { "com.branolor.woxiao_teacher.module.MyServerHandler",
			"com.branolor.woxiao_teacher.db.WoXiaoDbHelper", "com.branolor.woxiao_teacher.db.DBHelper" };

	public static void reset() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> c = Class.forName(name);
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					Object o = f.get(null);
					if (o instanceof android.database.sqlite.SQLiteOpenHelper) {
						((android.database.sqlite.SQLiteOpenHelper) o).close();
					} else if (o instanceof com.branolor.woxiao_teacher.module.MyServerHandler) {
						com.branolor.woxiao_teacher.module.MyServerHandler h = (com.branolor.woxiao_teacher.module.MyServerHandler) o;
						h.onUse = false;
						h.socketClient.netWorkStop();
					}
					f.set(null, null);
				}
			}
		}
		com.branolor.woxiao_teacher.view.Notifier.notifyNum = 0;
	}
}
