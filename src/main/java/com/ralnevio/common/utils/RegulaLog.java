package com.ralnevio.common.utils;

import android.util.Log;

/**
 * Logging for the whole SDK under one tag. Nothing is written unless isEnableLog is on, and a
 * call never throws, whatever it is given.
 */
public final class RegulaLog {
    private static final String TAG = "RegulaLog";

    /**
     * One switch for the whole process.
     */
    public static boolean isEnableLog = false;

    private RegulaLog() {
    }

    public static void d(String message) {
        if (isEnableLog) {
            // String.valueOf turns a null into "null", so Log never gets a null message.
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void d(Throwable throwable) {
        if (isEnableLog) {
            Log.d(TAG, String.valueOf(throwable), throwable);
        }
    }

    public static void e(Throwable throwable) {
        if (isEnableLog) {
            Log.e(TAG, String.valueOf(throwable), throwable);
        }
    }
}
