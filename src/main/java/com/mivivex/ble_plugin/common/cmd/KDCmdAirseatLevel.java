package com.mivivex.ble_plugin.common.cmd;

/**
 * A seat ventilation level (off/low/medium/high), one per seat in KDCmd.airseat.
 */
public enum KDCmdAirseatLevel {
    /**
     * Values are fixed numbers, not ordinals, so reordering the constants keeps them.
     */
    OFF(0),
    LOW(1),
    MEDIUM(2),
    HIGH(3);

    private final int value;

    KDCmdAirseatLevel(int value) {
        this.value = value;
    }

    public int getAirseatLevel() {
        return value;
    }
}
