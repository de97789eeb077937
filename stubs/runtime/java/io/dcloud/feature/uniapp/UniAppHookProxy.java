package io.dcloud.feature.uniapp;

import android.app.Application;

/**
 * Stand-in for the uni-app runtime SDK (not served by any reachable registry): the hook that the
 * runtime calls for a plugin's hooksClass when the Application is created.
 */
public interface UniAppHookProxy {

    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
