/*
 * Checks TimeUtils formatting. generateTime shows seconds as HH:mm:ss, wrapping past one day and
 * showing negatives as zero. simpleDateFormat applies a pattern to a Date and gives an empty
 * string for null.
 */
package com.fenlenia.lsplat.lsbtvapp.utils;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void secondsOfDayShowAsClockTime() {
        // 30615 = 8*3600 + 30*60 + 15.
        assertEquals("08:30:15", TimeUtils.generateTime(30615));
        assertEquals("23:59:59", TimeUtils.generateTime(86399));
        // One day plus an hour wraps to 01:00:00.
        assertEquals("01:00:00", TimeUtils.generateTime(86400 + 3600));
        assertEquals("00:00:00", TimeUtils.generateTime(-5));
    }

    @Test
    public void datesFollowThePattern() {
        TimeZone zone = TimeZone.getDefault();
        // UTC makes the fixed instant format the same on any machine; the old zone is restored in
        // finally.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2000/01/31 13:05:09", TimeUtils.simpleDateFormat("yyyy/MM/dd HH:mm:ss", new Date(949323909000L)));
            assertEquals("", TimeUtils.simpleDateFormat("MM/dd HH:mm", null));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
