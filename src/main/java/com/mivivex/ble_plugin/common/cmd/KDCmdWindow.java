package com.mivivex.ble_plugin.common.cmd;

/**
 * Selects the window action: all or one window up or down, or vent.
 */
public enum KDCmdWindow {
    /**
     * Values run without a gap from 0 to 12 and are fixed numbers, not ordinals; a new constant
     * would take 13.
     */
    ALL_UP(0),
    FRONT_LEFT_UP(1),
    FRONT_RIGHT_UP(2),
    REAR_LEFT_UP(3),
    REAR_RIGHT_UP(4),
    ALL_DOWN(5),
    FRONT_LEFT_DOWN(6),
    FRONT_RIGHT_DOWN(7),
    REAR_LEFT_DOWN(8),
    REAR_RIGHT_DOWN(9),
    VENT(10),
    FOUR_WINDOWS_UP(11),
    FOUR_WINDOWS_DOWN(12);

    private final int value;

    KDCmdWindow(int value) {
        this.value = value;
    }

    public int getWindowValue() {
        return value;
    }
}
