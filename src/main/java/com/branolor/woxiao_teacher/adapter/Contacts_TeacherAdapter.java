/*
 * Binds teacher contacts to item_contacts rows that show a name and an avatar. It also maps a
 * pinyin initial to the first matching row for index jumps. The list is held by reference, and
 * updateListView replaces it and redraws.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.util.List;

/**
 * 教师联系人列表：头像（类型 1）与姓名。
 */
public class Contacts_TeacherAdapter extends BaseAdapter {

	private Context mContext;
	private List<Contacts_TeacherEntity> list;

	public Contacts_TeacherAdapter(Context context, List<Contacts_TeacherEntity> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Keeps the caller's list object rather than a copy.
	 */
	public void updateListView(List<Contacts_TeacherEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused when available. Text and icon are set on every bind, so values
		// from a previous teacher never remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contacts, parent, false);
		}
		Contacts_TeacherEntity teacher = list.get(position);
		((TextView) convertView.findViewById(R.id.id_item_contacts_name)).setText(teacher.getTeacherName());
		// Avatar type 1 and the teacher ID select the URI. File URIs are decoded directly, while
		// other schemes are handed to setImageURI.
		Uri uri = ToolUtils.getIconToUri(mContext,
				((MyApp) mContext.getApplicationContext()).getMySharedPreference().getAppIconPath(), 1, teacher.getTeacherID());
		ImageView icon = (ImageView) convertView.findViewById(R.id.id_item_contacts_icon);
		if ("file".equals(uri.getScheme())) {
			icon.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
		} else {
			icon.setImageURI(uri);
		}
		return convertView;
	}

	/**
	 * 第一个拼音首字母为 section 的行，没有则为 -1
	 */
	public int getPositionForSection(char section) {
		// Uses TeacherName_PinYin_Index, the same column getContacts_TeacherList sorts on first,
		// so the first hit starts that letter's group. For example, an index of "w" matches
		// section 'W'. If nothing matches, the result is -1.
		for (int i = 0; i < list.size(); i++) {
			if (SelectorItemAdapter.getSection(list.get(i).getTeacherName_PinYin_Index()) == section) {
				return i;
			}
		}
		return -1;
	}
}
