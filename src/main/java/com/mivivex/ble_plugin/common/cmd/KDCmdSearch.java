package com.mivivex.ble_plugin.common.cmd;

/**
 * Selects how the car signals when searching for it: sound and light, flashing lights or horn.
 */
public enum KDCmdSearch {
    /**
     * Values are fixed numbers, not ordinals, so reordering the constants keeps them.
     */
    SOUND_AND_LIGHT(0),
    FLASH_LIGHTS(1),
    HORN(2);

    private final int value;

    KDCmdSearch(int value) {
        this.value = value;
    }

    public int getSearchValue() {
        return value;
    }
}
