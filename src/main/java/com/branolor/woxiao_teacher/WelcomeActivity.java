/*
 * Splash screen shown full screen with no title bar. It opens the database, creates the app folder
 * and an icon subfolder on the SD card and stores their paths. After 1.7 seconds it routes to
 * login when no session key is stored, or to the main screen otherwise, and finishes itself.
 */
package com.branolor.woxiao_teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.branolor.woxiao_teacher.db.DBHelper;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.LoginActivity;
import com.branolor.woxiao_teacher.ui.MainActivity;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.ToolUtils;

/**
 *welcome 欢迎页面
 */
public class WelcomeActivity extends Activity {

        MyApp myApp;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // requestWindowFeature must come before setContentView, or Android throws.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setContentView(R.layout.activity_start);
                myApp = (MyApp) getApplication();
                // 初始化数据库
                DBHelper.getInstance(getApplicationContext()).getWritableDatabase();
                // SD卡是否存在
                if (ToolUtils.existSDcard()) {
                        // 获取根目录
                        String SDCardPath = ToolUtils.getSDCardPath() + "/"
                                        + Constants.SDCARD_PATH;
                        // 创建应用的根文件夹
                        if (ToolUtils.createFolder(SDCardPath)) {
                                // The root path is stored only when createFolder reports success.
                                myApp.getMySharedPreference().setAppSDCardPath(SDCardPath);
                        }
                        //存放用户头像的文件夹
                        String icopath=SDCardPath + "/icon" ;
                        ToolUtils.createFolder(icopath);
                        // The icon path is stored whatever createFolder returns.
                        myApp.getMySharedPreference().setAppIconPath(icopath);
                } else {
                        // Without an SD card neither path is stored here, so any values saved
                        // earlier remain.
                        DialogUitls.showToast(this, "没有发现SD卡");
                }

                // A Handler created in onCreate is bound to the main looper, so run executes on
                // the UI thread after 1700 ms.
                new Handler().postDelayed(new Runnable() {
                        public void run() {
                                // The key is compared untrimmed here, unlike in BaseActivity, so a
                                // key made only of spaces leads to MainActivity.
                                if ("".equals(myApp.getMySharedPreference().getSessionKey())) {
                                        Intent i = new Intent(WelcomeActivity.this,
                                                        LoginActivity.class);
                                        i.setAction("LOGIN");
                                        WelcomeActivity.this.startActivity(i);
                                } else {
                                        // This is the same onUse flag CoreService sets before
                                        // connecting.
                                        MyServerHandler.getInstance(
                                                        myApp.getApplicationContext()).onUse = true;
                                        Intent i = new Intent(WelcomeActivity.this,
                                                        MainActivity.class);
                                        i.setAction("WELCOME_ACTIVITY");
                                        WelcomeActivity.this.startActivity(i);
                                }
                                // Finishing removes the splash from the back stack; this runs on
                                // both branches.
                                WelcomeActivity.this.finish();
                        }
                }, 1700);

        }
}
