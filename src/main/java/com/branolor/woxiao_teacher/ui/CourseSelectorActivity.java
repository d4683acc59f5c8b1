/*
 * Lets the user pick one course from the list the caller passes in the "COURSE" extra, and returns
 * the chosen course's name and ID as the activity result.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.CourseAdapter;
import com.branolor.woxiao_teacher.entity.CourseEntity;

import java.util.ArrayList;
import java.util.List;

public class CourseSelectorActivity extends Activity {

	ImageButton btn_back;
	TextView title;
	MyApp myApp;
	ListView mListView;
	
	public static final int SELECTOR_COURSE = 100;
	
	List<CourseEntity> courseList = new ArrayList<CourseEntity>();
	
	CourseAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_course_selector);
		
		this.myApp = (MyApp) this.getApplication();
		
		View include = findViewById(R.id.id_course_seletor_include);
		this.btn_back = (ImageButton) include.findViewById(R.id.id_action_bar_left_imgbutton);
		this.btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Back finishes without calling setResult, so the caller receives the default
				// cancelled result.
				finish();
			}
		});
		this.title = (TextView) include.findViewById(R.id.id_action_bar_title);
		this.title.setText("选择科目");
		
		// The empty initial list is replaced by the extra; the unchecked cast expects a serialized
		// List of CourseEntity.
		this.courseList = (List<CourseEntity>) this.getIntent().getSerializableExtra("COURSE");
		
		mListView = (ListView) findViewById(R.id.id_course_seletor_listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CourseEntity course = (CourseEntity) parent.getAdapter().getItem(position);
				
				Intent intent = new Intent();
				intent.putExtra("COURSENAME", course.getCourseName());
				intent.putExtra("COURSEID", course.getCourseID());
				
				// SELECTOR_COURSE (100) is sent as the result code instead of RESULT_OK, so the
				// caller must compare resultCode against it before reading COURSENAME and
				// COURSEID.
				CourseSelectorActivity.this.setResult(CourseSelectorActivity.SELECTOR_COURSE, intent);
				CourseSelectorActivity.this.finish();
			}
		});
		
		this.adapter = new CourseAdapter(this, this.courseList);
		this.mListView.setAdapter(this.adapter);
	}
}
