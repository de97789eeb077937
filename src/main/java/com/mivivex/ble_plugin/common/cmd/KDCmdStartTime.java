package com.mivivex.ble_plugin.common.cmd;

/**
 * Selects the timed function setting; the only one is the remote start duration.
 */
public enum KDCmdStartTime {
    /**
     * The only constant; its value is 0.
     */
    START_DURATION(0);

    private final int value;

    KDCmdStartTime(int value) {
        this.value = value;
    }

    public int getCmdFunction() {
        return value;
    }
}
