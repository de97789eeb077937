/*
 * Exposes a static Bluetooth device API: initialisation, connection with saved parameters, a
 * command queue, listener registration and firmware upgrade, reporting results as maps with a
 * numeric "code" and a "message" through IKDBleCallBack. initWithPrefix must run first, because
 * contentWithMachineId and firmwareUpgrade check permissions against the Activity it stores.
 * Connection parameters and callbacks live in static fields, so reconnection can replay the last
 * contentWithMachineId call. sendCMD appends each command to the inherited list and dispatches
 * only when the list held nothing before. Listener, disconnect and upgrade work is delegated to
 * inherited KDUniManagersUtil helpers.
 */
package com.mivivex.ble_plugin;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.mivivex.ble_plugin.bean.IKDBleCallBackBean;
import com.mivivex.ble_plugin.ble.KDBTFuncManager;
import com.mivivex.ble_plugin.broadcast.BluetoothStateBroadcastReceive;
import com.mivivex.ble_plugin.callback.IBleLogCallBack;
import com.mivivex.ble_plugin.callback.IBleRssiCallBack;
import com.mivivex.ble_plugin.callback.IContentState;
import com.mivivex.ble_plugin.callback.IGetRssiCallback;
import com.mivivex.ble_plugin.callback.IKDBleCallBack;
import com.mivivex.ble_plugin.callback.IfirmwareUpgradeCallBack;
import com.mivivex.ble_plugin.network.constants.BleKeyConstants;
import com.mivivex.ble_plugin.utils.CheckPermissionUtils;
import com.mivivex.ble_plugin.utils.KDUniManagersUtil;
import com.mivivex.ble_plugin.utils.cmdencrypt.SdkCmdConfig;

import java.util.HashMap;
import java.util.Map;

public class KDManager extends KDUniManagersUtil {

    public static KDManager instance;
    private static String url;
    /**
     * Callback from the last contentWithMachineId call that passed the state check; reconnection
     * reuses it.
     */
    private static IKDBleCallBack contentCallBack;
    private static String machineId;
    private static String secret;
    /**
     * Set only by initWithPrefix and null until then; the permission checks in
     * contentWithMachineId and firmwareUpgrade read it.
     */
    private static Activity activity;
    private static IfirmwareUpgradeCallBack progress;
    private static IKDBleCallBack firmwareCallBack;
    /**
     * Because of the null guard, the receiver is registered only once per process, on the Activity
     * passed to the first initWithPrefix call, even if init runs again later.
     */
    private static BluetoothStateBroadcastReceive bluetoothReceiver;

