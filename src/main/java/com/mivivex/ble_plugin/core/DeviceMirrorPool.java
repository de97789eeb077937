package com.mivivex.ble_plugin.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The connected devices' mirrors, by machine id.
 */
public class DeviceMirrorPool {

    /**
     * Concurrent map, usable from several threads; it rejects null keys, which is why the lookup
     * below checks for null.
     */
    private final Map<String, DeviceMirror> deviceMirrors = new ConcurrentHashMap<>();

    public void addDeviceMirror(DeviceMirror deviceMirror) {
        // A second mirror for the same machine id replaces the first.
        deviceMirrors.put(deviceMirror.getMchId(), deviceMirror);
    }

    /**
     * Removes the mirror only while it is the one held for its machine id.
     */
    public void removeDeviceMirror(DeviceMirror deviceMirror) {
        // The two-argument remove leaves a newer mirror for the same id in place.
        deviceMirrors.remove(deviceMirror.getMchId(), deviceMirror);
    }

    public DeviceMirror getDeviceMirror(String mchId) {
        // A null id gives null instead of the exception the map would throw.
        return mchId == null ? null : deviceMirrors.get(mchId);
    }
}
