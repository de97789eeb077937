/*
 * Delivers an integer engine token on success, otherwise a BleException.
 */
package com.mivivex.ble_plugin.callback;

import com.mivivex.ble_plugin.exception.BleException;

public interface IGetEngineCallback {
    void onSuccess(int engToken);

    void onFailure(BleException exception);
}
