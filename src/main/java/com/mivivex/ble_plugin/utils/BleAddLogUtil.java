/*
 * Sends a user behaviour log entry through BleKeyHttpRequest.addUserLog, but only while
 * BleKeyConstants.BLE_TOKEN is non-empty; otherwise it just logs that the token is missing. The
 * anonymous callback only writes each outcome to Logcat and returns null, which the callback
 * contract allows.
 */
package com.mivivex.ble_plugin.utils;

import android.text.TextUtils;
import android.util.Log;

import com.mivivex.ble_plugin.network.BleKeyHttpRequest;
import com.mivivex.ble_plugin.network.constants.BleKeyConstants;
import com.mivivex.ble_plugin.network.netcallback.BleKeyHttpRequestCallBack;

import java.util.Map;

public class BleAddLogUtil {

    /**
     * 用户行为埋点
     */
    public static void addUserLog(String content) {
        if (!TextUtils.isEmpty(BleKeyConstants.BLE_TOKEN)) {
            BleKeyHttpRequest.addUserLog(new BleKeyHttpRequestCallBack() {
                @Override
                public Boolean onResponse(String message, Map<String, Object> data) {
                    Log.e("------------logSuccess", message + "---");
                    return null;
                }

                // The parameter names differ from the interface's, and only the first one, the
                // code, is logged.
                @Override
                public Boolean onFailed(String code, String msg, String message) {
                    Log.e("------------logFailed", code + "---");
                    return null;
                }

                @Override
                public Boolean onError(String msg) {
                    Log.e("------------logError", msg + "---");
                    return null;
                }
            }, content);
        } else {
            Log.e("------------logFailed", "缺少token参数");
        }
    }

}
