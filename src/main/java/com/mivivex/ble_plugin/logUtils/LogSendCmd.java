/*
 * Keeps one static, process-wide JS callback slot, which is null until some code assigns it.
 */
package com.mivivex.ble_plugin.logUtils;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class LogSendCmd {
    //打印日志
    public static UniJSCallback logCallBack = null;
}
