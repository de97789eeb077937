/*
 * Holds one shared manager that keeps the Bluetooth context, the target device id and secret, and
 * a pool of DeviceMirror objects looked up by that id, and exposes static SDK calls that forward
 * to it. Calls must come in order: configDevice or initialize first sets the context, adapter,
 * pool and state, then connect stores the id and secret and runs connectBle, and only after a
 * mirror is connected do the command, bind, signal and engine calls reach the device. Three
 * tag-keyed listener lists live here and are given to each new DeviceMirror, and are pushed again
 * to a connected mirror when a listener registers. The state field gates new connection attempts.
 */
package com.mivivex.ble_plugin.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.mivivex.ble_plugin.bean.GetBleRssisBean;
import com.mivivex.ble_plugin.bean.GetRssisBean;
import com.mivivex.ble_plugin.bean.IContentStateChangeBean;
import com.mivivex.ble_plugin.bean.KDBTDeviceInfo;
import com.mivivex.ble_plugin.callback.IBleCallback;
import com.mivivex.ble_plugin.callback.IBleLogCallBack;
import com.mivivex.ble_plugin.callback.IBleRssiCallBack;
import com.mivivex.ble_plugin.callback.IConnectCallback;
import com.mivivex.ble_plugin.callback.IContentStateChange;
import com.mivivex.ble_plugin.callback.IEngineCallback;
import com.mivivex.ble_plugin.callback.IGetEngineCallback;
import com.mivivex.ble_plugin.callback.IGetRssiCallback;
import com.mivivex.ble_plugin.callback.scan.IScanCallback;
import com.mivivex.ble_plugin.callback.scan.SingleFilterScanCallback;
import com.mivivex.ble_plugin.common.BleCmd;
import com.mivivex.ble_plugin.common.BleExceptionCode;
import com.mivivex.ble_plugin.core.DeviceMirror;
import com.mivivex.ble_plugin.core.DeviceMirrorPool;
import com.mivivex.ble_plugin.exception.BleException;
import com.mivivex.ble_plugin.utils.ConnectionStatusUtils;
import com.mivivex.ble_plugin.utils.KDUniManagersUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Built only through getInstance; the id, secret, retry index, callback and remembered devices are
 * static, so they are shared no matter which reference is used.
 */
public class KDBTFuncManager {
    /**
     * 唯一ID
     */
    private static String mchId;
    /**
     * Set by connect or initialize(Context, KDBTDeviceInfo) and passed to each DeviceMirror
     * through setBleSecret before its connect call.
     */
    private static String bleSecret;
    private boolean type = true;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private Context context;
    private Activity activity;
    /**
     * Boxed and null until an initialize call sets -1; connectBle sets 1 while attempting, and
     * disconnectBle and a scan timeout set 2. connectBle rejects 0 with the already-connected
     * error and 1 with the connecting error.
     */
    private Integer state;
    private static KDBTFuncManager instance;
    /**
     * Mirrors are fetched from this pool with mchId as the key; it is null until an initialize
     * call and again after cancleDeviceMirrorPool.
     */
    private DeviceMirrorPool deviceMirrorPool;
    /**
     * Position in the list of system-connected devices that connectBle tries; connect sets it to
     * 0, againConnect adds 1, setNum sets it directly.
     */
    private static int connectedDeviceIndex;
    /**
     * Kept so againConnect can repeat the attempt with the same callback.
     */
    private static IConnectCallback lastConnectCallback;
    /**
     * true makes connectBle scan for the device; false makes it reconnect to bluetoothDeviceNew
     * without scanning.
     */
    private static boolean connectBoo = true;
    /**
     * Filled only by setBluetoothDevice, which copies bluetoothDeviceAgain.
     */
    private static BluetoothDevice bluetoothDeviceNew;
    /**
     * The device most recently handed to a DeviceMirror by connectBle, from the connected list or
     * the scan.
     */
    private static BluetoothDevice bluetoothDeviceAgain;
    // 日志
    private IBleLogCallBack logCallBack;
    /**
     * Mirror created by the last scan hit; a later scan hit with the same mchId reuses it instead
     * of the fresh mirror.
     */
    private DeviceMirror lastDeviceMirror;
    //回调
    private List<GetRssisBean> rssisList = new ArrayList<>();//getWgRssis信号回调管理列表
    private List<GetBleRssisBean> bleRssisList = new ArrayList<>();//getRssis信号回调管理列表
    private List<IContentStateChangeBean> backList = new ArrayList<>();//设备内容状态变化回调管理列表

