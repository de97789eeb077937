/*
 * Finds Bluetooth devices that are currently connected and whose name equals the device name
 * configured in BleConfig. getConnectedDevicesV2 merges GATT-connected and bonded devices into one
 * set. It then keeps each candidate that the private isConnected check confirms through reflection
 * and whose name matches. The returned list has no fixed order, because it is copied from a
 * HashSet.
 */
package com.mivivex.ble_plugin.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;

import com.mivivex.ble_plugin.common.BleConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConnectionStatusUtils {

    private static boolean isConnected(String address) {
        boolean connected = false;
        // A malformed address returns false before getRemoteDevice is reached, since
        // getRemoteDevice rejects such addresses with an exception.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        try {
            // isConnected is not part of the public BluetoothDevice API, so it is looked up and
            // invoked by reflection. Any reflection failure leaves connected as false.
            Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
            isConnectedMethod.setAccessible(true);
            connected = (boolean) isConnectedMethod.invoke(device);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // 反射失败时视为未连接
        }
        return connected;
    }

    public static List<BluetoothDevice> getConnectedDevicesV2(Context context) {
        Set<BluetoothDevice> connectedDevices = new HashSet<BluetoothDevice>();
        // Using sets drops a device reported by both sources, so each device is checked at most
        // once.
        Set<BluetoothDevice> candidates = new HashSet<BluetoothDevice>();

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        List<BluetoothDevice> gattDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        if (gattDevices != null && gattDevices.size() > 0) {
            candidates.addAll(gattDevices);
        }

        Set<BluetoothDevice> bondedDevices = bluetoothManager.getAdapter().getBondedDevices();  // only containing bonded devices
        if (bondedDevices != null && bondedDevices.size() > 0) {
            candidates.addAll(bondedDevices);
        }

        for (BluetoothDevice device : candidates) {
            device.getType();
            // A device passes only if both checks hold. Under TextUtils.equals, a null configured
            // name matches only a null device name.
            if (isConnected(device.getAddress()) && TextUtils.equals(BleConfig.getInstance().getDevName(), device.getName())) {
                connectedDevices.add(device);
            }
        }

        List<BluetoothDevice> deviceList = new ArrayList<>();
        for (BluetoothDevice device : connectedDevices) {
            deviceList.add(device);
        }
        return deviceList;
    }

}
