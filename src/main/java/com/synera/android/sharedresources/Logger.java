package com.synera.android.sharedresources;

import android.util.Log;

/**
 * The app's log: every call goes to android.util.Log only while sSHOULD_LOG is set, which
 * Synera takes from R.bool.should_log at start.
 */
public class Logger {
    public static boolean sSHOULD_LOG = false;

    public static void d(String tag, String message) {
        if (sSHOULD_LOG) Log.d(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        if (sSHOULD_LOG) Log.v(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        if (sSHOULD_LOG) Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        if (sSHOULD_LOG) Log.e(tag, String.valueOf(message));
    }

    public static void wtf(String tag, String message) {
        if (sSHOULD_LOG) Log.wtf(tag, String.valueOf(message));
    }
}
