/*
 * Delivers an integer RSSI reading, or a BleException when reading fails.
 */
package com.mivivex.ble_plugin.callback;

import com.mivivex.ble_plugin.exception.BleException;

public interface IRssiCallback {

    void onSuccess(int rssi);

    void onFailure(BleException exception);
}
