/*
 * Small helpers: null-tolerant emptiness and conversion, and a timestamp formatter.
 */
package com.ixvilia.widget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String toStr(Object o) {
        return o == null ? "" : o.toString();
    }

    public static String formatDate(Date date) {
        // A null date formats the current time. A new formatter is built on each call because
        // SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date == null ? new Date() : date);
    }
}
