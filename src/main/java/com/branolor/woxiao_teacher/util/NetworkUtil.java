/*
 * Sorts the device's active connection into a small code, using ConnectivityManager's network info
 * and the telephony subtype.
 */
package com.branolor.woxiao_teacher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型
 */
public class NetworkUtil {

    /**
     * 当前网络类型: 0 无网络, 1 wifi, 2 2G, 3 3G及以上
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network and a network that is not yet connected both return 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Wi-Fi is checked first, because the subtype only separates the mobile generations.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any connected type other than Wi-Fi reaches this switch. The five listed subtypes return
        // 2, and every other subtype, unknown ones included, returns 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            default:
                return 3;
        }
    }
}
