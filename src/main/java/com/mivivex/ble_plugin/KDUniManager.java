/*
 * Makes the static KDManager API available to uni-app JavaScript: each @UniJSMethod converts
 * UniJSCallback arguments into IKDBleCallBack or listener adapters and forwards the call. Connect
 * and firmware upgrade check runtime permissions first. When permissions are missing, they save
 * their arguments in instance fields and request permissions with request code 1 or 2, and
 * onRequestPermissionsResult then resumes the saved call or reports an error code. The success and
 * failure fields are shared by both flows, so whichever call ran last supplies the callbacks a
 * pending result will use. Connection and listener callbacks use invokeAndKeepAlive, so they stay
 * usable after their first call; one-shot results use invoke.
 */
package com.mivivex.ble_plugin;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.mivivex.ble_plugin.callback.IBleLogCallBack;
import com.mivivex.ble_plugin.callback.IKDBleCallBack;
import com.mivivex.ble_plugin.network.constants.BleKeyConstants;
import com.mivivex.ble_plugin.utils.CheckPermissionUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

public class KDUniManager extends UniModule {
    /**
     * Location only; requested and checked below Android 12.
     */
    private static final String[] mPermission = {
            Manifest.permission.ACCESS_FINE_LOCATION

    };

    /**
     * Nearby-device permissions plus location, read as grantResults[3], used from Android 12 (S).
     */
    private static final String[] mPermissions = {
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Saved so that a request-code-2 permission result can restart firmwareUpgrade with the same
     * URL.
     */
    private String url;
    private String machineId, secret;
    /**
     * Storage pair. onRequestPermissionsResult expects both results at indexes 0 and 1, in this
     * order.
     */
    protected static final String[] permission = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * Overwritten by both contentWithMachineId and firmwareUpgrade.
     */
    private UniJSCallback success, failure, progress;

    /**
     * @param prefix String 前缀
     */
    @UniJSMethod(uiThread = true)
    public void initWithPrefix(String prefix, UniJSCallback initCallBack, UniJSCallback failure) {
        // With FROM_TYPE 0, KDManager.sendCMD reads a CMD_SETWUGAN btCmd as plain text and does
        // not decrypt it.
        BleKeyConstants.FROM_TYPE = 0;
        // The cast requires the module's context to be an Activity, because KDManager registers a
        // receiver and requests permissions on it.
        KDManager.initWithPrefix((Activity) mWXSDKInstance.getContext(),prefix, new IKDBleCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                initCallBack.invoke(map);
            }

            @Override
            public void onFailure(Map<String, Object> map) {
                failure.invoke(map);
            }
        });
    }

    @UniJSMethod(uiThread = true)
    public void configSDK(Map<String, String> map) {
        KDManager.configSDK(map);

    }

    @UniJSMethod(uiThread = true)
    public void configEnvironment(int num) {
        KDManager.configEnvironment(num);
    }

    @UniJSMethod(uiThread = true)
    public void configToken(String token) {
        KDManager.configToken(token);
    }

    @UniJSMethod(uiThread = true)
    public void contentWithMachineId(String ID, String sec, UniJSCallback success, UniJSCallback failure) {
        this.machineId = ID;
        this.secret = sec;
        this.success = success;
        this.failure = failure;
        // The permission set depends on the SDK level: four permissions from Android 12 (S),
        // location only below it. Missing permissions lead to a request with code 1, and the
        // connect call is retried in onRequestPermissionsResult.
        if (CheckPermissionUtils.lacksPermissions(mWXSDKInstance.getContext(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? mPermissions : mPermission)) {
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? mPermissions : mPermission, 1);
        } else {
            KDManager.contentWithMachineId(ID, sec, new IKDBleCallBack() {
                @Override
                public void onSuccess(Map<String, Object> map) {
                    success.invokeAndKeepAlive(map);
                }

                @Override
                public void onFailure(Map<String, Object> map) {
                    failure.invokeAndKeepAlive(map);
                }
            });
        }
    }

    @UniJSMethod(uiThread = true)
    public void contentStateChange(String module, UniJSCallback back) {
        // The method reference works as the IContentState listener, so every state change reaches
        // the same JS callback.
        KDManager.contentStateChange(module, back::invokeAndKeepAlive);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // One map serves the error paths below. Each path fills it and invokes failure once, and
        // not with keep-alive.
        Map<String, Object> map = new HashMap<>();
        // 连接蓝牙时申请的权限
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                // This guards the read of index 3. A shorter result array, such as the empty one a
                // cancelled request can give, falls to the 3109 branch.
                if (grantResults.length > 3) {
                    //是否打开蓝牙
                    if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED) &&
                            (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {

                        //定位权限
                        if (grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                            // Replays the connection with the machineId and secret saved before
                            // the request.
                            KDManager.contentWithMachineId(machineId, secret, new IKDBleCallBack() {
                                @Override
                                public void onSuccess(Map<String, Object> map) {
                                    success.invokeAndKeepAlive(map);
                                }

                                @Override
                                public void onFailure(Map<String, Object> map) {
                                    failure.invokeAndKeepAlive(map);
                                }
                            });
                        } else {
                            //定位权限未开启回调
                            map.put("code", 3108);
                            map.put("message", "应用定位未开启");
                            failure.invoke(map);
                        }
                    } else {
                        //未开启附近设备权限回调
                        map.put("code", 3109);
                        map.put("message", "附近的设备权限未开启");
                        failure.invoke(map);
                    }
                } else {
                    //未开启附近设备权限回调
                    map.put("code", 3109);
                    map.put("message", "附近的设备权限未开启");
                    failure.invoke(map);
                }

            } else {
                //判断定位权限是否开启
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    KDManager.contentWithMachineId(machineId, secret, new IKDBleCallBack() {
                        @Override
                        public void onSuccess(Map<String, Object> map) {
                            success.invokeAndKeepAlive(map);
                        }

                        @Override
                        public void onFailure(Map<String, Object> map) {
                            failure.invokeAndKeepAlive(map);
                        }
                    });
                } else {
                    //定位权限未开启回调
                    map.put("code", 3108);
                    map.put("message", "应用定位未开启");
                    failure.invoke(map);
                }
            }
        } else if (requestCode == 2) {
            //是否打开读写权限
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // This re-enters firmwareUpgrade, which checks the permissions again before
                // calling KDManager.
                firmwareUpgrade(url, progress, success, failure);
            } else {
                // Code 1010 is used only for denied storage permissions.
                map.put("code", 1010);
                map.put("message", "系统读写权限未开启");
                failure.invoke(map);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void contentStateRemove(String module) {
        KDManager.contentStateRemove(module);
    }

    @UniJSMethod(uiThread = true)
    public void disContent(UniJSCallback success, UniJSCallback failure) {
        KDManager.disContent(new IKDBleCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                success.invoke(map);
            }

            @Override
            public void onFailure(Map<String, Object> map) {
                failure.invoke(map);
            }
        });
    }

    @UniJSMethod(uiThread = true)
    public void sendCMD(Map<String, Object> map, UniJSCallback success, UniJSCallback failure) {
        // The JS map is passed on as it is. When Bluetooth is disconnected, failure receives that
        // same map with code 3103 added.
        KDManager.sendCMD(map, new IKDBleCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                success.invoke(map);
            }

            @Override
            public void onFailure(Map<String, Object> map) {
                failure.invoke(map);
            }
        });
    }

    @UniJSMethod(uiThread = true)
    public void wgSignalChange(String module, UniJSCallback callback) {
        KDManager.wgSignalChange(module, callback::invokeAndKeepAlive);
    }

    @UniJSMethod(uiThread = true)
    public void wgSignalChangeRemove(String module) {
        KDManager.wgSignalChangeRemove(module);
    }

    @UniJSMethod(uiThread = true)
    public void rssiChange(String module, UniJSCallback callback) {
        KDManager.rssiChange(module, callback::invokeAndKeepAlive);
    }

    @UniJSMethod(uiThread = true)
    public void rssiChangeRemove(String module) {
        KDManager.rssiChangeRemove(module);
    }

    @UniJSMethod(uiThread = true)
    public void firmwareUpgrade(String url, UniJSCallback progress, UniJSCallback success, UniJSCallback failure) {

        this.url = url;
        this.progress = progress;
        this.success = success;
        this.failure = failure;

        if (!CheckPermissionUtils.lacksPermissions(mWXSDKInstance.getContext(), permission)) {
            // Progress uses invokeAndKeepAlive, so a JS progress function can receive more than
            // one update. Success and failure fire once.
            KDManager.firmwareUpgrade(url, progress::invokeAndKeepAlive, new IKDBleCallBack() {
                @Override
                public void onSuccess(Map<String, Object> map) {
                    success.invoke(map);
                }

                @Override
                public void onFailure(Map<String, Object> map) {
                    failure.invoke(map);
                }
            });

        } else {
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), permission, 2);
        }
    }

    @UniJSMethod(uiThread = true)
    public void debugLog(UniJSCallback logCallBack) {
        // Each log string is passed to the JS callback with keep-alive, so logging continues after
        // the first message.
        KDManager.debugLog(new IBleLogCallBack() {
            @Override
            public void onLog(String log) {
                logCallBack.invokeAndKeepAlive(log);
            }
        });
    }
}
