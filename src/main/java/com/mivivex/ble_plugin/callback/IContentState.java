/*
 * Hands one boolean content state back to the caller on success.
 */
package com.mivivex.ble_plugin.callback;

public interface IContentState {
    void onSuccess(boolean contentState);
}
