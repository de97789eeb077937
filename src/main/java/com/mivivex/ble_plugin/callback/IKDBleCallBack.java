/*
 * Both outcomes have the same shape: a map from string keys to arbitrary values.
 */
package com.mivivex.ble_plugin.callback;

import java.util.Map;

/**
 * 蓝牙操作回调
 */
public interface IKDBleCallBack {
    void onSuccess(Map<String, Object> result);
    void onFailure(Map<String, Object> result);
}
