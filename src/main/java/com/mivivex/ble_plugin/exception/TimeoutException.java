package com.mivivex.ble_plugin.exception;

import com.mivivex.ble_plugin.common.BleExceptionCode;

/**
 * The exception which occurs when operation time out.
 */

public class TimeoutException extends BleException {

    public TimeoutException(){
        // Always uses the TIMEOUT code; the message text names a device connection timeout even if
        // another operation timed out.
        super(BleExceptionCode.TIMEOUT, "设备连接超时！");
    }

}
