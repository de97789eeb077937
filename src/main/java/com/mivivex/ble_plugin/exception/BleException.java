package com.mivivex.ble_plugin.exception;

import com.mivivex.ble_plugin.common.BleExceptionCode;

/**
 * A failed Bluetooth operation: what kind of failure, and a description for the user.
 */
public class BleException {

    private final BleExceptionCode code;
    private final String description;

    public BleException(BleExceptionCode code, String description) {
        this.code = code;
        this.description = description;
    }

    public BleExceptionCode getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Shows code and description together for log lines.
        return "BleException{code=" + code + ", description='" + description + "'}";
    }
}
