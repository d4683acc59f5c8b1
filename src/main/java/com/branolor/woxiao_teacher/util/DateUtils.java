/*
 * Static helpers that format the current time and parse date strings with SimpleDateFormat,
 * creating a new formatter on each call. The two-argument methods first insert dashes into a
 * compact string and then parse it. The String variant then formats the parsed value back with the
 * same pattern. Every parse failure prints its stack trace and is replaced by the current time, so
 * callers never receive null.
 */
package com.branolor.woxiao_teacher.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * 获取本地当前日期的指定格式
     *
     * @param formatStr 格式
     * @return 指定格式的日期时间
     */
    public static String getCurrentDateTime(String formatStr) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(formatStr);
        String date = sDateFormat.format(new Date());
        return date;
    }

    /**
     * 将字符串转换为日期格式
     *
     * @param sDate 字符串格式日期
     */
    public static Date getStringToDate(String sDate) {
        // Uses the locale's default pattern, so the input must match that pattern or the current
        // time is returned instead.
        SimpleDateFormat sdf = new SimpleDateFormat();
        Date date;
        try {
            date = sdf.parse(sDate.toString().trim());
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * 获得日期格式部分详细信息
     *
     * @param sDate        19个字符长度日期字符串
     * @param formatString 要截取的日期信息部分 yyyy/MM/dd HH:mm:ss
     */
    public static Date getStringToDate(String sDate, String formatString) {
        String fullDate;
        // A dash after the first character means the string is already separated. Otherwise the
        // first eight characters are read as yyyyMMdd and become yyyy-MM-dd, with any remaining
        // text appended unchanged. A dash-free input shorter than eight characters makes substring
        // throw.
        if (sDate.indexOf("-") > 0) {
            fullDate = sDate;
        } else {
            fullDate = sDate.substring(0, 4) + "-";
            fullDate += sDate.substring(4, 6) + "-";
            fullDate += sDate.substring(6, 8);
            fullDate += sDate.substring(8, sDate.length());
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        Date date;
        try {
            date = sdf.parse(fullDate.toString().trim());
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * 获得日期格式
     *
     * @param sDate        19个字符长度日期字符串
     * @param formatString 要截取的日期信息部分 yyyy/MM/dd HH:mm:ss
     */
    public static String getDateToString(String sDate, String formatString) {
        String fullDate;
        if (sDate.indexOf("-") > 0) {
            fullDate = sDate;
        } else {
            fullDate = sDate.substring(0, 4) + "-";
            fullDate += sDate.substring(4, 6) + "-";
            fullDate += sDate.substring(6, 8);
            fullDate += sDate.substring(8, sDate.length());
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        String result;
        try {
            result = sdf.format(sdf.parse(fullDate));
        } catch (ParseException e) {
            e.printStackTrace();
            Date date = new Date();
            result = sdf.format(date);
        }

        return result;
    }

}
