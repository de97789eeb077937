package com.mivivex.ble_plugin.common.cmd;

/**
 * Selects the remote start mode, sent as the first parameter byte of the 0x65 start command.
 */
public enum KDCmdStartUp {
    /**
     * The only constant; its value is 1, not 0.
     */
    REMOTE_START(1);

    private final int value;

    KDCmdStartUp(int value) {
        this.value = value;
    }

    public int getStartUpValue() {
        return value;
    }
}
