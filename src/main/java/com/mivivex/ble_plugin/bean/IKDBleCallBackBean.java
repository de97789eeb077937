package com.mivivex.ble_plugin.bean;

import com.mivivex.ble_plugin.callback.IKDBleCallBack;

import java.util.Map;

/**
 * One queued command: its parameter map and the callback that receives its result.
 */
public class IKDBleCallBackBean {
    private final Map<String, Object> map;
    private final IKDBleCallBack callBack;

    /**
     * The map is kept as given, not copied, so later changes by the caller show in the queued
     * command.
     */
    public IKDBleCallBackBean(Map<String, Object> map, IKDBleCallBack callBack) {
        this.map = map;
        this.callBack = callBack;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public IKDBleCallBack getCallBack() {
        return callBack;
    }
}