    /**
     * Private, so getInstance is the only way to create the object.
     */
    private KDBTFuncManager() {
    }

    public String getMchId() {
        return mchId;
    }

    public String getBleSecret() {
        return bleSecret;
    }

    /**
     * 获取本地蓝牙rssi信号
     */
    public int getRssi() {
        // Falls back to 0 when the pool holds no mirror for mchId.
        if (getDeviceMirrorPool().getDeviceMirror(mchId) != null) {
            return getDeviceMirrorPool().getDeviceMirror(mchId).getRssi();
        }
        return 0;
    }

    /**
     * 删除ble信号回调
     */

    public void setRssisRemove(String tag) {
        // Drops entries whose tag matches; TextUtils.equals treats two null tags as equal.
        if (bleRssisList.size() > 0) {
            for (int i = 0; i < bleRssisList.size(); i++) {
                if (TextUtils.equals(tag, bleRssisList.get(i).getTag())) {
                    bleRssisList.remove(i);
                }
            }
        }
    }


    /**
     * 设置日志回调
     */
    public void setDebugLog(IBleLogCallBack callBack) {
        this.logCallBack = callBack;
    }

    /**
     * 获取实时rssi信号
     */
    public void getRssis(String tag, IBleRssiCallBack rssisCallback) {
        // An existing entry for the tag is removed first and the new one appended, so
        // re-registering a tag replaces its callback rather than adding a second one.
        if (bleRssisList.size() > 0) {
            for (int i = 0; i < bleRssisList.size(); i++) {
                if (TextUtils.equals(tag, bleRssisList.get(i).getTag())) {
                    bleRssisList.remove(i);
                }
            }
            bleRssisList.add(new GetBleRssisBean(tag, rssisCallback));
        } else {
            bleRssisList.add(new GetBleRssisBean(tag, rssisCallback));
        }

        // The list is pushed only to a connected mirror; an unconnected or missing mirror gets the
        // lists later, when connectBle constructs it.
        if (!TextUtils.isEmpty(mchId)) {
            DeviceMirror deviceMirror = getDeviceMirrorPool().getDeviceMirror(mchId);
            if (deviceMirror != null) {
                if (deviceMirror.isConnected()) {
                    deviceMirror.setBleRssisList(bleRssisList);
                }
            }
        }
    }


    /**
     * 删除Wg信号回调
     */
    public void removeWgSignal(String tag) {
        // Same tag-match removal as setRssisRemove, applied to the WG signal list.
        if (rssisList.size() > 0) {
            for (int i = 0; i < rssisList.size(); i++) {
                if (TextUtils.equals(tag, rssisList.get(i).getTag())) {
                    rssisList.remove(i);
                }
            }
        }
    }


    /**
     * 实时获取Wg信号
     */
    public void getWgRssis(String tag, IGetRssiCallback rssiCallback) {
        // Replace-then-append by tag, as in getRssis, so each tag keeps one WG callback.
        if (rssisList.size() > 0) {
            for (int i = 0; i < rssisList.size(); i++) {
                if (TextUtils.equals(tag, rssisList.get(i).getTag())) {
                    rssisList.remove(i);
                }
            }
            //构建对象
            rssisList.add(new GetRssisBean(tag, rssiCallback));
        } else {
            //构建对象
            rssisList.add(new GetRssisBean(tag, rssiCallback));
        }

        // Pushes the WG list only when the mirror for mchId is connected.
        if (!TextUtils.isEmpty(mchId)) {
            DeviceMirror deviceMirror = getDeviceMirrorPool().getDeviceMirror(mchId);
            if (deviceMirror != null) {
                if (deviceMirror.isConnected()) {
                    deviceMirror.setRssisList(rssisList);
                }
            }
        }


    }


    /**
     * 移除内容状态变化回调
     */
    public void setContentStateChange(String tag) {
        // Removes content-state listeners by tag; despite the name, this only removes.
        if (backList.size() > 0) {
            for (int i = 0; i < backList.size(); i++) {
                if (TextUtils.equals(tag, backList.get(i).getTag())) {
                    backList.remove(i);
                }
            }
        }
    }


