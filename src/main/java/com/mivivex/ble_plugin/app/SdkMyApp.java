/*
 * Holds a process-wide static Application reference. It is set either when this class runs as the
 * app's Application or when a host passes its own Application to setApp, which also registers
 * activity lifecycle tracking.
 */
package com.mivivex.ble_plugin.app;

import android.app.Application;

public class SdkMyApp extends Application {
    public boolean isDebug = true;

    private static Application mInstance;
    private static String baseUrlData;
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * Null is ignored, which leaves the previous instance in place. Each non-null call registers a
     * new MyActivityLifecycleCallbacks, so repeated calls add more than one tracker.
     */
    public static void setApp(Application application) {
        if (application != null) {
            mInstance = application;
            application.registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        }

    }

    public static Application getInstance() {
        return mInstance;
    }

    public static String getBaseUrlData(){
        return baseUrlData;
    }
}
