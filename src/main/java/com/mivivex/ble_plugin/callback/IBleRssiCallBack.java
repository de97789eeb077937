/*
 * Receives an integer signal strength reading, with no failure method.
 */
package com.mivivex.ble_plugin.callback;

public interface IBleRssiCallBack {
    void onSuccess(int rssi);  
}
