/*
 * Receives log messages as plain strings through a single method.
 */
package com.mivivex.ble_plugin.callback;

public interface IBleLogCallBack {
    void onLog(String log);
}
