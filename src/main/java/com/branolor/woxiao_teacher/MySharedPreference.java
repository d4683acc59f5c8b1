package com.branolor.woxiao_teacher;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreference {

	// 文件访问模式
	// MODE_PRIVATE：this is the default mode, and it means that only the calling
	// application is allowed to access the file.
	// MODE_APPEND：this is the same as MODE_PRIVATE except that if the file
	// already exists then data will be appended to the existing file.
	// MODE_WORLD_READABLE and MODE_WORLD_WRITABLE: these allow other
	// applications to read/write the created file, but it’s a very bad idea
	// from security point of view

	// 上下文
	private Context ctx;
	// 共享参数实体
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	// 构造方法
	public MySharedPreference(Context ctx) {
		// 存储到本地
		this.ctx = ctx;
		sp = ctx.getSharedPreferences("WoXiao_teacher_Info", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public int getUserID() {
		return sp.getInt("User_ID", 0);
	}

	public void setUserID(int userid) {
		editor.putInt("User_ID", userid);
		editor.commit();
	}

	public String getLoginName() {
		return sp.getString("LoginName", "");
	}

	public void setLoginName(String loginName) {
		editor.putString("LoginName", loginName.trim());
		editor.commit();
	}

	public String getSessionKey() {
		return sp.getString("Session_Key", "");
	}

	public void setSessionKey(String sessionKey) {
		editor.putString("Session_Key", sessionKey.trim());
		editor.commit();
	}

	public String getAppSDCardPath() {
		return sp.getString("AppSDCardPath", "");
	}

	public void setAppSDCardPath(String path) {
		editor.putString("AppSDCardPath", path.trim());
		editor.commit();
	}

	public String getAppIconPath() {
		return sp.getString("AppIconPath", "");
	}

	public void setAppIconPath(String path) {
		editor.putString("AppIconPath", path);
		editor.commit();
	}

	public String getLastMessageTime() {
		return sp.getString("LastMessageTime", "");
	}

	public void setLastMessageTime(String sdate) {
		editor.putString("LastMessageTime", sdate);
		editor.commit();
	}

}
