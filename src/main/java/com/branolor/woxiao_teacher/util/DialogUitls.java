/*
 * Dialog and toast helpers: long toasts, a simple one-button alert, and two borderless full-screen
 * dialogs that enlarge a text after FaceConversionUtil converts its emoji. The second full-screen
 * dialog also reads the text aloud through a TTSUtil it owns. The back key, a double tap, the
 * dismiss listener and the not-shown branch each call stopSpeech, which shuts the engine down.
 * Both full-screen dialogs cast the context to Activity, so callers must pass an Activity.
 */
package com.branolor.woxiao_teacher.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;

/**
 * 提示语
 */
public class DialogUitls {
    /**
     * 提示语
     *
     * @param context
     * @param msg
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 提示语
     *
     * @param context
     * @param resid
     *            资源id
     */
    public static void showToast(Context context, int resid) {
        Toast.makeText(context, resid, Toast.LENGTH_LONG).show();
    }

    /**
     * @param text
     *            显示的textview 的内容
     * @Description 弹出一个去除边框的textview 用来放大显示文本信息
     */
    public static void popDialog(final Context mContext, String text) {
        final Dialog dialog = new Dialog(mContext, R.style.pop_dialog);
        dialog.setCancelable(true);

        View view = LayoutInflater.from(mContext).inflate(R.layout.view_zoom_textview, null);

        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Makes the window 10 pixels larger than the screen size reported by ToolUtils in each
        // dimension, and centers it.
        lp.height = ToolUtils.getScreenHeight(mContext) + 10;
        lp.width = ToolUtils.getScreenWidth(mContext) + 10;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        final TextView popTextView = (TextView) view.findViewById(R.id.id_view_zoom_textview);
        popTextView.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, text));
        // The cast requires an Activity context, and a finishing Activity gets no dialog.
        if (!((Activity) mContext).isFinishing() && !dialog.isShowing()) {
            dialog.show();
        } else if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // A single tap on the text closes this dialog, and setCancelable(true) also lets the back
        // key close it.
        popTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();

            }
        });
    }

    /**
     * @param text
     *            显示的textview 的内容
     * @Description 弹出一个去除边框的textview 用来放大显示文本信息
     */
    public static void popDialog2(final Context mContext, final String text) {
        final Dialog dialog = new Dialog(mContext, R.style.pop_dialog);
        dialog.setCancelable(true);

        View view = LayoutInflater.from(mContext).inflate(R.layout.view_zoom_textview2, null);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = ToolUtils.getScreenHeight(mContext) + 10;
        lp.width = ToolUtils.getScreenWidth(mContext) + 10;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        // The engine is created for each dialog and speaks after a 500 ms delay posted on the
        // current thread's Handler. If the dialog has already closed by then, stopSpeech has
        // nulled the engine and speechText returns without speaking.
        final TTSUtil ttsUtil = new TTSUtil(mContext);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ttsUtil.speechText(text);
            }
        }, 500);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning false lets the dialog still handle the key itself after speech is
                // stopped.
                if (keyCode == KeyEvent.KEYCODE_BACK && dialog.isShowing()) {
                    dialog.dismiss();
                    ttsUtil.stopSpeech();
                }
                return false;
            }
        });

        final EditText popTextView = (EditText) view.findViewById(R.id.id_view_zoom_edittext);
        popTextView.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, text));

        // Closed any way at all, or never shown, the dialog shuts the speech engine down.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ttsUtil.stopSpeech();
            }
        });
        if (!((Activity) mContext).isFinishing() && !dialog.isShowing()) {
            dialog.show();
        } else {
            dialog.dismiss();
            ttsUtil.stopSpeech();
        }

        // Posted so the line count is read after the text has been laid out. A single line keeps
        // the layout's own gravity, while two or more lines are aligned left and centered
        // vertically.
        popTextView.post(new Runnable() {
            @Override
            public void run() {
                if (popTextView.getLineCount() > 1) {
                    popTextView.setGravity(Gravity.CENTER_VERTICAL
                            | Gravity.LEFT);
                }
            }
        });

        // 双击关闭对话框
        final int[] mOnClick = {0};
        // mOnClick[0] holds the truncated time of the first tap, and 0 means no tap is pending. A
        // second tap within 800 ms closes the dialog. Any second tap resets the slot, so two taps
        // 900 ms apart only reset it and the following tap starts a new pair.
        popTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int tempMillis = (int) System.currentTimeMillis();
                if (mOnClick[0] != 0) {
                    if (tempMillis - mOnClick[0] < 800 && dialog.isShowing()) {
                        dialog.dismiss();
                        ttsUtil.stopSpeech();
                    }
                    mOnClick[0] = 0;
                } else {
                    mOnClick[0] = (int) System.currentTimeMillis();
                }
            }
        });

    }

    public static void alertDialog(Context mContext, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // A null or empty title or message is left off the dialog. The button only dismisses it
        // and reports nothing back to the caller.
        if (title != null && !"".equals(title)) {
            builder.setTitle(title);
        }
        if (msg != null && !"".equals(msg)) {
            builder.setMessage(msg);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }
}
