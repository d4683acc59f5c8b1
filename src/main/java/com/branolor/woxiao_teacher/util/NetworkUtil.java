package com.branolor.woxiao_teacher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型
 */
public class NetworkUtil {

    /** 没有网络 */
    public static final int NETWORKTYPE_NONE = 0;
    /** wifi */
    public static final int NETWORKTYPE_WIFI = 1;
    /** 2G 慢速网络 */
    public static final int NETWORKTYPE_2G = 2;
    /** 3G及以上 快速网络 */
    public static final int NETWORKTYPE_3G = 3;

    /**
     * 当前网络类型: 0 无网络, 1 wifi, 2 2G, 3 3G及以上
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORKTYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORKTYPE_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORKTYPE_2G;
            default:
                return NETWORKTYPE_3G;
        }
    }
}
