/*
 * Reports connection success, failure with a BleException, and disconnection with an
 * active-disconnect flag.
 */
package com.mivivex.ble_plugin.callback;

import com.mivivex.ble_plugin.exception.BleException;

public interface IConnectCallback {

    void onConnectSuccess();

    void onConnectFailure(BleException exception);

    void onDisconnect(boolean isActiveDisConnected);
}
