package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.SelectorItemsEntity;

import java.util.List;

/**
 * 可勾选的选择项列表适配器：点一行勾选或取消该项（ItemsCheck）。
 */
public class SelectorItemAdapter extends BaseAdapter {

	private List<SelectorItemsEntity> list;
	private LayoutInflater inflater;

	public SelectorItemAdapter(Context context, List<SelectorItemsEntity> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 数据变化（如过滤）时更新列表
	 */
	public void updateListView(List<SelectorItemsEntity> list) {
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
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_selector_items, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.id_item_selector_text);
			holder.memo = (TextView) convertView.findViewById(R.id.id_item_selector_memo);
			holder.check = (CheckBox) convertView.findViewById(R.id.id_item_selector_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SelectorItemsEntity item = list.get(position);
		holder.text.setText(item.getItemsText());
		holder.memo.setText(item.getItemsMemo());
		holder.check.setChecked(item.getItemsCheck());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.setItemsCheck(!item.getItemsCheck());
				holder.check.setChecked(item.getItemsCheck());
			}
		});
		return convertView;
	}

	/**
	 * 第一个拼音首字母为 section 的行（非字母开头的归为 #），没有则为 -1
	 */
	public int getPositionForSection(char section) {
		for (int i = 0; i < list.size(); i++) {
			String pinyin = list.get(i).getItemsPinyin();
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
		TextView text;
		TextView memo;
		CheckBox check;
	}
}
