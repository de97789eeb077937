package com.mivivex.ble_plugin.network.utils;

import android.util.Log;

/**
 * Log lines of the network layer.
 */
public class BleKeyLogUtils {

    /**
     * The caller picks the tag, unlike KDLog's fixed one.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
