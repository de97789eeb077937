/*
 * Receives the matched BluetoothDevice, or a notice that the scan timed out.
 */
package com.mivivex.ble_plugin.callback.scan;

import android.bluetooth.BluetoothDevice;

public interface IScanCallback {

    void onDeviceFound(BluetoothDevice bluetoothDevice);

    void onScanTimeout();
}
