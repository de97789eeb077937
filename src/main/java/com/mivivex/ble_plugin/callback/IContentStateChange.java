/*
 * Notified with a boolean content state when that state changes.
 */
package com.mivivex.ble_plugin.callback;

public interface IContentStateChange {
    void onStateChange(boolean contentState);
}
