/*
 * Shows the report list loaded from the server. onCreate registers this screen on the app's UI
 * event bus, resets a new-item flag in the local database, shows a loading dialog and asks
 * MyHttpHandler for the report with the stored session key. The reply comes back as an event to
 * onEventMainThread, which closes the dialog and either fills the list or shows a toast.
 * Registering before the request is sent means the reply finds a subscriber, and onDestroy
 * unregisters.
 */
package com.branolor.woxiao_teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.StatusReportAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Message_BodyEntity;
import com.branolor.woxiao_teacher.event.HttpEvent;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.view.LoadingDialog;

import java.util.List;

/**
 * 状态报告: 已发送的通知与作业及其送达人数, 从服务器获取。
 */
public class StatusReportActivity extends BaseActivity {

	private MyApp myApp;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status_report);
		myApp = (MyApp) getApplicationContext();
		myApp.getUiEventBus().register(this);

		ImageButton btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.id_action_bar_title)).setText("状态报告");
		mListView = (ListView) findViewById(R.id.id_status_report_listview);

		int userID = myApp.getMySharedPreference().getUserID();
		// Resets the database's new-item flag, with the arguments shown, as soon as the screen
		// opens, whether or not the later load succeeds.
		WoXiaoDbHelper.getInstance(this).clearHaveNew(userID, 4, userID);

		LoadingDialog.showLoadingDialog(this, "数据加载中...");
		new MyHttpHandler(myApp.getApplicationContext()).getStatusReport(
				myApp.getMySharedPreference().getSessionKey());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myApp.getUiEventBus().unregister(this);
	}

	//组件接收事件处理(EventBus)
	public void onEventMainThread(MyServerEvent event) {
		// Other events on the shared bus, including HttpEvents with another what code, are ignored
		// here.
		if (event instanceof HttpEvent && event.getWhat() == 5) {
			LoadingDialog.dismissLoadingDialog();
			// The dialog is closed on both paths, and a null payload is treated as a failed load.
			if (event.getObj() != null) {
				// This is an unchecked cast, so the payload must be a List of Message_BodyEntity.
				mListView.setAdapter(new StatusReportAdapter(this, (List<Message_BodyEntity>) event.getObj()));
			} else {
				DialogUitls.showToast(this, "加载失败...");
			}
		}
	}
}
