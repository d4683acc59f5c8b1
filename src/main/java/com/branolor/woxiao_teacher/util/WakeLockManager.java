/*
 * Keeps one partial wake lock for the whole process. It is created on the first getInstance call
 * from the application context, and it is acquired and released through calls that change nothing
 * when repeated.
 */
package com.branolor.woxiao_teacher.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * 唤醒锁管理, 广播处理期间保持CPU运行
 */
public class WakeLockManager {

    private static WakeLockManager instance;
    private PowerManager.WakeLock wakeLock;

    private WakeLockManager(Context context) {
        // Using the application context means the singleton does not hold on to the activity or
        // service that first asked for it.
        PowerManager pm = (PowerManager) context.getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "woxiao:WakeLockManager");
        // Without reference counting, one release frees the lock however many times acquire ran.
        wakeLock.setReferenceCounted(false);
    }

    /**
     * synchronized stops two threads from each creating an instance on first use.
     */
    public static synchronized WakeLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new WakeLockManager(context);
        }
        return instance;
    }

    public void acquireWakeLock() {
        if (!wakeLock.isHeld()) {
            // The lock is taken without a timeout, so it stays held until releaseWakeLock.
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
