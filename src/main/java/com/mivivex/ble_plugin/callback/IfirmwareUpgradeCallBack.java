/*
 * Reports firmware upgrade progress as an integer percentage through onProgress.
 */
package com.mivivex.ble_plugin.callback;

public interface IfirmwareUpgradeCallBack {
    void onProgress(int percent);
}
