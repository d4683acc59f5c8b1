/*
 * Logs a teacher in with a mobile number and an MD5 hash of the password. A tap validates both
 * fields, hashes the password and sends request 1. mHandler then parses the JSON reply, and a
 * Result of 0 leads to onLoginSuccess. That method saves the user, session key and course list to
 * the database and preferences, marks MyServerHandler as in use and starts its server connection.
 * It then replaces this screen with MainActivity.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.CourseEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.MD5Util;
import com.branolor.woxiao_teacher.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面：手机号+密码(MD5)，登录成功后保存用户信息，连接服务器并进入主界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	ImageButton btn_back;
	TextView tv_Actionbar_Title;
	Button btn_login;
	EditText et_mobile;
	EditText et_pwd;

	private MyApp myApp;
	private MyHttpHandler httpHandler;
	/**
	 * Kept from the tap, so onLoginSuccess stores the same mobile and hash that were sent.
	 */
	private String mobile;
	private String md5pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		myApp = (MyApp) getApplicationContext();
		httpHandler = new MyHttpHandler(getApplicationContext());

		View view = findViewById(R.id.id_login_include);
		btn_back = (ImageButton) view.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setVisibility(View.GONE);
		tv_Actionbar_Title = (TextView) view.findViewById(R.id.id_action_bar_title);
		tv_Actionbar_Title.setText("登录");

		btn_login = (Button) findViewById(R.id.id_login_btn_login);
		btn_login.setOnClickListener(this);
		et_mobile = (EditText) findViewById(R.id.id_login_txt_mobile);
		et_pwd = (EditText) findViewById(R.id.id_login_txt_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_login_btn_login:
			mobile = et_mobile.getText().toString().trim();
			// The password is trimmed before hashing, so leading or trailing spaces never become
			// part of it.
			String pwd = et_pwd.getText().toString().trim();
			if ("".equals(mobile)) {
				DialogUitls.showToast(LoginActivity.this, "请输入手机号");
			} else if ("".equals(pwd)) {
				DialogUitls.showToast(LoginActivity.this, "请输入密码");
			} else {
				md5pwd = MD5Util.stringToMD5(pwd);
				LoadingDialog.showLoadingDialog(LoginActivity.this, "登录中...");
				httpHandler.login(mobile, md5pwd, mHandler, 1);
			}
			break;

		default:
			break;
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissLoadingDialog();
			switch (msg.what) {
			case 1:
				String json = msg.getData().getString("JSON");
				// An empty or missing reply is treated as a failed request, not as wrong
				// credentials.
				if (json == null || "".equals(json.trim())) {
					DialogUitls.showToast(LoginActivity.this, "请求失败...");
					break;
				}
				try {
					JSONObject obj = new JSONObject(json);
					// A missing Result counts as -1, so a reply without it is rejected as bad
					// credentials.
					if (obj.optInt("Result", -1) == 0) {
						onLoginSuccess(obj);
					} else {
						DialogUitls.showToast(LoginActivity.this, "账号或密码不正确");
					}
				} catch (JSONException e) {
					LogUtil.e("LoginActivity", e.toString());
					DialogUitls.showToast(LoginActivity.this, "请求失败...");
				}
				break;
			default:
				break;
			}
		}
	};

	private void onLoginSuccess(JSONObject obj) throws JSONException {
		// getInt and getString throw on missing keys, while TeacherName, Sex and Courses are read
		// with the opt methods and may be absent.
		int userID = obj.getInt("UserID");
		String sessionKey = obj.getString("SessionKey");

		List<CourseEntity> courses = new ArrayList<CourseEntity>();
		JSONArray array = obj.optJSONArray("Courses");
		// A missing Courses array gives an empty course list instead of an error.
		for (int i = 0; array != null && i < array.length(); i++) {
			CourseEntity course = new CourseEntity();
			course.setCourseID(array.getJSONObject(i).getInt("CourseID"));
			course.setCourseName(array.getJSONObject(i).getString("CourseName"));
			courses.add(course);
		}
		// Called only after every field has been parsed, so a parse error earlier writes nothing
		// to the database or preferences.
		WoXiaoDbHelper.getInstance(getApplicationContext()).saveLogin(userID, mobile, md5pwd,
				obj.optString("TeacherName"), obj.optString("Sex"), sessionKey, courses);

		myApp.getMySharedPreference().setUserID(userID);
		// Falls back to the typed mobile when the reply has no LoginName.
		myApp.getMySharedPreference().setLoginName(obj.optString("LoginName", mobile));
		myApp.getMySharedPreference().setSessionKey(sessionKey);

		// Set before connecting, because SocketClient's retry loop stops as soon as the handler's
		// onUse is false.
		MyServerHandler.getInstance(getApplicationContext()).onUse = true;
		synchronized (MyServerHandler.threadLock) {
			MyServerHandler.getInstance(getApplicationContext()).connectToServer();
		}

		startActivity(new Intent(LoginActivity.this, MainActivity.class));
		// Removed from the back stack, so Back from the main screen does not return to login.
		finish();
	}
}
