package com.garvevik.audiosoundsprojects.util;

import java.util.Locale;

/**
 * Time and progress helpers for the player's seek bar and time labels.
 */
public class TimeFormatter {

    /**
     * "m:ss", or "h:mm:ss" from one hour. Negative input (no track prepared) shows "0:00".
     */
    public static String formatTime(long ms) {
        long totalSeconds = Math.max(ms, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Position as a percentage of the duration, 0..100; 0 while the duration is unknown.
     */
    public static int getProgressPercentage(long current, long total) {
        if (total <= 0 || current < 0) {
            return 0;
        }
        return (int) Math.min(100, current * 100 / total);
    }

    /**
     * A seek bar progress of 0..100 as milliseconds of the total.
     */
    public static int progressToMillis(int progress, int total) {
        return (int) ((long) progress * total / 100);
    }
}
