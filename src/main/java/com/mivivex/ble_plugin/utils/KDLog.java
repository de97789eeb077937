package com.mivivex.ble_plugin.utils;

import android.util.Log;

/**
 * The plugin's log lines, under one tag.
 */
public class KDLog {

    /**
     * Every plugin line goes under this one tag.
     */
    private static final String TAG = "KDBle";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
