/*
 * Stateless arithmetic that turns a millisecond position into display text and converts between a
 * position and a whole percentage, truncating toward zero.
 */
package com.TortaLin.edsheeranmusic;

/**
 * Time and progress conversions for the player screen.
 */
public class Utilities {

    /**
     * Formats milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * The percentage of the track played.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        // Truncates, so 59,999 of 240,000 gives 24; a totalDuration of 0 throws
        // ArithmeticException.
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * The position in milliseconds of a percentage of the track.
     */
    public int progressToTimer(int progress, int totalDuration) {
        // Widening to long first matters because, in int arithmetic, 100 × 30,000,000 would
        // overflow before the divide.
        return (int) ((long) progress * totalDuration / 100);
    }
}