    /**
     * Registers a content-state listener by tag and immediately reports the current state to all
     * registered listeners, not only the new one.
     */
    public void getContentStateChange(String tag, IContentStateChange stateChange) {
        if (backList.size() > 0) {
            for (int i = 0; i < backList.size(); i++) {
                if (TextUtils.equals(tag, backList.get(i).getTag())) {
                    backList.remove(i);
                }
            }

            backList.add(new IContentStateChangeBean(tag, stateChange));
        } else {
            backList.add(new IContentStateChangeBean(tag, stateChange));
        }

        if (!TextUtils.isEmpty(mchId)) {
            DeviceMirror deviceMirror = getDeviceMirrorPool().getDeviceMirror(mchId);
            if (deviceMirror != null) {
                if (deviceMirror.isConnected()) {
                    // With a connected mirror, each listener hears true before the list is pushed
                    // to the mirror.
                    for (int i = 0; i < backList.size(); i++) {
                        backList.get(i).getStateChange().onStateChange(true);
                    }
                    deviceMirror.setBackList(backList);
                }
            } else {
                // With no mirror at all, each listener hears false; an existing but unconnected
                // mirror, or an empty mchId, produces no callback.
                for (int i = 0; i < backList.size(); i++) {
                    backList.get(i).getStateChange().onStateChange(false);
                }
            }
        }
    }

    //读取引擎状态，读取失败时回调0
    public void getEngines(IEngineCallback iEngineCallback) {
        // A missing or unconnected mirror goes to onFailure with a not-connected error, while a
        // failed read reaches onGetEngine with 0.
        DeviceMirror deviceMirror = getDeviceMirrorPool().getDeviceMirror(mchId);
        if (deviceMirror != null) {
            if (deviceMirror.isConnected()) {
                getDeviceMirrorPool().getDeviceMirror(mchId).readEngine(new IGetEngineCallback() {
                    @Override
                    public void onSuccess(int engine) {
                        if (iEngineCallback != null) {
                            iEngineCallback.onGetEngine(engine);
                        }
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        if (iEngineCallback != null) {
                            iEngineCallback.onGetEngine(0);
                        }
                    }
                });

            } else {
                iEngineCallback.onFailure(new BleException(BleExceptionCode.OTHER_ERR, "设备未连接"));
            }

        } else {
            iEngineCallback.onFailure(new BleException(BleExceptionCode.OTHER_ERR, "设备未连接"));
        }
    }

    public void cancelEngine() {
        // Does nothing unless the mirror for mchId exists and is connected.
        DeviceMirror deviceMirror = getDeviceMirrorPool().getDeviceMirror(mchId);
        if (deviceMirror != null) {
            if (deviceMirror.isConnected()) {
                getDeviceMirrorPool().getDeviceMirror(mchId).cancelEngine();
            }
        }
    }

    //设置静默(关锁)信号值
    public void setCloseSignal(int closeSignal) {
        // Ignored without a mirror; the value is stored on the mirror only, not sent as a command
        // here.
        if (getDeviceMirrorPool().getDeviceMirror(mchId) != null) {
            getDeviceMirrorPool().getDeviceMirror(mchId).setCloseSignal(closeSignal);
        }
    }

    //获取静默（关锁）信号值
    public int getCloseSignal() {
        if (getDeviceMirrorPool().getDeviceMirror(mchId) != null) {
            return getDeviceMirrorPool().getDeviceMirror(mchId).getCloseSignal();
        }
        // Returns 15 when no mirror exists.
        return 15;
    }

    //设置WG信号值
    public void setOpenSignal(int openSignal) {
        if (getDeviceMirrorPool().getDeviceMirror(mchId) != null) {
            getDeviceMirrorPool().getDeviceMirror(mchId).setOpenSignal(openSignal);
        }
    }

    //获取WG信号值
    public int getOpenSignal() {
        if (getDeviceMirrorPool().getDeviceMirror(mchId) != null) {
            return getDeviceMirrorPool().getDeviceMirror(mchId).getOpenSignal();
        }
        // Returns 10 when no mirror exists.
        return 10;
    }

    //设置WG状态
    public void setIsWg(Boolean isWg) {
        // Ignored without a mirror for mchId.
        if (getDeviceMirrorPool().getDeviceMirror(mchId) != null) {
            getDeviceMirrorPool().getDeviceMirror(mchId).setWgStatus(isWg);
        }
    }

