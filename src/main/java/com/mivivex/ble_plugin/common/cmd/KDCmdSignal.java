package com.mivivex.ble_plugin.common.cmd;

/**
 * Selects which keyless signal threshold is set: num or peps.
 */
public enum KDCmdSignal {
    /**
     * Values are fixed numbers, not ordinals, so reordering the constants keeps them.
     */
    NUM(0),
    PEPS(1);

    private final int value;

    KDCmdSignal(int value) {
        this.value = value;
    }

    public int getSignalValue() {
        return value;
    }
}
