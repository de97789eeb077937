/*
 * Callback with one method, onResponse, which hands the listener a BleKeyHttpResult.
 */
package com.mivivex.ble_plugin.network.netcallback;

public interface BleKeyHttpOnResponseListener {
    void onResponse(BleKeyHttpResult bleKeyHttpResult);
}
