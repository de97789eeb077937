/*
 * Holds a parameter map together with a success and a failure JS callback, in mutable fields with
 * plain getters and setters and no checks.
 */
package com.mivivex.ble_plugin.bean;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.Map;

public class UniJSCallbackBean {
    /**
     * The constructor and setter store the caller's map reference, not a copy, so later changes by
     * the caller show through here.
     */
    private Map<String, Object> map;
    private UniJSCallback success;
    /**
     * Either callback may be null, since nothing here checks.
     */
    private UniJSCallback failure;


    public UniJSCallbackBean(Map<String, Object> map, UniJSCallback success, UniJSCallback failure) {
        this.map = map;
        this.success = success;
        this.failure = failure;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

    public UniJSCallback getSuccess() {
        return success;
    }

    public void setSuccess(UniJSCallback success) {
        this.success = success;
    }

    public UniJSCallback getFailure() {
        return failure;
    }

    public void setFailure(UniJSCallback failure) {
        this.failure = failure;
    }
}
