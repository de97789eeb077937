package androidx.core.app;

import android.app.Activity;

/**
 * Stand-in for androidx.core (Google's repository is not reachable here): a small working
 * replacement on the framework's own Activity.requestPermissions.
 */
public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike androidx, there is no fallback below API 23.
        activity.requestPermissions(permissions, requestCode);
    }
}
