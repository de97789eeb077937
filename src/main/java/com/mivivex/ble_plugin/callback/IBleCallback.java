/*
 * Delivers the raw bytes of a successful operation, or a BleException.
 */
package com.mivivex.ble_plugin.callback;

import com.mivivex.ble_plugin.exception.BleException;

public interface IBleCallback {

    void onFailure(BleException exception);

    void onSuccess(byte[] data);
}