    //WG状态开启且已绑定时返回true
    public Boolean getIsWg() {
        DeviceMirror deviceMirror = getDeviceMirrorPool().getDeviceMirror(mchId);
        if (deviceMirror != null) {
            // Both the mirror's WG status and its bind flag must be true.
            return getDeviceMirrorPool().getDeviceMirror(mchId).getWgStatus() && getDeviceMirrorPool().getDeviceMirror(mchId).getBind();
        }
        return false;
    }

    //====================================对外SDK使用方法===================================//

    //1.配置SDK
    public static void configDevice(Context context, KDBTDeviceInfo kdbtDeviceInfo) {
        //调用初始化、获取设备信息依赖参数
        getInstance().initialize(context, kdbtDeviceInfo);
    }

    //2.连接蓝牙
    public static void connect(boolean isScan, String address, String secret, IConnectCallback connectCallback) {
        // connect resets the retry index so the already-connected list is tried from its first
        // device, and stores the id, secret and scan flag before connectBle reads them.
        lastConnectCallback = connectCallback;
        connectedDeviceIndex = 0;
        mchId = address;
        bleSecret = secret;
        connectBoo = isScan;
        getInstance().connectBle(lastConnectCallback);
    }

    //3.断开蓝牙
    public static void disConnect(IBleCallback iBleCallback) {
        // Forwards to disConnectBle; its boolean result is dropped.
        getInstance().disConnectBle(iBleCallback);
    }

    //4.绑定蓝牙
    public static void bind(IBleCallback iBleCallback) {
        getInstance().bindBle(iBleCallback);
    }

    //5.打开WG
    public static void openWG(String allowType, IBleCallback iBleCallback) {
        // Forwards to openWGs, which calls the mirror's bind with the allowType.
        getInstance().openWGs(allowType, iBleCallback);
    }

    //6.关闭WG
    public static void closeWG(IBleCallback iBleCallback) {
        getInstance().closeWGs(iBleCallback);
    }

    //7.获取引擎状态
    public static void getEnginesState(IEngineCallback engineCallback) {
        getInstance().getEngines(engineCallback);
    }

    //8.设置开关WG临界值
    public static void setSignal(int openSignal, int closeSignal, IBleCallback iBleCallback) {
        //0-25
        getInstance().setBleSignal(openSignal, closeSignal, iBleCallback);
    }

    //9.解锁
    public static void unlock(IBleCallback iBleCallback) {
        // LOCK, UNLOCK and TRUNK map to fixed opcodes and payloads inside sendBleCmd.
        getInstance().sendBleCmd(BleCmd.UNLOCK, iBleCallback);
    }

    //10.上锁
    public static void lock(IBleCallback iBleCallback) {
        getInstance().sendBleCmd(BleCmd.LOCK, iBleCallback);
    }

    //11.开后备箱
    public static void trunk(IBleCallback iBleCallback) {
        getInstance().sendBleCmd(BleCmd.TRUNK, iBleCallback);
    }

    //12.实时回调WG信号值
    public static void signalChange(String tag, IGetRssiCallback iGetRssiCallback) {
        // Registers or replaces the WG signal callback for the tag.
        getInstance().getWgRssis(tag, iGetRssiCallback);
    }

    //13.移除WG信号回调
    public static void setWgSignalRemove(String tag) {
        getInstance().removeWgSignal(tag);
    }

    //14.获取实时rssi信号
    public static void rssiChange(String tag, IBleRssiCallBack iBleRssiCallBack) {
        // Registers or replaces the BLE RSSI callback for the tag.
        getInstance().getRssis(tag, iBleRssiCallBack);
    }

    //15.移除ble信号
    public static void setRssiBleRemove(String tag) {
        getInstance().setRssisRemove(tag);
    }

    //16.日志
    public static void debugLog(IBleLogCallBack bleLogCallBack) {
        getInstance().setDebugLog(bleLogCallBack);

    }

    //17.设备内容状态变化监听
    public static void contentStateChange(String tag, IContentStateChange stateChange) {
        // Registering also triggers an immediate state report to all listeners; see
        // getContentStateChange.
        getInstance().getContentStateChange(tag, stateChange);
    }

    //18.移除设备内容状态变化
    public static void contentStateRemove(String tag) {
        getInstance().setContentStateChange(tag);
    }

    //19.发送指令(复杂)
    public static void sendCommand(int cmd, String lockBleCode, IBleCallback bleCallback) {
        // Unlike lock and unlock, the opcode and hex payload come from the caller unchanged.
        getInstance().sendBleCmds(cmd, lockBleCode, bleCallback);
    }

