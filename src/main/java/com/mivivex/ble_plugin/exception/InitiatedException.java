package com.mivivex.ble_plugin.exception;

import com.mivivex.ble_plugin.common.BleExceptionCode;

/**
 * The exception which occurs when initiation fails.
 */

public class InitiatedException extends BleException {

    public InitiatedException(){
        // Thrown with the fixed code INITIATED_ERR and a fixed message; takes no arguments, so
        // callers cannot add detail.
        super(BleExceptionCode.INITIATED_ERR, "Initiated Exception Occurred! ");
    }

}
