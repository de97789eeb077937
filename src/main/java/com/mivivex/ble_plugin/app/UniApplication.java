/*
 * Passes the host Application to SdkMyApp.setApp both when the main process starts and when a
 * sub-process starts, so each process receives it.
 */
package com.mivivex.ble_plugin.app;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class UniApplication implements UniAppHookProxy {

    @Override
    public void onSubProcessCreate(Application application) {
        SdkMyApp.setApp(application);
    }

    @Override
    public void onCreate(Application application) {
        SdkMyApp.setApp(application);
    }
}
