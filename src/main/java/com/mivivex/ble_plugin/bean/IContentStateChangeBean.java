/*
 * Pairs a string tag with an IContentStateChange listener in a plain mutable holder. The
 * constructor sets both values, the setters can replace either one, and neither value is checked
 * for null anywhere here.
 */
package com.mivivex.ble_plugin.bean;

import com.mivivex.ble_plugin.callback.IContentStateChange;

public class IContentStateChangeBean {
    private String tag;
    private IContentStateChange stateChange;

    public IContentStateChangeBean(String tag, IContentStateChange stateChange) {
        this.tag = tag;
        this.stateChange = stateChange;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public IContentStateChange getStateChange() {
        return stateChange;
    }

    public void setStateChange(IContentStateChange stateChange) {
        this.stateChange = stateChange;
    }
}
