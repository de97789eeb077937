package com.mivivex.ble_plugin.common.cmd;

/**
 * Selects the keyless (wugan) unlock/lock mode: off, smart or the original car's.
 */
public enum KDCmdWuGan {
    /**
     * Values are fixed numbers, not ordinals, so reordering the constants keeps them.
     */
    OFF(0),
    SMART(1),
    ORIGINAL_CAR(2);

    private final int value;

    KDCmdWuGan(int value) {
        this.value = value;
    }

    public int getWuGanValue() {
        return value;
    }
}
