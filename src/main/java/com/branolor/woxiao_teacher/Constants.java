/*
 * Holds app-wide constants; the server address, port and the two web URLs can be overridden
 * through JVM system properties and fall back to built-in defaults otherwise.
 */
package com.branolor.woxiao_teacher;

/**
 * 自定义常量类
 */
public class Constants {


    /**
     * 服务器参数 两个静态变量 ServerServer 服务器IP地址 ServerPort 端口号
     */
    public static final String SERVER_IP = System.getProperty("woxiao.server_ip", "203.0.113.10");

    /**
     * Integer.getInteger also falls back to 9000 when the property holds no valid integer.
     */
    public static final int SERVER_PORT = Integer.getInteger("woxiao.server_port", 9000);

    public static final String HTTPURL = System.getProperty("woxiao.httpurl", "http://webapi.example:8080/Woxiao_WebService/");

    public static final String UPDATEAPKURL = System.getProperty("woxiao.updateapkurl", "http://apps.example/app/version.txt");

    public static final String DBNAME = "woxiao_teacher_db";
    /**
     * MyBroadcastReceiver matches this action for its timed wake-up branch.
     */
    public static final String ALARMSERVICE = "com.branolor.teacher.alarm";

    /**
     * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
     */
    public static final int ALARMTIMING = 1000*60*5;

    public static final int IMAGEQUALITY_UP = 60;
    public static final int IMAGEQUALITY_DOWN = 100;

    public static final int NOTIFY_ID = 2329;

    public static final int USER_TYPE = 1;


    //聊天记录数量限制
    public static final int CHAT_HISTORY_LIMIT = 20;

    //家校通知和作业数量限制
    public static final int NOTICEORHOMEWORK_LIMIT=10;

    //在SD卡下创建此文件夹
    public static final String SDCARD_PATH = ".branolor/woxiao_teacher";

    //用户头像
    public static final String USER_ICON = "icon_";

}
