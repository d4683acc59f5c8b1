/*
 * Lists checkable items with text and a memo, toggles an item's checked flag when its row is
 * tapped, and maps pinyin initials to rows. Its getSection helper is package-level and is also
 * used by the contact adapters.
 */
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
 * 可勾选的选择项列表：点一行勾选或取消该项（ItemsCheck）。
 */
public class SelectorItemAdapter extends BaseAdapter {

	private Context mContext;
	private List<SelectorItemsEntity> list;

	public SelectorItemAdapter(Context context, List<SelectorItemsEntity> list) {
		this.mContext = context;
		this.list = list;
	}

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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_selector_items, parent, false);
		}
		// Captured by the click listener below, so a tap changes the entity bound at that moment.
		final SelectorItemsEntity item = list.get(position);
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.id_item_selector_check);
		((TextView) convertView.findViewById(R.id.id_item_selector_text)).setText(item.getItemsText());
		((TextView) convertView.findViewById(R.id.id_item_selector_memo)).setText(item.getItemsMemo());
		check.setChecked(item.getItemsCheck());
		// A new listener is set on every bind because a recycled row would otherwise keep the
		// listener of an earlier item. The checked state lives in the entity, so the setChecked
		// call above restores the right state after recycling.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the entity first, then copies its value to the box so that both agree.
				item.setItemsCheck(!item.getItemsCheck());
				check.setChecked(item.getItemsCheck());
			}
		});
		return convertView;
	}

	/**
	 * 第一个拼音首字母为 section 的行，没有则为 -1
	 */
	public int getPositionForSection(char section) {
		// Linear scan; the first row whose pinyin initial equals section wins, and -1 means none
		// does.
		for (int i = 0; i < list.size(); i++) {
			if (getSection(list.get(i).getItemsPinyin()) == section) {
				return i;
			}
		}
		return -1;
	}

	/** 拼音的大写首字母，非字母开头的归为 # */
	static char getSection(String pinyin) {
		// "li" gives 'L', while null or "" gives '#'. "3d" becomes '3' and then '#' on the next
		// line. An accented first letter is uppercased above 'Z' and also falls to '#'.
		char c = (pinyin == null || pinyin.length() == 0) ? '#' : Character.toUpperCase(pinyin.charAt(0));
		return (c < 'A' || c > 'Z') ? '#' : c;
	}
}
