/*
 * Formats a start and end time as two durations joined by " ~ ".
 */
package com.lordavia.videoedit;

import com.lordavia.ads.util.TimeUtils;

public class TimeRange {
    public static String formatRange(long start, long end) {
        return TimeUtils.formatDuration(start) + " ~ " + TimeUtils.formatDuration(end);
    }
}
