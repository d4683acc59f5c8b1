/*
 * Shows homework entries as list rows, inflating one layout per new row and caching its text views
 * in a ViewHolder tag for reuse. Each bind copies course, section, school, student, send time and
 * content from the entity. The section ID is converted through ToolUtils and the content through
 * FaceConversionUtil. The teacher's name is looked up in the local database by the signed-in
 * user's ID and the entry's teacher ID on every bind.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.util.List;

public class HomeworkDetailForListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's list is held by reference, not copied.
	 */
	private List<HomeWorkEntity> datas;
	private LayoutInflater inflater;
	private MyApp myApp;
	public HomeworkDetailForListAdapter(Context context, List<HomeWorkEntity> list) {
		mContext = context;
		myApp = (MyApp) mContext.getApplicationContext();
		datas = list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder vHolder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.view_homeworkdetail, null);
			vHolder = new ViewHolder();
			vHolder.txt_coursename = (TextView)view.findViewById(R.id.id_txt_coursename);
			vHolder.txt_sectname = (TextView)view.findViewById(R.id.id_txt_sectname);
			vHolder.txt_studname = (TextView)view.findViewById(R.id.id_txt_studname);
			vHolder.txt_schoolname = (TextView)view.findViewById(R.id.id_txt_schoolname);
			vHolder.txt_sdate = (TextView)view.findViewById(R.id.id_txt_sdate);
			vHolder.txt_content = (TextView)view.findViewById(R.id.id_txt_content);
			vHolder.txt_teachername = (TextView)view.findViewById(R.id.id_txt_teacherName);
			view.setTag(vHolder);
		} else {
			vHolder = (ViewHolder)view.getTag();
		}
		// Every field is set on each bind, so a recycled row never keeps text from a previous
		// entry.
		HomeWorkEntity homeWorkEntity = datas.get(position);
		vHolder.txt_coursename.setText(homeWorkEntity.getCourseName());
		vHolder.txt_sectname.setText(ToolUtils.convetSectName(homeWorkEntity.getSectID()));
		vHolder.txt_schoolname.setText(homeWorkEntity.getSchoolName());
		vHolder.txt_studname.setText(homeWorkEntity.getStudName());
		vHolder.txt_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(homeWorkEntity.getsDate())));
		// Content must be non-null, since it is trimmed before conversion.
		vHolder.txt_content.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, homeWorkEntity.getContent().trim()));
		// Logs the teacher ID with the looked-up name; the same database lookup is then run again
		// for the label below.
		LogUtil.e("xxxxx", homeWorkEntity.getTeacherID() +" "+
				WoXiaoDbHelper.getInstance(mContext).getTeacherName(myApp.getMySharedPreference().getUserID(), homeWorkEntity.getTeacherID()));
		vHolder.txt_teachername.setText(WoXiaoDbHelper.getInstance(mContext).getTeacherName(myApp.getMySharedPreference().getUserID(), homeWorkEntity.getTeacherID()));

		return view;
	}

	static class ViewHolder{
		TextView txt_coursename,txt_sectname,txt_studname,txt_teachername,
		txt_schoolname,txt_content,txt_sdate;
	}
}
