package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.RoundImageView;

import java.util.List;

/**
 * 教师联系人列表适配器：头像（类型 1）、姓名与个性签名。
 */
public class Contacts_TeacherAdapter extends BaseAdapter {

	private Context mContext;
	private MyApp myApp;
	private List<Contacts_TeacherEntity> list;
	private LayoutInflater inflater;

	public Contacts_TeacherAdapter(Context context, List<Contacts_TeacherEntity> list) {
		this.mContext = context;
		this.myApp = (MyApp) context.getApplicationContext();
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 数据变化（如过滤）时更新列表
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_contacts, parent, false);
			holder = new ViewHolder();
			holder.icon = (RoundImageView) convertView.findViewById(R.id.id_item_contacts_icon);
			holder.name = (TextView) convertView.findViewById(R.id.id_item_contacts_name);
			holder.memo = (TextView) convertView.findViewById(R.id.id_item_contacts_memo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Contacts_TeacherEntity teacher = list.get(position);
		holder.name.setText(teacher.getTeacherName());
		holder.memo.setText(teacher.getPersonal_MSG());
		holder.icon.setImageURI(ToolUtils.getIconToUri(mContext,
				myApp.getMySharedPreference().getAppIconPath(), 1, teacher.getTeacherID()));
		return convertView;
	}

	/**
	 * 第一个拼音首字母为 section 的行（非字母开头的归为 #），没有则为 -1
	 */
	public int getPositionForSection(char section) {
		for (int i = 0; i < list.size(); i++) {
			String pinyin = list.get(i).getTeacherName_PinYin_Index();
			char c = (pinyin == null || pinyin.length() == 0) ? '#' : Character.toUpperCase(pinyin.charAt(0));
			if (c < 'A' || c > 'Z') {
				c = '#';
			}
			if (c == section) {
				return i;
			}
		}
		return -1;
	}

	static class ViewHolder {
		RoundImageView icon;
		TextView name;
		TextView memo;
	}
}
