/*
 * Checks a remote version file and offers an APK download when it lists a newer version code.
 * checkUpdateInfo fetches the URL asynchronously, reads the WoXiao_Teacher object and compares its
 * VersionCode with the installed one. If the server code is higher, it stores the message and link
 * and calls showNoticeDialog. Every path that ends without showing the dialog reports -1 to the
 * UpdateEventHandler, and so do the dialog's back key and its later button. The handler must be
 * set first because it is called without a null check.
 */
package com.branolor.woxiao_teacher.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.squareup.okhttp.Request;
import com.branolor.woxiao_teacher.Constants;
import com.branolor.woxiao_teacher.MySharedPreference;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动更新APP升级版本
 *
 */
public class UpdateManager {
    /**
     * 下载中...
     */
    private static final int DOWN_UPDATE = 1;
    /**
     * 下载完成
     */
    private static final int DOWN_OVER = 2;

    private MySharedPreference sp;

    private Context mContext;
    private String newVersion = "";// 服务器版本号
    /**
     * Default text used when the response has no VersionMemo. checkUpdateInfo prefixes the version
     * name to it.
     */
    private String updateMsg = "有最新的软件包哦，亲快下载吧~";// 更新内容
    private String apkUrl = "";// 下载url

    private Dialog noticeDialog;// 提示有软件更新的对话框

    public interface UpdateEventHandler {
        void onUpdateHandler(int type);
    }

    // 声明了自定义事件，调用者去定义具体完成事件
    public void setUpEventHandler(UpdateEventHandler upEventHandler) {
        this.upEventHandler = upEventHandler;
    }

    private UpdateEventHandler upEventHandler;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * 显示软件更新对话框
     */
    public void showNoticeDialog() {
        // 构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件版本更新");
        builder.setMessage(updateMsg);
        // Only the first back key-down reports -1, so key repeats and the key-up do not report
        // again. Returning false leaves the normal cancel to close the dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    upEventHandler.onUpdateHandler(-1);
                }
                return false;
            }
        });

        // 更新
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Opens the link with whatever app handles ACTION_VIEW for that URI, and this path
                // does not call the handler.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(apkUrl));
                mContext.startActivity(intent);
            }
        });

        // 稍后更新
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                upEventHandler.onUpdateHandler(-1);
            }
        });
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    public void checkUpdateInfo() {
        String url = Constants.UPDATEAPKURL;
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                upEventHandler.onUpdateHandler(-1);
            }

            @Override
            public void onResponse(String response) {
                // An empty body counts as no update and reports -1.
                if (response.length() > 0) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        JSONObject obj = jsonObject.getJSONObject("WoXiao_Teacher");

                        // Both version codes are parsed as integers. For installed 5 and server 6
                        // the dialog is shown, while equal or lower server values report -1.
                        int curVersion = Integer.valueOf(ToolUtils.getAPPVersion(mContext));
                        if (curVersion < Integer.valueOf(obj.getString("VersionCode"))) {
                            newVersion = obj.optString("VersionCode");
                            updateMsg = "最新版本：" + obj.getString("VersionName") + "\r\n" + updateMsg;
                            // A non-empty memo replaces the default text, giving the version name,
                            // a line break and the memo.
                            if (!obj.optString("VersionMemo").equals("")) {
                                updateMsg = "最新版本：" + obj.getString("VersionName") + "\r\n"
                                        + obj.optString("VersionMemo");
                            }
                            apkUrl = obj.optString("apk");
                            showNoticeDialog();
                        } else {
                            upEventHandler.onUpdateHandler(-1);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing required key ends as no update.
                        e.printStackTrace();
                        upEventHandler.onUpdateHandler(-1);
                    }
                } else {
                    upEventHandler.onUpdateHandler(-1);
                }
            }
        });
    }
}
