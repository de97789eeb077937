package com.mivivex.ble_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LinkTest extends PluginTestBase {

    @Test
    public void connectsInPlainMode() {
        connect(null);
        assertEquals("0100", device.received().get(0));
    }

    @Test
    public void connectsInEncryptedMode() {
        connect(SECRET);
        Callback lock = new Callback();
        module.sendCMD(map("btCmd", "610101", "cmdType", 0x61, "netCmd", "CMD_LOCK"), lock, lock);
        idle(500);
        assertEquals(1, lock.values.size());
        assertTrue(device.received().contains("610101"));
        assertTrue(device.locked);
    }
}
