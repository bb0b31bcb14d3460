/*
 * Formats millisecond durations as clock strings. formatDuration always pads to mm:ss or hh:mm:ss.
 * formatMediaTime shows values under one second as decimal seconds with a suffix, and leaves out
 * the hour field when it is zero.
 */
package com.lordavia.ads.util;

import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.Locale;

public class TimeUtils {
    /**
     * 时间戳转换成字符窜
     */
    public static String formatDuration(long milliseconds) {
        String result;
        // Whole seconds, truncated, so 1999 ms counts as 1.
        Long time = milliseconds / 1000L;

        // Under a minute gives 00:ss: 7000 ms gives 00:07 and 42000 gives 00:42.
        if (time < 60) {
            if (time < 10) {
                result = "00:0" + time.intValue();
            } else {
                result = "00:" + time.intValue();
            }
            return result;
        }
        if (time < 60 * 60) {
            int munite = (int) (time / 60);
            int second = (int) (time % 60);
            String minu_s = (munite < 10) ? ("0" + munite) : (munite + "");
            String sec_s = (second < 10) ? ("0" + second) : (second + "");
            result = minu_s + ":" + sec_s;
        } else {
            // Hours aren't capped: 3725000 ms is 3725 s, which gives 01:02:05.
            int hour = (int) (time / (60 * 60));
            int munite = (int) (time % (60 * 60) / 60);
            int second = (int) (time % 60);
            String hour_s = (hour < 10) ? ("0" + hour) : (hour + "");
            String minu_s = (munite < 10) ? ("0" + munite) : (munite + "");
            String sec_s = (second < 10) ? ("0" + second) : (second + "");
            result = hour_s + ":" + minu_s + ":" + sec_s;
        }
        return result;

    }

    /**
     * 时间戳转换成字符窜
     */
    public final static String formatMediaTime(long time, String unsupportFormat) {
        String timeFormatStr;
        // Values under one second show as decimal seconds plus the suffix, so 250 with "s" gives
        // "0.25s". DecimalFormat rounds to two places and uses the default locale's decimal
        // separator.
        if (time < 1000) {
            DecimalFormat timeFormatter = new DecimalFormat("0.00");
            timeFormatStr = timeFormatter.format((double) time / 1000) + unsupportFormat;
        } else {
            Long millisecond = time / 1000L;
            int second = millisecond.intValue();
            if (millisecond <= 0) {
                timeFormatStr = "--:--";
            } else {
                int hour = second / 3600;
                second = second % 3600;

                int minute = second / 60;
                second = second % 60;

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.setLength(0);
                // The Formatter uses the default locale, so digits follow that locale's
                // conventions.
                Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());

                // The hour field appears, unpadded, only when it is nonzero: 3725000 gives
                // 1:02:05, while 65000 gives 01:05.
                if (hour > 0) {
                    timeFormatStr = formatter.format("%d:%02d:%02d", hour, minute, second).toString();
                } else {
                    timeFormatStr = formatter.format("%02d:%02d", minute, second).toString();
                }
                formatter.close();
            }
        }
        return timeFormatStr;
    }
}
