/*
 * Reports a bind outcome as a BleException or an integer bind state.
 */
package com.mivivex.ble_plugin.callback;

import com.mivivex.ble_plugin.exception.BleException;

public interface IBindCallback {

    void onFailure(BleException exception);

    void onSuccess(int bindState);
}
