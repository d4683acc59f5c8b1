/*
 * Lists the homework of one course, given by the CourseID extra, from the local database, up to
 * NOTICEORHOMEWORK_LIMIT entries. The title uses the first entry's course name. Opening the list
 * clears the unread mark for target type 3 and the course ID, the same type MainActivity uses for
 * homework rows.
 */
package com.branolor.woxiao_teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.Constants;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.HomeworkDetailForListAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;

import java.util.List;

/**
 * 一门课程的作业列表(消息列表中类型 3 的一行)。extra "CourseID"。
 */
public class HomeworkListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_list);
		MyApp myApp = (MyApp) getApplicationContext();
		int userID = myApp.getMySharedPreference().getUserID();
		int courseID = getIntent().getIntExtra("CourseID", 0);

		ImageButton btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(this);
		// 最新的在前
		List<HomeWorkEntity> homeworks = db.getHomeWorkList(userID, courseID, Constants.NOTICEORHOMEWORK_LIMIT);
		TextView tv_title = (TextView) findViewById(R.id.id_action_bar_title);
		// With no homework there is no course name to read, so only the plain word for homework is
		// shown.
		tv_title.setText(homeworks.size() > 0 ? homeworks.get(0).getCourseName() + "作业" : "作业");

		ListView mListView = (ListView) findViewById(R.id.id_homework_list_listview);
		mListView.setAdapter(new HomeworkDetailForListAdapter(this, homeworks));
		// Opening the list counts as reading all of this course's homework.
		db.clearHaveNew(userID, 3, courseID);
	}
}
