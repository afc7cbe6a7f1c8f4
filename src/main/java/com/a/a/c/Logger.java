/*
 * Wraps android.util.Log, writing each message under the fixed tag "LOG" with its own tag in
 * brackets. A static flag, on by default and with no setter here, silences both levels.
 */
package com.a.a.c;

import android.util.Log;

import java.util.Locale;

public class Logger {

    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug(String tag, String message) {
        if (!enabled)
            return;

        Log.d("LOG", formatLog(tag, message));
    }

    public static void warn(String tag, String message, Throwable e) {
        if (!enabled)
            return;

        Log.w("LOG", formatLog(tag, message), e);
    }

    private static String formatLog(String tag, String message) {
        // Locale.ENGLISH keeps the output independent of the device locale.
        return String.format(Locale.ENGLISH, "[%s] %s", tag, message);
    }
}
