/*
 * Receives one integer RSSI reading through onGetRssi, with no failure method.
 */
package com.mivivex.ble_plugin.callback;

public interface IGetRssiCallback {
    void onGetRssi(int rssi);
}
