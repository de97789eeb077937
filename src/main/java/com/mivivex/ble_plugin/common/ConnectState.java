package com.mivivex.ble_plugin.common;

/**
 * Phases of one device link, as DeviceMirror moves through them.
 */
public enum ConnectState {
    CONNECT_INIT,
    CONNECT_PROCESS,
    CONNECT_SUCCESS,
    CONNECT_FAILURE,
    /**
     * Timeout is its own state, apart from failure.
     */
    CONNECT_TIMEOUT,
    CONNECT_DISCONNECT
}
