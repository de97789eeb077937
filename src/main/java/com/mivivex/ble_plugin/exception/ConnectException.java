package com.mivivex.ble_plugin.exception;

import android.bluetooth.BluetoothGatt;

import com.mivivex.ble_plugin.common.BleExceptionCode;

/**
 * A connection step that the GATT answered with a failure status.
 */
public class ConnectException extends BleException {

    public ConnectException(BluetoothGatt bluetoothGatt, int gattStatus) {
        // The status appears only in the description; the code is always CONNECT_ERR.
        super(BleExceptionCode.CONNECT_ERR, "Connect Exception Occurred! gatt status: " + gattStatus);
    }
}
