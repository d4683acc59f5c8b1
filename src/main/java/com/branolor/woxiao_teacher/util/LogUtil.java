/*
 * Wraps Android's Log so that debug and error output can both be switched off through the static
 * isDebug flag.
 */
package com.branolor.woxiao_teacher.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

    /** 是否输出日志 */
    public static boolean isDebug = true;

    public static void d(String tag, String msg) {
        if (isDebug) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
