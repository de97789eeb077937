package com.mivivex.ble_plugin.network.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivivex.ble_plugin.app.SdkMyApp;

/**
 * Whether the device has a network, asked of the Application that SdkMyApp holds.
 */
public class BleKeyNetworkUtils {

    public static boolean isConnected() {
        // Before SdkMyApp holds an Application the device reads as offline.
        if (SdkMyApp.getInstance() == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) SdkMyApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null, read as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
