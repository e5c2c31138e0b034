/*
 * Stateless text and time helpers, apart from one cached font: a mobile number pattern check,
 * calendar lookups, English week and month abbreviations, array extremes, and hour rounding and
 * clock formatting of millisecond times of day.
 */
package com.mitera.waterdrop.utils;

import android.graphics.Typeface;

import com.mitera.waterdrop.App;

import java.util.Calendar;
import java.util.Locale;

public class StringUtil {

    private static final String FONT_ASSET = "fonts/wd_font.ttf";
    private static final long HOUR = 3600 * 1000L;
    private static final String[] WEEKS = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    private static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

    /**
     * Loaded from assets through the App context on the first getCustomFont call, then reused.
     */
    private static Typeface customFont;

    public static Typeface getCustomFont() {
        if (customFont == null) {
            customFont = Typeface.createFromAsset(App.getContext().getAssets(), FONT_ASSET);
        }
        return customFont;
    }

    public static boolean isMobileRight(String mobile) {
        // Accepts exactly 11 digits where the first is 1 and the second is 3 to 9; null is
        // rejected.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static int getDaysForCurrMonth(Calendar cal) {
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getDaysForLastMonth(Calendar cal) {
        // Works on a clone so the caller's calendar is untouched; setting day 1 before stepping
        // back keeps the result in the previous month, so from March it gives February's 28 or 29.
        Calendar last = (Calendar) cal.clone();
        last.set(Calendar.DAY_OF_MONTH, 1);
        last.add(Calendar.MONTH, -1);
        return last.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** dayOfWeek as Calendar.DAY_OF_WEEK (1 = Sunday). */
    public static String getEnglishWeek(int dayOfWeek) {
        // Values outside 1 to 7 give an empty string instead of an exception.
        return dayOfWeek >= 1 && dayOfWeek <= 7 ? WEEKS[dayOfWeek - 1] : "";
    }

    /** month as "01".."12". */
    public static String getEnglishMonth(String month) {
        try {
            // Surrounding spaces and leading zeros are accepted, so " 03" gives MAR; null or
            // non-numeric text throws a RuntimeException that is turned into an empty string.
            int m = Integer.parseInt(month.trim());
            return m >= 1 && m <= 12 ? MONTHS[m - 1] : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static long getMin(long[] values) {
        // Starts from the first element, so an empty or null array throws.
        long min = values[0];
        for (long v : values) {
            min = Math.min(min, v);
        }
        return min;
    }

    public static long getMax(long[] values) {
        long max = values[0];
        for (long v : values) {
            max = Math.max(max, v);
        }
        return max;
    }

    /** Rounds a time of day (ms) down to its hour, or up to the next hour. */
    public static long getCeilTime(long time, boolean up) {
        // Integer division truncates to the hour: 5,400,000 ms gives 3,600,000, or 7,200,000 with
        // up. With up, an exact hour also moves to the next one.
        long floor = time / HOUR * HOUR;
        return up ? floor + HOUR : floor;
    }

    /** Formats a time of day (ms) as HH:mm, or HH:mm:ss with seconds. */
    public static String formatTimeY(long time, boolean withSeconds) {
        // Hours wrap modulo 24: 90,061,000 ms is 25 h 1 min 1 s and prints "01:01:01". Locale.US
        // keeps the digits ASCII.
        long s = time / 1000;
        if (withSeconds) {
            return String.format(Locale.US, "%02d:%02d:%02d", s / 3600 % 24, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 3600 % 24, s / 60 % 60);
    }
}
