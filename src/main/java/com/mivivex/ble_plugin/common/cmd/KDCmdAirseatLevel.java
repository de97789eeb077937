package com.mivivex.ble_plugin.common.cmd;

/**
 * Selects a seat ventilation level (off/low/medium/high) or the seat (driver/passenger).
 */
public enum KDCmdAirseatLevel {
    OFF(0),
    LOW(1),
    MEDIUM(2),
    HIGH(3),
    DRIVER_SEAT(1),
    PASSENGER_SEAT(2);

    private final int value;

    KDCmdAirseatLevel(int value) {
        this.value = value;
    }

    public int getAirseatLevel() {
        return value;
    }
}
