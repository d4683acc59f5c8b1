/*
 * Shows one saved teacher contact read from the launching intent, with taps that zoom the avatar
 * or open a chat. The overridden finish runs on every exit, including the back button. It answers
 * the caller with the teacher as currently stored in the local database, not the copy from the
 * intent. When no entity was passed, onCreate leaves through super.finish so that no result is
 * built from a null teacher.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.util.ToolUtils;

/**
 * 教师详情。extra "Entity" 为 Contacts_TeacherEntity; 离开时以 98 返回 "TeacherEntity"(当前保存的数据)。
 */
public class TeacherDetail_Activity extends BaseActivity implements View.OnClickListener {

	private MyApp myApp;
	private Contacts_TeacherEntity teacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_detail);
		myApp = (MyApp) getApplicationContext();
		teacher = (Contacts_TeacherEntity) getIntent().getSerializableExtra("Entity");
		if (teacher == null) { // 尚未保存的联系人
			// Calling super.finish skips the override, which would dereference teacher; the caller
			// gets RESULT_CANCELED.
			super.finish();
			return;
		}

		ImageButton btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(this);
		((TextView) findViewById(R.id.id_action_bar_title)).setText("详细资料");

		ImageView img_icon = (ImageView) findViewById(R.id.id_teacherdetail_icon);
		// The avatar file is looked up by type 1 and the teacher ID; when no file exists,
		// ToolUtils returns the bundled default icon.
		img_icon.setImageURI(ToolUtils.getIconToUri(this,
				myApp.getMySharedPreference().getAppIconPath(), 1, teacher.getTeacherID()));
		img_icon.setOnClickListener(this);

		((TextView) findViewById(R.id.id_teacherdetail_tv_name)).setText(teacher.getTeacherName());
		((TextView) findViewById(R.id.id_teacherdetail_tv_sex)).setText(String.valueOf(teacher.getSex()));
		((TextView) findViewById(R.id.id_teacherdetail_tv_mobile)).setText(teacher.getTeacherMobile());
		((TextView) findViewById(R.id.id_teacherdetail_tv_mobileshort)).setText(teacher.getTeacherMobileShort());
		((TextView) findViewById(R.id.id_teacherdetail_tv_school)).setText(teacher.getSchoolName());
		((TextView) findViewById(R.id.id_teacherdetail_tv_personalmsg)).setText(teacher.getPersonal_MSG());

		Button btn_chat = (Button) findViewById(R.id.id_teacherdetail_btn_chat);
		btn_chat.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_action_bar_left_imgbutton:
			finish();
			break;
		case R.id.id_teacherdetail_icon:
			Intent zoom = new Intent(this, ZoomImageActivity.class);
			zoom.setAction(ZoomImageActivity.ZOOMINAGE_TYPE_HEAD);
			// Passes the same type and ID used for the avatar lookup above.
			zoom.putExtra("targetType", 1);
			zoom.putExtra("targetID", teacher.getTeacherID());
			startActivity(zoom);
			break;
		case R.id.id_teacherdetail_btn_chat:
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra("TargetType", 1);
			chat.putExtra("TargetID", teacher.getTeacherID());
			startActivity(chat);
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// ContactsFragment 按结果码 98 更新列表中的这一项
		Intent data = new Intent();
		// Re-reads the record by current user ID and teacher ID, so changes saved while this
		// screen was open reach the caller.
		data.putExtra("TeacherEntity", WoXiaoDbHelper.getInstance(this)
				.getContacts_Teacher(myApp.getMySharedPreference().getUserID(), teacher.getTeacherID()));
		setResult(98, data);
		super.finish();
	}
}
