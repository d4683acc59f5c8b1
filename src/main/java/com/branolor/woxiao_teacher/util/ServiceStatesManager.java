/*
 * Checks whether CoreService is among the running services, and starts any service by class.
 */
package com.branolor.woxiao_teacher.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.branolor.woxiao_teacher.CoreService;

import java.util.List;

/**
 * 服务状态管理
 */
public class ServiceStatesManager {

    /**
     * CoreService 是否正在运行
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no limit on the list. On newer Android versions this call only
        // reports the caller's own services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // The full class name is compared, so only CoreService counts here, whatever class
                // startService is given.
                if (CoreService.class.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 启动服务
     */
    public static void startService(Context context, Class<?> cls) {
        // Starts the service for whichever class is passed in; this is not tied to CoreService.
        context.startService(new Intent(context, cls));
    }
}
