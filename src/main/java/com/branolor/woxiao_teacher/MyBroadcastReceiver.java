/*
 * Receives boot, alarm, screen-unlock and package add/remove broadcasts and uses them to keep
 * CoreService running and the server link alive. A wake lock is held across onReceive. On the
 * alarm action it compares the stored last-message time with now: if more than five whole minutes
 * have passed it stops the socket client, otherwise it sends an active test through
 * MyServerHandler.
 */
package com.branolor.woxiao_teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ServiceStatesManager;
import com.branolor.woxiao_teacher.util.WakeLockManager;

import java.util.Date;

public class MyBroadcastReceiver extends BroadcastReceiver {
    private Context mContext;
    private MyServerHandler myServerHandler = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;

        // Paired with the release at the end of onReceive.
        WakeLockManager.getInstance(context).acquireWakeLock();

        myServerHandler = MyServerHandler.getInstance(context.getApplicationContext());

        if (intent != null) {
            LogUtil.e("MyBroadcastReceiver", intent.getAction().toString());
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                // 开机广播
                Intent i = new Intent(mContext, CoreService.class);
                mContext.startService(i);
                LogUtil.e("MyBroadcastReceiver", "Runing Service");
            } else if (intent.getAction().toString().equals(Constants.ALARMSERVICE)) {
                // 定时唤醒广播
                activtyService(context);
                // An empty time means no message has been recorded yet, so only a keep-alive test
                // is sent.
                String ldate=myServerHandler.myApp.getMySharedPreference().getLastMessageTime().trim();
                if("".equals(ldate)){
                    myServerHandler.send_Ative_Test();
                }
                else{
                    // Now is formatted to seconds and parsed back, giving the same precision as
                    // the stored time.
                    Date nowdate= DateUtils.getStringToDate(DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"),"yyyy-MM-dd HH:mm:ss");
                    Date lastdate = DateUtils.getStringToDate(ldate,"yyyy-MM-dd HH:mm:ss");
                    // Whole minutes, rounded down: a last message 6 min 30 s ago gives 390000 /
                    // 60000 = 6, which is over 5; one 5 min 59 s ago gives 5, which is not.
                    long cha=(nowdate.getTime() - lastdate.getTime())/(60*1000);
                    if(cha>5){
                        //超过五分钟
                        LogUtil.d("BroadcastReceiver", "ALARMSERVICE reconnect......");
                        // Stops the socket client's network link instead of sending a test.
                        myServerHandler.socketClient.netWorkStop();
                    }
                    else{
                        myServerHandler.send_Ative_Test();
                    }
                }

            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                // 用户解锁屏幕
                Log.e("定时器", "解锁");
                // Unlock and package events start the service only when it is not already running,
                // then send an active test.
                if (!ServiceStatesManager.isServiceRunning(context)) {
                    activtyService(context);
                }
                myServerHandler.send_Ative_Test();
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // app安装
                if (!ServiceStatesManager.isServiceRunning(context)) {
                    activtyService(context);
                }
                myServerHandler.send_Ative_Test();
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // app卸载
                if (!ServiceStatesManager.isServiceRunning(context)) {
                    activtyService(context);
                }
                myServerHandler.send_Ative_Test();
            }
        }
        
        WakeLockManager.getInstance(context).releaseWakeLock();
    }

    private void activtyService(Context context) {
        // The alarm branch calls this unconditionally; the other branches call it only after a
        // running check.
        ServiceStatesManager.startService(context, CoreService.class);
    }

}
