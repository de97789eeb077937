/*
 * Pairs a string tag with an IGetRssiCallback in a plain mutable holder. The constructor sets both
 * values, the setters can replace either one, and neither value is checked for null anywhere here.
 */
package com.mivivex.ble_plugin.bean;

import com.mivivex.ble_plugin.callback.IGetRssiCallback;

public class GetRssisBean {
    private String tag;
    private IGetRssiCallback getRssiCallback;

    public GetRssisBean(String tag, IGetRssiCallback getRssiCallback) {
        this.tag = tag;
        this.getRssiCallback = getRssiCallback;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public IGetRssiCallback getGetRssiCallback() {
        return getRssiCallback;
    }

    public void setGetRssiCallback(IGetRssiCallback getRssiCallback) {
        this.getRssiCallback = getRssiCallback;
    }
}
