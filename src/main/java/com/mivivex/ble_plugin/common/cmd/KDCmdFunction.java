package com.mivivex.ble_plugin.common.cmd;

/**
 * Selects the device function that the function switch turns on or off.
 */
public enum KDCmdFunction {
    /**
     * Values are fixed numbers, not ordinals, so reordering the constants keeps each one's value.
     */
    LOCK_WINDOW_UP(0),
    LEAVE_WARNING(1),
    GEAR_FLAMEOUT(2),
    EXHIBITION_MODE(3),
    UNLOCK_NO_START(4);

    private final int value;

    KDCmdFunction(int value) {
        this.value = value;
    }

    public int getCmdFunction() {
        return value;
    }
}
