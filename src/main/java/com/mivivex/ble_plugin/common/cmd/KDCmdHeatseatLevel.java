package com.mivivex.ble_plugin.common.cmd;

/**
 * Selects a seat heating level (off/low/medium/high) or the seat it applies to (driver/passenger).
 */
public enum KDCmdHeatseatLevel {
    OFF(0),
    LOW(1),
    MEDIUM(2),
    HIGH(3),
    DRIVER_SEAT(1),
    PASSENGER_SEAT(2);

    private final int value;

    KDCmdHeatseatLevel(int value) {
        this.value = value;
    }

    public int getHeatseatLevel() {
        return value;
    }
}
