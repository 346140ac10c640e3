/*
 * Turns a server timestamp into a short display string relative to the current date in the default
 * time zone.
 */
package com.easemob.redpacketui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期显示
 */
public class DateUtils {

    /**
     * 服务器时间 "yyyy-MM-dd HH:mm:ss" 转为：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd"；无法解析时原样返回
     */
    public static String formatFriendlyDate(String date) {
        if (date == null) {
            return "";
        }
        Date time;
        try {
            // A text that does not parse is returned unchanged.
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return date;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(time);
        Calendar today = Calendar.getInstance();
        String pattern;
        // Year is compared first, so a time from the last day of the previous year shows as a full
        // date, not as yesterday.
        if (then.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (then.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (then.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) - 1) {
            pattern = "昨天 HH:mm";
        } else {
            // Other days of the current year, including later ones, use month and day with time.
            pattern = "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(time);
    }
}
