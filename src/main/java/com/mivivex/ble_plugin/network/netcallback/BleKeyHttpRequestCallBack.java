package com.mivivex.ble_plugin.network.netcallback;

import java.util.Map;

/***
 * 网络事件回调
 */
public interface BleKeyHttpRequestCallBack {
    /**
     * There is one callback per outcome. Implementations may return null, so callers must not
     * rely on the Boolean result.
     */
    Boolean onResponse(String message, Map<String, Object> data);

    Boolean onFailed(String code, String message, String data);

    Boolean onError(String msg);
}
