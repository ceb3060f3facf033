package com.fr.general;

import com.fr.stable.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    private static final String[] DATE_TIME_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd"};

    private DateUtils() {
    }

    /**
     * Reads "yyyy-MM-dd", and with withTime also "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm".
     * A blank or unreadable text gives null.
     */
    public static Date string2Date(String str, boolean withTime) {
        if (StringUtils.isBlank(str)) {
            return null;
        }
        for (String pattern : withTime ? DATE_TIME_PATTERNS : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                return format.parse(str.trim());
            } catch (ParseException e) {
                // the next pattern
            }
        }
        return null;
    }

    /**
     * The date in the given SimpleDateFormat pattern; null gives an empty text.
     */
    public static String getDate2Str(String pattern, Date date) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * A date kept in integer form, milliseconds since 1970; a blank or non-numeric text gives null.
     */
    public static Date IntegerForm2Date(String str) {
        try {
            return new Date(Long.parseLong(str.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The number of days in a month, with month counted from 0 as in Calendar.
     */
    public static int getMonthMaxDays(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Midnight of the given day, with month counted from 1; a month past 12 runs into the next
     * year.
     */
    public static Date createDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day);
        return cal.getTime();
    }
}
