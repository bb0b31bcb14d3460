/*
 * Formats a millisecond duration as hh:mm:ss and a millisecond timestamp as a yyyy/MM/dd date.
 */
package com.lordavia.videoformatconversion.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    /**
     * 根据时间返回视频时长
     */
    public static String formatDuration(int timeLen) {
        // Example: 3725000 ms gives 3725 s, 62 min and 1 h; after the remainders leave 5 s and 2
        // min, the result is "01:02:05".
        int second = timeLen / 1000;
        int minute = second / 60;
        int hour = minute / 60;
        second %= 60;
        minute %= 60;
        String res = "";
        // Each part is padded to two digits, but hours are not capped, so 100 hours gives
        // "100:00:00".
        if (hour >= 10)
            res += hour + ":";
        else {
            res += "0";
            res += hour + ":";
        }
        if (minute >= 10) {
            res += minute + ":";
        } else {
            res += "0";
            res += minute + ":";
        }
        if (second >= 10) {
            res += second;
        } else {
            res += "0";
            res += second;
        }
        return res;
    }

    /**
     * 根据时间戳得到日期
     */
    public static String formatDate(long timeStamp) {
        // A new formatter is made on each call and uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date formatDate = new Date(timeStamp);
        return sdf.format(formatDate);
    }
}
