/*
 * Parses server timestamps and formats message times relative to the current day for chat lists.
 */
package com.branolor.woxiao_teacher.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 消息时间显示
 */
public class TimeUtils {

    /**
     * "yyyy-MM-dd HH:mm:ss" 格式的字符串转为日期
     */
    public static Date getString2Date(String sDate) {
        return DateUtils.getStringToDate(sDate, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 聊天列表中的时间: 今天 "HH:mm", 昨天 "昨天 HH:mm", 今年 "MM-dd HH:mm", 其他 "yyyy-MM-dd HH:mm"
     */
    public static String getMessageTime(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar msg = Calendar.getInstance();
        msg.setTime(date);
        Calendar yesterday = Calendar.getInstance();
        // Calendar rolls back across the year boundary, so on the first day of a year, yesterday
        // falls in the previous year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String format;
        if (sameDay(msg, now)) {
            format = "HH:mm";
        } else if (sameDay(msg, yesterday)) {
            format = "昨天 HH:mm";
        } else if (msg.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            format = "MM-dd HH:mm";
        } else {
            format = "yyyy-MM-dd HH:mm";
        }
        // The pattern is applied in the device's default locale and time zone. A message two days
        // old from the same year gets "MM-dd HH:mm".
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * 日期字符串 ("yyyy-MM-dd HH:mm:ss") 转为显示的时间, 同 getMessageTime
     */
    public static String getTimestamp(String sDate) {
        return getMessageTime(getString2Date(sDate));
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Both fields are compared, because a day-of-year number repeats every year.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
