/*
 * Checks how TimeUtils formats times relative to now: today as hours and minutes, yesterday with
 * 昨天, older dates in this year as month-day, and other years in full. Dates are built from the
 * current calendar, so the expected strings are computed the same way.
 */
package com.branolor.woxiao_teacher.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtilsTest {

    /**
     * Sets the time on c itself, and the day changes below keep working from this same calendar.
     */
    private static String at(Calendar c, int hour, int minute) {
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    @Test
    public void showsTodayYesterdayAndOlderDates() {
        Calendar c = Calendar.getInstance();
        assertEquals("00:05", TimeUtils.getTimestamp(at(c, 0, 5)));

        c.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("昨天 23:59", TimeUtils.getMessageTime(TimeUtils.getString2Date(at(c, 23, 59))));

        c.add(Calendar.DAY_OF_YEAR, -1);
        // Two days back may fall in last year, on the 1st or 2nd of January, so the expected
        // format follows the year.
        String expected = Calendar.getInstance().get(Calendar.YEAR) == c.get(Calendar.YEAR)
                ? new SimpleDateFormat("MM-dd").format(c.getTime()) + " 08:30"
                : new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 08:30";
        assertEquals(expected, TimeUtils.getTimestamp(at(c, 8, 30)));

        // A date in another year keeps the year and drops the seconds.
        assertEquals("2001-02-03 04:05", TimeUtils.getTimestamp("2001-02-03 04:05:06"));
    }
}
