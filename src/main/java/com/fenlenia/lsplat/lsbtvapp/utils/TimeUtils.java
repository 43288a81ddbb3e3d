package com.fenlenia.lsplat.lsbtvapp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the message screens.
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * A time of day given in seconds since midnight, as HH:mm:ss: 30615 gives "08:30:15".
     * Values past a day wrap around, and negative values count as 0.
     */
    public static String generateTime(long secondsOfDay) {
        long seconds = Math.max(0, secondsOfDay) % (24 * 3600);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * The date in the pattern, in the default time zone; a null date gives "".
     */
    public static String simpleDateFormat(String pattern, Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
