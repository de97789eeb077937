package com.mivivex.ble_plugin.common.cmd;

/**
 * Selects the trunk command: the plain trunk command, open or close.
 */
public enum KDCmdTrunk {
    /**
     * Values are fixed numbers, not ordinals, so reordering the constants keeps them.
     */
    DEFAULT(0),
    OPEN(1),
    CLOSE(2);

    private final int value;

    KDCmdTrunk(int value) {
        this.value = value;
    }

    public int getTrunkValue() {
        return value;
    }
}
