/*
 * Delivers an integer engine value, or a BleException on failure.
 */
package com.mivivex.ble_plugin.callback;

import com.mivivex.ble_plugin.exception.BleException;

public interface IEngineCallback {

    void onFailure(BleException exception);

    void onGetEngine(int engine);
}
