/*
 * Formats a millisecond count as zero-padded minutes and seconds, e.g. 125500 gives "02:05".
 */
package com.zxy.video.views;

import java.util.Locale;

public class TimeFormater {

    /** Milliseconds as "mm:ss" (minutes go past 59). */
    public static String timerTranser(float millis) {
        // Partial seconds are dropped by the cast.
        long seconds = (long) (millis / 1000);
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