    /**
     * Writes the caller's opcode and payload to the mirror for mchId; a missing or unconnected
     * mirror fails with the connecting error code.
     */
    public void sendBleCmds(int cmd, String lockBleCode, IBleCallback iBleCallback) {
        if (mchId == null || lockBleCode == null || iBleCallback == null) {
            iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "参数有误，请检查"));
        } else {
            DeviceMirror deviceMirror = deviceMirrorPool.getDeviceMirror(mchId);
            if (deviceMirror != null) {
                if (deviceMirror.isConnected()) {
                    deviceMirror.write(cmd, lockBleCode, iBleCallback);
                } else {
                    iBleCallback.onFailure(new BleException(BleExceptionCode.BLUETOOTH_CONNECTING_ERR, "设备未连接"));
                }
            } else {
                iBleCallback.onFailure(new BleException(BleExceptionCode.BLUETOOTH_CONNECTING_ERR, "设备未连接"));
            }
        }
    }

    public static boolean getWgStatus() {
        // Returns false when no device id is set, without touching the context.
        if (!TextUtils.isEmpty(getInstance().getMchId())) {
            // The flag is read from SharedPreferences named after mchId, as DeviceMirror writes
            // it. It needs an earlier initialize, because context is dereferenced here.
            SharedPreferences preferences = getInstance().context.getSharedPreferences(
                    getInstance().getMchId(), Context.MODE_PRIVATE);
            return preferences.getBoolean("WgStatus", false);
        }
        return false;
    }

    //获取连接状态
    public static boolean getConnectStatus() {
        // True only when mchId is set and its mirror reports connected.
        return getInstance().isConnected();
    }

    public static void setConnectStatus() {
        // Sets state back to -1 so connectBle accepts a new attempt.
        getInstance().setState();
    }

    //====================================对外SDK使用方法===================================//

    public void initialize(Context context, KDBTDeviceInfo kdbtDeviceInfo) {
        // The device info is stored on every call, and a pool cleared by cancleDeviceMirrorPool is
        // rebuilt; the context, adapter and state are set only on the first call with a non-null
        // context.
        mchId = kdbtDeviceInfo.getMchId();
        bleSecret = kdbtDeviceInfo.getBtSecret();
        // A pool cleared by cancleDeviceMirrorPool is recreated here.
        if (deviceMirrorPool == null) {
            deviceMirrorPool = new DeviceMirrorPool();
        }
        if (this.context == null && context != null) {
            // Only the application context is stored, so this.context does not hold the passed
            // Activity.
            this.context = context.getApplicationContext();
            bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            // -1 is the starting state, accepted by connectBle.
            state = -1;
            // Only the application context is kept in this.context; an Activity is kept as well.
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
        }
    }

    public void cancleTcManager() {
    }

    /**
     * Forwards to the mirror's setBackListState when a mirror exists for mchId.
     */
    public void setBackListState() {
        if (mchId != null) {
            DeviceMirror deviceMirror = deviceMirrorPool.getDeviceMirror(mchId);
            if (deviceMirror != null) {
                deviceMirror.setBackListState();
            }
        }
    }


    /**
     * Lazily creates the single instance; the second null test inside the lock keeps two threads
     * that both saw null from each creating one.
     */
    public static KDBTFuncManager getInstance() {
        if (instance == null) {
            synchronized (KDBTFuncManager.class) {
                if (instance == null) {
                    instance = new KDBTFuncManager();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        // Public setter; any value, including 0 or 1, changes whether connectBle accepts the next
        // attempt.
        this.state = state;

    }


    public void againConnect() {
        // Each retry moves connectedDeviceIndex to the next already-connected device in
        // connectBle. connect() resets it to 0.
        connectedDeviceIndex = connectedDeviceIndex + 1;
        // Reuses the callback stored by the last connect.
        connectBle(lastConnectCallback);
    }

    public DeviceMirrorPool getDeviceMirrorPool() {
        return deviceMirrorPool;
    }

    public void cancleDeviceMirrorPool() {
        if (deviceMirrorPool != null) {
            // After this, every method that reaches getDeviceMirrorPool() or deviceMirrorPool
            // dereferences null until initialize rebuilds the pool.
            deviceMirrorPool = null;
        }
    }

    /**
     * Unlike the other overload, this leaves mchId and bleSecret unchanged; it builds the pool on
     * the first call with a context, or later whenever the pool is null.
     */
    public void initialize(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
            bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();

            deviceMirrorPool = new DeviceMirrorPool();
            state = -1;
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
        } else if (deviceMirrorPool == null) {
            deviceMirrorPool = new DeviceMirrorPool();
        }
    }


    public void setNum(int connectedDeviceIndex) {
        // Writes the static index, so the next connectBle or againConnect starts from this device.
        KDBTFuncManager.connectedDeviceIndex = connectedDeviceIndex;
    }

    /**
     * Checks run in a fixed order, each failing early through connectCallback: state, connect
     * permission on Android 12 and later, adapter enabled, GPS provider enabled, fine-location
     * permission, then the id, secret and callback.
     */
    public void connectBle(IConnectCallback connectCallback) {
        // Comparing the Integer with an int unboxes it, so state must be set by an initialize call
        // before connectBle runs.
        if (state == 0) {
            connectCallback.onConnectFailure(new BleException(BleExceptionCode.CONNECTED_ERR, "设备已连接，请先断开再连接"));
            return;
        }
        if (state == 1) {
            connectCallback.onConnectFailure(new BleException(BleExceptionCode.CONNECTING_ERR, "设备正在连接，请稍后操作"));
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context,
                Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            connectCallback.onConnectFailure(new BleException(BleExceptionCode.PERMISSION_BLUETOOTH_CONNECT_ERR, "请手动开启附近的设备权限"));
            return;
        }
        if (bluetoothAdapter.isEnabled()) {
            // Sets a static flag on KDUniManagersUtil before the location checks run.
            KDUniManagersUtil.bleType = true;

            LocationManager locationManager
                    = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
// 判断系统定位服务是否开启
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Fine-location permission is checked only after the system GPS provider is
                // confirmed on.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (mchId == null || bleSecret == null || connectCallback == null) {
                        connectCallback.onConnectFailure(new BleException(BleExceptionCode.OTHER_ERR, "参数有误，请检查"));
                    } else {
                        // Moving to 1 before the connect starts makes a second call fail with the
                        // connecting error until state changes again.
                        state = 1;
                        List<BluetoothDevice> connectedDevices = ConnectionStatusUtils.getConnectedDevicesV2(context);
                        // Devices the system already reports as connected are tried first, and
                        // connectedDeviceIndex picks which one. Example: with 2 such devices, index
                        // 0 and 1 try them in turn, and from index 2 on the code falls through to
                        // scanning or the remembered device.
                        if (connectedDevices.size() > 0) {
                            if (connectedDeviceIndex <= connectedDevices.size() - 1) {
                                // Mirrors built from a system-connected device pass false for the
                                // third argument, while scan hits pass true.
                                DeviceMirror deviceMirror = new DeviceMirror(mchId, connectedDevices.get(connectedDeviceIndex), false, backList, rssisList, bleRssisList);
                                deviceMirror.setBleSecret(bleSecret).connect(connectCallback);
                                // Remembered so setBluetoothDevice can later make it the reconnect
                                // target.
                                bluetoothDeviceAgain = connectedDevices.get(connectedDeviceIndex);
                                return;
                            }
                        }
                        // Reached when no system-connected device is left at the current index.
                        if (connectBoo) {
                            SingleFilterScanCallback singleFilterScanCallback = new SingleFilterScanCallback(new IScanCallback() {
                                @Override
                                public void onDeviceFound(BluetoothDevice bluetoothDevice) {

                                    // A fresh mirror is built for each hit, then replaced by
                                    // lastDeviceMirror when both carry the same mchId.
                                    DeviceMirror deviceMirror = new DeviceMirror(mchId, bluetoothDevice, true, backList, rssisList, bleRssisList);
                                    if (lastDeviceMirror != null) {
                                        if (!TextUtils.isEmpty(lastDeviceMirror.getMchId())) {
                                            if (lastDeviceMirror.getMchId().equals(deviceMirror.getMchId())) {
                                                deviceMirror = lastDeviceMirror;
                                            }
                                        }
                                    }
                                    deviceMirror.setBleSecret(bleSecret).connect(connectCallback);
                                    // Stored so the next scan hit for the same id reuses this
                                    // mirror.
                                    lastDeviceMirror = deviceMirror;
                                    bluetoothDeviceAgain = bluetoothDevice;

                                }

                                @Override
                                public void onScanTimeout() {
                                    // On timeout state becomes 2, so a later connectBle is not
                                    // rejected as connecting.
                                    state = 2;
                                    connectCallback.onConnectFailure(new BleException(BleExceptionCode.CONNECTING_TIME_OUT, "连接超时"));
                                }
                            });
                            // 设置扫描参数并开始扫描
                            singleFilterScanCallback.setMchId(mchId).setScan(true).scan();

                        } else {
                            // Reconnects directly to the device last copied by setBluetoothDevice,
                            // with no scan.
                            DeviceMirror deviceMirror = new DeviceMirror(mchId, bluetoothDeviceNew, false, backList, rssisList, bleRssisList);
                            deviceMirror.setBleSecret(bleSecret).connect(connectCallback);
                        }
                    }
                } else {
                    connectCallback.onConnectFailure(new BleException(BleExceptionCode.PERMISSION_APP_LOCATION_ERR, "请手动开启应用定位权限"));
                }

            } else {
                connectCallback.onConnectFailure(new BleException(BleExceptionCode.PERMISSION_SYSTEM_LOCATION_ERR, "请手动开启系统定位开关"));
            }
        } else {
            connectCallback.onConnectFailure(new BleException(BleExceptionCode.PERMISSION_SYSTEM_BLUETOOTH_ERR, "请开启系统蓝牙开关"));
        }
    }

    public static void setBluetoothDevice() {
        // Makes the device last used by connectBle the target for connects made with isScan false.
        bluetoothDeviceNew = bluetoothDeviceAgain;
    }

    public void readCmd() {
        // Reads only when the mirror exists and is connected; otherwise nothing happens.
        DeviceMirror deviceMirror = deviceMirrorPool.getDeviceMirror(mchId);
        if (deviceMirror != null) {
            if (deviceMirror.isConnected()) {
                deviceMirror.read();
            }
        }
    }

    public void clear() {
        // Clears the mirror for mchId whether or not it is connected.
        DeviceMirror deviceMirror = deviceMirrorPool.getDeviceMirror(mchId);
        if (deviceMirror != null) {
            deviceMirror.clear();
        }
    }

    /**
     * On a connected mirror, state is set to 2 and onSuccess fires before disconnect is called;
     * the method returns true on every path that returns.
     */
    public boolean disConnectBle(IBleCallback iBleCallback) {
        if (mchId == null || iBleCallback == null) {
            iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "参数有误，请检查"));
        } else {
            DeviceMirror deviceMirror = deviceMirrorPool.getDeviceMirror(mchId);
            if (deviceMirror != null) {
                if (deviceMirror.isConnected()) {
                    state = 2;
                    iBleCallback.onSuccess(null);
                    deviceMirror.disconnect();
                } else {
                    iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "设备未连接"));
                }
            } else {
                iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "设备未连接"));
            }
        }
        return true;
    }

    public boolean isConnected() {
        // Used by getConnectStatus; a null mchId gives false without touching the pool.
        if (mchId != null) {
            DeviceMirror deviceMirror = deviceMirrorPool.getDeviceMirror(mchId);
            if (deviceMirror != null) {
                if (deviceMirror.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setState() {
        // Resets to the starting value that connectBle accepts.
        state = -1;
    }

    /**
     * Translates a BleCmd into a fixed opcode and hex payload; lock and unlock share opcode 0x61
     * and differ only in the last payload byte.
     */
    public void sendBleCmd(BleCmd cmd, IBleCallback iBleCallback) {
        if (mchId == null || cmd == null || iBleCallback == null) {
            iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "参数有误，请检查"));
        } else {
            DeviceMirror deviceMirror = deviceMirrorPool.getDeviceMirror(mchId);
            if (deviceMirror != null) {
                if (deviceMirror.isConnected()) {
                    // Any BleCmd other than these three writes nothing and leaves the callback
                    // uncalled.
                    switch (cmd) {
                        case LOCK:
                            deviceMirror.write(0x61, "610101", iBleCallback);
                            break;
                        case UNLOCK:
                            deviceMirror.write(0x61, "610100", iBleCallback);
                            break;
                        case TRUNK:
                            deviceMirror.write(0x64, "6400", iBleCallback);
                            break;
                        default:
                            break;
                    }
                } else {
                    iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "设备未连接"));
                }
            } else {
                iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "设备未连接"));
            }
        }
    }

    /**
     * Opening WG goes through the mirror's bind with the caller's allowType, not through a raw
     * write.
     */
    public void openWGs(String allowType, IBleCallback iBleCallback) {
        if (mchId == null || iBleCallback == null) {
            iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "参数有误，请检查"));
        } else {
            DeviceMirror deviceMirror = deviceMirrorPool.getDeviceMirror(mchId);
            if (deviceMirror != null) {
                if (deviceMirror.isConnected()) {
                    deviceMirror.bind(allowType, iBleCallback);
                } else {
                    iBleCallback.onFailure(new BleException(BleExceptionCode.BLUETOOTH_CONNECTING_ERR, "设备未连接"));
                }
            } else {
                iBleCallback.onFailure(new BleException(BleExceptionCode.BLUETOOTH_CONNECTING_ERR, "设备未连接"));
            }
        }
    }

    /**
     * Forwards to the mirror's binds; this is distinct from openWGs, which calls bind with an
     * allowType.
     */
    public void bindBle(IBleCallback iBleCallback) {
        if (mchId == null || iBleCallback == null) {
            iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "参数有误，请检查"));
        } else {
            DeviceMirror deviceMirror = deviceMirrorPool.getDeviceMirror(mchId);
            if (deviceMirror != null) {
                if (deviceMirror.isConnected()) {
                    deviceMirror.binds(iBleCallback);
                } else {
                    iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "设备未连接"));
                }
            } else {
                iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "设备未连接"));
            }
        }
    }

    public void closeWGs(IBleCallback iBleCallback) {
        if (mchId == null || iBleCallback == null) {
            iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "参数有误，请检查"));
        } else {
            DeviceMirror deviceMirror = deviceMirrorPool.getDeviceMirror(mchId);
            if (deviceMirror != null) {
                if (deviceMirror.isConnected()) {
                    // Closing WG is a raw write with opcode 0x62 and a fixed payload.
                    deviceMirror.write(0x62, "620100", iBleCallback);
                } else {
                    iBleCallback.onFailure(new BleException(BleExceptionCode.BLUETOOTH_CONNECTING_ERR, "设备未连接"));
                }
            } else {
                iBleCallback.onFailure(new BleException(BleExceptionCode.BLUETOOTH_CONNECTING_ERR, "设备未连接"));
            }
        }
    }


    /**
     * Validates both thresholds, then sends them as one opcode 0x63 payload: "6302", then the
     * close value and the open value, each as two uppercase hex digits.
     */
    public void setBleSignal(int openSignal, int closeSignal, IBleCallback iBleCallback) {
        if (mchId == null || iBleCallback == null) {
            iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "参数有误，请检查"));
        } else {
            DeviceMirror deviceMirror = deviceMirrorPool.getDeviceMirror(mchId);
            if (deviceMirror != null) {
                if (deviceMirror.isConnected()) {
                    // Open must be 0 to 25 and close 5 to 30, each checked before the gap; the
                    // first failed check decides the error message.
                    if (0 <= openSignal && openSignal <= 25) {
                        if (5 <= closeSignal && closeSignal <= 30) {
                            // Close must exceed open by at least 5; for example open 20 with close
                            // 24 is rejected, open 20 with close 25 passes.
                            if (closeSignal - openSignal >= 5) {
                                String closeContent;
                                // Values under 16 need a leading 0 so each takes two hex digits;
                                // close 30 gives "1e", which still fits in two.
                                if (closeSignal < 16) {
                                    closeContent = "6302" + "0" + Integer.toHexString(closeSignal);
                                } else {
                                    closeContent = "6302" + Integer.toHexString(closeSignal);
                                }
                                String finalContent;
                                if (openSignal < 16) {
                                    // Example: open 10, close 20 gives close "14" and open "0a",
                                    // so the payload is "6302140a".
                                    finalContent = closeContent + "0" + Integer.toHexString(openSignal);
                                } else {
                                    finalContent = closeContent + Integer.toHexString(openSignal);
                                }
                                // Uppercasing turns "6302140a" into "6302140A" before the write.
                                deviceMirror.write(0x63, finalContent.toUpperCase(), iBleCallback);
                            } else {
                                iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "关锁信号值至少比开锁信号值大5"));
                            }
                        } else {
                            iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "关锁信号值应在5-30之间"));
                        }
                    } else {
                        iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "开锁信号值应在0-25之间"));
                    }

                } else {
                    iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "设备未连接"));
                }
            } else {
                iBleCallback.onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "设备未连接"));
            }
        }
    }


}
