/*
 * Base for activities that, each time one becomes visible, makes sure CoreService is running and
 * then either reconnects MyServerHandler using the stored session key or sends the user to the
 * login screen.
 */
package com.branolor.woxiao_teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.LoginActivity;
import com.branolor.woxiao_teacher.util.ServiceStatesManager;
import com.branolor.woxiao_teacher.view.Notifier;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// UI的打开， 要做的事： 1，判断服务是否启动， 没有则开启服务 2，判断是否有保存SessionKey，没有则跳转到Login页面
		MyApp myApp = (MyApp) this.getApplication();
		if (!ServiceStatesManager.isServiceRunning(this)) {
			ServiceStatesManager.startService(this, CoreService.class);
		}
		// The key is trimmed before the check, so a key made only of spaces counts as logged out.
		if (!("".equals(myApp.getMySharedPreference().getSessionKey().trim()))) {
			if (!MyServerHandler.getInstance(getApplicationContext()).socketClient.isOnLine) {
				// This is the same lock CoreService takes around its own connect call.
				synchronized (MyServerHandler.threadLock) {
					MyServerHandler.getInstance(getApplicationContext())
							.connectToServer();
				}
			}
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			// NEW_TASK with CLEAR_TASK empties the back stack, so back cannot return here;
			// finish() also ends this instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
		// Runs on both branches, including after the redirect to login.
		Notifier.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
