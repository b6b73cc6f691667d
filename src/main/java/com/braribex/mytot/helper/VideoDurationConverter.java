/*
 * Formats a duration in milliseconds as zero-padded "mm:ss". Minutes are not folded into hours, so
 * 3,725,000 ms gives "62:05", and a null argument fails when unboxed.
 */
package com.braribex.mytot.helper;

import java.util.concurrent.TimeUnit;

public class VideoDurationConverter {

    public static String convertToText(Long durationMillisecond) {
        long min = TimeUnit.MILLISECONDS.toMinutes(durationMillisecond);
        // seconds left over after the whole minutes
        long sec = TimeUnit.MILLISECONDS.toSeconds(durationMillisecond) % 60;

        String minText = (min < 10) ? "0" + min : String.valueOf(min);
        String secText = (sec < 10) ? "0" + sec : String.valueOf(sec);

        return minText + ":" + secText;
    }
}
