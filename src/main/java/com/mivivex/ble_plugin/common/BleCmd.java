package com.mivivex.ble_plugin.common;

/**
 * Selects the fixed Bluetooth command KDBTFuncManager.sendBleCmd writes: unlock, lock or trunk.
 */
public enum BleCmd {
    /**
     * The constants carry no values of their own here.
     */
    UNLOCK,
    LOCK,
    TRUNK
}
