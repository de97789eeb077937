package com.mivivex.ble_plugin.exception;

import com.mivivex.ble_plugin.common.BleExceptionCode;

/**
 * The exception which is used to describe some error which has no error code.
 */

public class OtherException extends BleException {

    public OtherException(String description){
        // The description is passed through unchanged as the message; the code is always
        // OTHER_ERR.
        super(BleExceptionCode.OTHER_ERR, description);
    }

}
