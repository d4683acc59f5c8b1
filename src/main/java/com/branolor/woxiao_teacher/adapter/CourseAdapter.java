/*
 * Shows each course name in a one-line row. The position doubles as the item ID.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.CourseEntity;

import java.util.List;

/**
 * 科目列表：每行显示科目名称。
 */
public class CourseAdapter extends BaseAdapter {

	private Context mContext;
	private List<CourseEntity> list;

	public CourseAdapter(Context context, List<CourseEntity> list) {
		this.mContext = context;
		this.list = list;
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
		if (convertView == null) {
			// The root view of item_course is cast straight to TextView on the next line, so that
			// layout's root must be a TextView.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getCourseName());
		return convertView;
	}
}
