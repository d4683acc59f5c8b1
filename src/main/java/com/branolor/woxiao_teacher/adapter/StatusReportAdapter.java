/*
 * Feeds a ListView with one row per Message_BodyEntity from the supplied list. It inflates
 * item_status_report and caches the row's views in an HwViewItem stored as the row's tag, so
 * recycled rows skip the lookups. Each row shows a title picked by message type, the message text
 * run through the expression converter, a formatted send time and a delivery tally.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;
import com.branolor.woxiao_teacher.entity.Message_BodyEntity;
import com.branolor.woxiao_teacher.util.TimeUtils;

import java.util.List;

public class StatusReportAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater layoutInflater;
	/**
	 * Kept as passed in, not copied; getCount, getItem and getView all read it directly, so they
	 * see whatever the list holds at that moment.
	 */
	private List<Message_BodyEntity> datas;

	public StatusReportAdapter(Context context, List<Message_BodyEntity> mDatas) {
		this.mContext = context;
		this.layoutInflater = LayoutInflater.from(mContext);
		this.datas = mDatas;

	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	/**
	 * The position doubles as the row id, so an item's id changes when items before it are added
	 * or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Message_BodyEntity thisData = datas.get(position);
		HwViewItem thisViewItem;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_status_report,
					null);
			thisViewItem = new HwViewItem();
			thisViewItem.tv_title = (TextView) convertView
					.findViewById(R.id.id_item_status_report_title);
			thisViewItem.tv_sdate = (TextView) convertView
					.findViewById(R.id.id_item_status_report_sdate);
			thisViewItem.tv_content = (TextView) convertView
					.findViewById(R.id.id_item_status_report_content);
			thisViewItem.tv_status = (TextView) convertView
					.findViewById(R.id.id_item_status_report_status);
			thisViewItem.rl = (RelativeLayout) convertView
					.findViewById(R.id.id_item_status_report_rl);
			// Storing the holder as the tag is what lets the else branch take it back when the
			// list hands in a recycled view.
			convertView.setTag(thisViewItem);

		} else {
			thisViewItem = (HwViewItem) convertView.getTag();
		}
		// Only types 1, 2 and 3 have a title; any other type clears the one a reused view held.
		if (thisData.getMsg_Type() == 1) {
			thisViewItem.tv_title.setText("校内通知");
		} else if (thisData.getMsg_Type() == 2) {
			thisViewItem.tv_title.setText("家长通知");
		} else if (thisData.getMsg_Type() == 3) {
			thisViewItem.tv_title.setText("作业布置");
		} else {
			thisViewItem.tv_title.setText("");
		}
		thisViewItem.tv_content.setText(FaceConversionUtil.getInstace()
				.getExpressionString(mContext, thisData.getMsg()));
		thisViewItem.tv_sdate.setText(TimeUtils.getTimestamp(thisData
				.getsDate()));
		// With members above zero the row shows a tally: 5 of 5 delivered gives the all-delivered
		// text, and 3 of 5 gives "3/5人已送达 >". Zero or fewer members shows the still-processing
		// text instead.
		if (thisData.getMembers() > 0) {
			if (thisData.getMembers() == thisData.getDeliver()) {
				thisViewItem.tv_status.setText("全部已送达 >");
			} else {
				thisViewItem.tv_status.setText(thisData.getDeliver()
						+ "/" + thisData.getMembers() + "人已送达 >");
			}
		} else {
			thisViewItem.tv_status.setText("服务器正在处理中...");
		}
		

		return convertView;
	}

	/**
	 * Holds the row's child views, looked up once per inflated row and reused afterwards.
	 */
	static class HwViewItem {
		TextView tv_title;
		TextView tv_sdate;
		TextView tv_content;
		TextView tv_status;
		RelativeLayout rl;
	}
}
