package com.branolor.woxiao_teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;

/**
 * 加载对话框：同一时间只显示一个。
 */
public class LoadingDialog {

	private static Dialog dialog;

	public static void showLoadingDialog(Context context) {
		showLoadingDialog(context, "加载中...");
	}

	public static void showLoadingDialog(Context context, String msg) {
		dismissLoadingDialog();
		View view = LayoutInflater.from(context).inflate(R.layout.view_loading_dialog, null);
		TextView tv_msg = (TextView) view.findViewById(R.id.id_loading_dialog_tv_msg);
		tv_msg.setText(msg);
		dialog = new Dialog(context, R.style.pop_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.show();
	}

	public static void dismissLoadingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
