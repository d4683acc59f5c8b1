/*
 * Keeps at most one loading dialog open through a single static field: each show first dismisses
 * and drops any earlier dialog, then builds a new one showing the given message.
 */
package com.branolor.woxiao_teacher.view;

import android.app.Dialog;
import android.content.Context;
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
		dialog = new Dialog(context, R.style.pop_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.view_loading_dialog);
		((TextView) dialog.findViewById(R.id.id_loading_dialog_tv_msg)).setText(msg);
		dialog.show();
	}

	public static void dismissLoadingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The field is cleared even when the dialog no longer shows, for instance after the back
		// key cancelled it, so the old dialog is not kept.
		dialog = null;
	}
}
