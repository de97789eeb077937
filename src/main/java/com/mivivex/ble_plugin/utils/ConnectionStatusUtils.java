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
        // A malformed MAC address counts as disconnected without asking the adapter.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        try {
            // BluetoothDevice.isConnected is a hidden method, so it is reached by reflection. Any
            // reflection failure means false.
            Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
            isConnectedMethod.setAccessible(true);
            connected = (boolean) isConnectedMethod.invoke(device);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // 反射失败时视为未连接
        }
        return connected;
    }

    public static List<BluetoothDevice> getConnectedDevicesV2(Context context) {
        Set<BluetoothDevice> connectBTDevice = new HashSet<BluetoothDevice>();
        Set<BluetoothDevice> result = new HashSet<BluetoothDevice>();

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // GATT-connected devices and bonded devices are merged into a set, so a device in both
        // appears once.
        List<BluetoothDevice> btDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        if (btDevices != null && btDevices.size() > 0) {
            result.addAll(btDevices);
        }

        Set<BluetoothDevice> devices = bluetoothManager.getAdapter().getBondedDevices();  // only containing bonded devices
        if (devices != null && devices.size() > 0) {
            result.addAll(devices);
        }

        for (BluetoothDevice device : result) {
            device.getType();
            // A device is kept only if it reports connected and its name equals the configured
            // device name. A null name matches only a null configured name.
            if (isConnected(device.getAddress()) && TextUtils.equals(BleConfig.getInstance().getDevName(), device.getName())) {
                connectBTDevice.add(device);
            }
        }

        List<BluetoothDevice> mDeviceList = new ArrayList<>();
        for (BluetoothDevice multiDevice : connectBTDevice) {
            mDeviceList.add(multiDevice);
        }
        return mDeviceList;
    }

}
