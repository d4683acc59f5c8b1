/*
 * Shows one parent contact passed in as a serialized entity, and offers a larger head picture and
 * a chat with that parent. Both actions start other screens keyed by target type 0 and the
 * parent's user ID. finish is overridden so every normal exit reloads the contact from the local
 * database. It then returns the contact with result code 97, so the caller can refresh its copy
 * with the currently stored data.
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
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.util.ToolUtils;

/**
 * 家长详情。extra "Entity" 为 Contacts_FamilyEntity; 离开时以 97 返回 "FamilyEntity"(当前保存的数据)。
 */
public class FamilyDetail_Activity extends BaseActivity implements View.OnClickListener {

	private MyApp myApp;
	private Contacts_FamilyEntity family;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_detail);
		myApp = (MyApp) getApplicationContext();
		family = (Contacts_FamilyEntity) getIntent().getSerializableExtra("Entity");
		if (family == null) { // 尚未保存的联系人
			// super.finish skips the override below, which would dereference the missing family
			// while building its result.
			super.finish();
			return;
		}

		ImageButton btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(this);
		((TextView) findViewById(R.id.id_action_bar_title)).setText("详细资料");

		ImageView img_icon = (ImageView) findViewById(R.id.id_familydetail_icon);
		// The icon is looked up by the icon folder path, type 0 and the parent's user ID, the same
		// pair the zoom screen receives.
		img_icon.setImageURI(ToolUtils.getIconToUri(this,
				myApp.getMySharedPreference().getAppIconPath(), 0, family.getUserID()));
		img_icon.setOnClickListener(this);

		((TextView) findViewById(R.id.id_familydetail_tv_name)).setText(family.getUserName());
		((TextView) findViewById(R.id.id_familydetail_tv_sex)).setText(String.valueOf(family.getSex()));
		((TextView) findViewById(R.id.id_familydetail_tv_mobile)).setText(family.getMobile());
		((TextView) findViewById(R.id.id_familydetail_tv_studname)).setText(family.getStudName());
		((TextView) findViewById(R.id.id_familydetail_tv_personalmsg)).setText(family.getPersonal_MSG());

		Button btn_chat = (Button) findViewById(R.id.id_familydetail_btn_chat);
		btn_chat.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_action_bar_left_imgbutton:
			finish();
			break;
		case R.id.id_familydetail_icon:
			Intent zoom = new Intent(this, ZoomImageActivity.class);
			zoom.setAction(ZoomImageActivity.ZOOMINAGE_TYPE_HEAD);
			// These keys are lowercase, unlike the "TargetType" and "TargetID" keys that
			// ChatActivity reads.
			zoom.putExtra("targetType", 0);
			zoom.putExtra("targetID", family.getUserID());
			startActivity(zoom);
			break;
		case R.id.id_familydetail_btn_chat:
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra("TargetType", 0);
			chat.putExtra("TargetID", family.getUserID());
			startActivity(chat);
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// ContactsFragment 按结果码 97 更新列表中的这一项
		Intent data = new Intent();
		// Re-read instead of returning the received entity, so changes stored while this screen
		// was open reach the caller. The lookup can yield null, as ChatActivity's null check on
		// the same call shows.
		data.putExtra("FamilyEntity", WoXiaoDbHelper.getInstance(this)
				.getContacts_Family(myApp.getMySharedPreference().getUserID(), family.getUserID()));
		setResult(97, data);
		super.finish();
	}
}