    /**
     * An empty or null prefix is still stored, and the receiver is still registered, but
     * KDBTFuncManager is not initialised and the callback gets code 3101. callBack must be
     * non-null, because both branches call it.
     */
    public static void initWithPrefix(Activity ac, String prefix, IKDBleCallBack callBack) {
        KDManager.prefix = prefix;
        activity = ac;
        Map<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(prefix)) {
            map.clear();
            map.put("code", 3101);
            map.put("message", "初始化参数错误");
            callBack.onFailure(map);
        } else {
            KDBTFuncManager.getInstance().initialize(activity);
            map.clear();
            callBack.onSuccess(map);
        }

        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BluetoothStateBroadcastReceive();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            ac.registerReceiver(bluetoothReceiver, filter);
        }
    }

    /**
     * @param map userID  string  用户唯一标识
     */
    public static void configSDK(Map<String, String> map) {

        // Only the "userID" key is read, and other keys are ignored; a key that maps to null
        // stores null.
        if (map.containsKey("userID")) {
            BleKeyConstants.BLE_USER_ID = map.get("userID");
        }

    }

    public static void configEnvironment(int num) {
        BleKeyConstants.setBaseUrl(num);
    }

    public static void configToken(String token) {
        BleKeyConstants.BLE_TOKEN = token;
    }

    /**
     * Returns silently, with no callback, while the connection state is 0 or 1; a null state is
     * let through. The id, secret and callback are stored before the null-callback check, so a
     * null callback records the parameters but attempts nothing.
     */
    public static void contentWithMachineId(String ID, String sec, IKDBleCallBack callBack) {
        //状态为0或1时不重复连接
        if (KDBTFuncManager.getInstance().getState() != null &&
                (KDBTFuncManager.getInstance().getState() == 0 || KDBTFuncManager.getInstance().getState() == 1)) {
            return;
        }
        machineId = ID;
        BleKeyConstants.BLE_MACHINE_ID = machineId;
        secret = sec;
        contentCallBack = callBack;

        if (callBack == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // Both id and secret must be non-empty, otherwise code 3102. On Android 12 and later,
        // location (mPermission) is checked before the nearby-device set. For example, location
        // granted but scan permission missing gives 3109, and location missing gives 3108 whatever
        // the other permissions are.
        if (!TextUtils.isEmpty(machineId) && !TextUtils.isEmpty(secret)) {
            contentWithMachineId = machineId;
            setDeviceID();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                //android 12 权限
                if (!CheckPermissionUtils.lacksPermissions(activity, mPermission)) {
                    //是否打开蓝牙其他权限
                    if (!CheckPermissionUtils.lacksPermissions(activity, mPermissions)) {
                        contentWithMachineId = machineId;
                        // On this path the map is still empty when it is handed to connects.
                        connects(activity, true, map, contentWithMachineId, secret, contentCallBack);
                    } else {
                        //未开启附近设备权限回调
                        map.put("code", 3109);
                        map.put("message", "附近的设备权限未开启");
                        callBack.onFailure(map);
                    }
                } else {
                    //定位权限未开启回调
                    map.put("code", 3108);
                    map.put("message", "应用定位未开启");
                    callBack.onFailure(map);
                }

            } else {

                //定位权限
                if (!CheckPermissionUtils.lacksPermissions(activity, mPermission)) {
                    contentWithMachineId = machineId;
                    connects(activity, true, map, contentWithMachineId, secret, contentCallBack);
                } else {
                    //定位权限未开启回调
                    map.put("code", 3108);
                    map.put("message", "应用定位未开启");
                    callBack.onFailure(map);
                }
            }

        } else {
            map.clear();
            map.put("code", 3102);
            map.put("message", "连接参数错误");
            // contentCallBack equals callBack here, because it was assigned just above.
            contentCallBack.onFailure(map);
        }
    }

    /**
     * 用上次的连接参数重连
     */
    public static void reconnection() {
        // Replays only after a call that stored a non-empty secret. It passes through the same 0/1
        // state guard, so it does nothing while a connection is active or pending.
        if (!TextUtils.isEmpty(secret)) {
            contentWithMachineId(machineId, secret, contentCallBack);
        }
    }

    public static void contentStateChange(String module, IContentState back) {
        getContentState(module, back);
    }

    public static void contentStateRemove(String module) {
        removeContentState(module);
    }

    public static void disContent(IKDBleCallBack callBack) {
        disConnect(callBack);
    }

    public static void sendCMD(Map<String, Object> map, IKDBleCallBack callBack) {
        Log.e("-------ble","00000000");
        //获取连接状态
        // When disconnected, the caller's own map is mutated with code 3103 and handed back to
        // onFailure. The command is not queued.
        if (!KDBTFuncManager.getConnectStatus()) {
            //蓝牙未连接
            map.put("code", 3103);
            map.put("message", "蓝牙未连接");
            callBack.onFailure(map);
            return;
        }

        // The bean keeps the caller's map and callback together, so the queue head can be matched
        // to its callback later.
        IKDBleCallBackBean bean = new IKDBleCallBackBean(map, callBack);
        list.add(bean);

        Log.e("-------ble","222222222");

        //队列中不止一条时，前一条指令仍在执行，此处只入队不发送
        if (list.size() > 1) {
            Log.e("-------ble","3333333333");
            return;
        }

        // After the size check above, the list holds exactly one entry here, so list.get(0) is the
        // bean just added.
        if (list.size() > 0) {
            Log.e("-------ble","44444444444");
            // A command without "netCmd" stays queued, and nothing is sent from here. CMD_SETWUGAN
            // with btCmd "620100" (checked after decryption when FROM_TYPE is 1) calls closeWG,
            // and any other btCmd calls openWG. CMD_SETWUGAN without btCmd does nothing. Any other
            // netCmd that has a btCmd goes to sendCommand.
            if (list.get(0).getMap().containsKey("netCmd")) {
                //开启关闭蓝牙wg协议
                if (TextUtils.equals("CMD_SETWUGAN", String.valueOf(list.get(0).getMap().get("netCmd")))) {
                    //FROM_TYPE 为 1 时指令需先解密
                    if (list.get(0).getMap().containsKey("btCmd")) {
                        String data = BleKeyConstants.FROM_TYPE == 1 ? SdkCmdConfig.getDecryptData(String.valueOf(list.get(0).getMap().get("btCmd"))) : String.valueOf(list.get(0).getMap().get("btCmd"));
                        if (TextUtils.equals("620100", data))
                        {
                            //关闭wg
                            closeWG();
                        } else {
                            openWG();
                        }
                    }
                } else {
                    Log.e("-------ble","555555555555");
                    if (list.get(0).getMap().containsKey("btCmd")) {
                        Log.e("-------ble","6666666666666");
                        sendCommand();
                    }
                }
            }
        }
    }

    public static void wgSignalChange(String module, IGetRssiCallback back) {
        getWgSignalChange(module, back);
    }

    public static void wgSignalChangeRemove(String module) {
        wgSignalRemove(module);
    }

    public static void rssiChange(String module, IBleRssiCallBack back) {
        getRssiChange(module, back);
    }

    public static void rssiChangeRemove(String module) {
        rssiBleRemove(module);
    }

    /**
     * The arguments are kept in static fields. With storage permissions granted,
     * setFirmwareUpgrade gets the app's internal files directory path. Otherwise it requests them
     * with request code 2 and returns without calling either callback.
     */
    public static void firmwareUpgrade(String url, IfirmwareUpgradeCallBack progressBack, IKDBleCallBack callBack) {
        KDManager.url = url;
        progress = progressBack;
        firmwareCallBack = callBack;

        if (!CheckPermissionUtils.lacksPermissions(activity, permission)) {
            setFirmwareUpgrade(activity.getFilesDir().getAbsolutePath(), KDManager.url, progress, firmwareCallBack);
        } else {
            ActivityCompat.requestPermissions(activity, permission, 2);
        }
    }

    /**
     * The log callback is kept in the inherited logCallBacks field and also handed to
     * KDBTFuncManager.
     */
    public static void debugLog(IBleLogCallBack callBack) {
        logCallBacks = callBack;
        KDBTFuncManager.debugLog(logCallBacks);
    }

    public static boolean getConnectStatus(){
        return KDBTFuncManager.getConnectStatus();
    }

    /**
     * Wraps the caller's callback in a forwarding one, so results reach it exactly as with
     * sendCMD, including the 3103 failure when disconnected.
     */
    protected static void sendCmdBase(Map<String, Object> map, IKDBleCallBack callBack){
        sendCMD(map, new IKDBleCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                callBack.onSuccess(map);
            }

            @Override
            public void onFailure(Map<String, Object> map) {
                callBack.onFailure(map);
            }
        });
    }
}
