/*
 * Reacts to system Bluetooth broadcasts. On ACL connect and disconnect it shows a toast with the
 * device name, and on adapter state changes it updates the shared KDUniManagersUtil.bleType flag.
 * When the adapter turns on while no connection is recorded and the app is not in the background,
 * it asks KDManager to reconnect. When the adapter turns off, it calls
 * KDBTFuncManager.setBackListState.
 */
package com.mivivex.ble_plugin.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.mivivex.ble_plugin.KDManager;
import com.mivivex.ble_plugin.ble.KDBTFuncManager;
import com.mivivex.ble_plugin.utils.KDUniManagersUtil;

public class BluetoothStateBroadcastReceive extends BroadcastReceiver {
    public BluetoothStateBroadcastReceive()
    {

    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The ACL actions carry EXTRA_DEVICE. For ACTION_STATE_CHANGED this value is not present
        // and is not used.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        switch (action) {
            case BluetoothDevice.ACTION_ACL_CONNECTED: //建立连接
                Toast.makeText(context, "蓝牙设备:" + device.getName() + "已链接", Toast.LENGTH_SHORT).show();
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:  //取消连接
                Toast.makeText(context, "蓝牙设备:" + device.getName() + "已断开", Toast.LENGTH_SHORT).show();
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // This defaults to 0 when the extra is absent, and 0 matches no case below, so
                // nothing happens. Intermediate states such as turning on or turning off are also
                // ignored.
                int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        Log.e("------onReceive","蓝牙已开启"+KDUniManagersUtil.connect+"---"+KDUniManagersUtil.backgroundType);
                        KDUniManagersUtil.bleType = true;
                        // Reconnects only when no connection is recorded and the app is in the
                        // foreground, as tracked by backgroundType in
                        // MyActivityLifecycleCallbacks.
                        if (!KDUniManagersUtil.connect && !KDUniManagersUtil.backgroundType) {
                            KDManager.instance.reconnection();
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Log.e("------onReceive","蓝牙已关闭");
                        KDUniManagersUtil.bleType = false;
                        // This runs after bleType is cleared, so anything it triggers already sees
                        // Bluetooth marked as off.
                        KDBTFuncManager.getInstance().setBackListState();
                        break;

                }
                break;
            default:
                break;
        }

    }
}
