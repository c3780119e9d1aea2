package com.yy.yylivesdk4cloud.helper;

import android.util.Log;

/**
 * The SDK's Java log, written with android.util.Log; it needs no native library.
 */
public class ThunderLog {
    /**
     * Logs at the same level as info, since both go to Log.i.
     */
    public static void release(String tag, String format, Object... args) {
        // A format that does not match its args, such as %d given a String, throws.
        Log.i(tag, String.format(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }
}
