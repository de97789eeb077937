/*
 * Sends an operation-log entry on a background thread and passes the raw result through
 * BleKeyHttpResultUtils.getHttpResult into the caller's callback.
 */
package com.mivivex.ble_plugin.network;

import com.mivivex.ble_plugin.network.netcallback.BleKeyHttpRequestCallBack;

public class BleKeyHttpRequest {



    public static void addUserLog(BleKeyHttpRequestCallBack bleKeyHttpRequestCallBack,String content){
        BleKeyHttpResultUtils.addUserLog(result -> {
            BleKeyHttpResultUtils.getHttpResult(bleKeyHttpRequestCallBack, result);
        }, content);
    }
}
