package com.mivivex.ble_plugin.common.cmd;

/**
 * A seat heating level (off/low/medium/high), one per seat in KDCmd.heatseat.
 */
public enum KDCmdHeatseatLevel {
    /**
     * Values are fixed numbers, not ordinals, so reordering the constants keeps them.
     */
    OFF(0),
    LOW(1),
    MEDIUM(2),
    HIGH(3);

    private final int value;

    KDCmdHeatseatLevel(int value) {
        this.value = value;
    }

    public int getHeatseatLevel() {
        return value;
    }
}
