package com.mivivex.ble_plugin.utils;

import android.app.Activity;

/**
 * Whether the app is in the foreground, as MyActivityLifecycleCallbacks records it.
 */
public class ForegroundChecker {

    public static boolean isForeground(Activity activity) {
        // The answer is app-wide, the same for every activity.
        return !KDUniManagersUtil.backgroundType;
    }
}
