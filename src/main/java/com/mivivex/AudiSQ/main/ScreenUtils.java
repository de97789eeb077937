package com.mivivex.AudiSQ.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

/**
 * Sizes of the system bars, read from the framework's own dimensions.
 */
public class ScreenUtils {

    /**
     * The status bar's height in pixels, 0 when the framework gives none.
     */
    public static int getStatusBarSize(Activity activity) {
        // Zero when the framework has no such dimension.
        return frameworkDimension(activity.getResources(), "status_bar_height");
    }

    /**
     * The navigation bar's height in pixels when the device shows one, else 0.
     */
    public static int getNavigationBarHeightIfRoom(Context context) {
        Resources resources = context.getResources();
        // getIdentifier gives 0 when the framework lacks the flag; then no navigation bar is
        // assumed.
        int showNavigationBarId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (showNavigationBarId == 0 || !resources.getBoolean(showNavigationBarId)) {
            return 0;
        }
        return frameworkDimension(resources, "navigation_bar_height");
    }

    private static int frameworkDimension(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        // Id 0 means not found, so the size is 0 instead of a lookup that would throw.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
