/*
 * Exercises connection handling through the KDUniManager module the way the uni-app runtime calls
 * it. It covers init with a name prefix, connecting by machine id and secret, permission requests,
 * and the error code for each refusal. It also covers scanning, reconnects after drops or
 * Bluetooth changes, and the listener registries for link state, signal, RSSI and the debug log.
 * Tests advance the paused main looper with idle and read what the simulated CarKeyDevice
 * received; on a connected link the first entry is the 0100 handshake. Foreground and background
 * follow the test page's lifecycle, which the plugin tracks in KDUniManagersUtil flags.
 */
package com.mivivex.ble_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.mivivex.ble_plugin.app.SdkMyApp;
import com.mivivex.ble_plugin.ble.KDBTFuncManager;
import com.mivivex.ble_plugin.broadcast.BluetoothStateBroadcastReceive;
import com.mivivex.ble_plugin.callback.scan.IScanCallback;
import com.mivivex.ble_plugin.callback.scan.SingleFilterScanCallback;
import com.mivivex.ble_plugin.utils.KDUniManagersUtil;
import com.mivivex.ble_plugin.utils.MD5Util;

import io.dcloud.application.DCloudApplication;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import stubs.carkey.CarKeyDevice;

/**
 * The link jobs through KDUniManager, as the uni-app runtime calls it.
 */
public class LinkTest extends PluginTestBase {

    /**
     * Short names for the grant results passed to onRequestPermissionsResult.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /** The runtime's hook and KApplication hold the Application and track foreground/background; the module is registered. */
    @Test
    public void pluginStartRegistersLifecycleAndModule() {
        // By the time any test code runs, plugin start-up has already stored the Application and
        // registered the module class under KDUniManager.
        assertEquals(app, SdkMyApp.getInstance());
        assertEquals(KDUniManager.class.getName(), DCloudApplication.getModuleClass("KDUniManager"));
        assertFalse(KDUniManagersUtil.backgroundType);
        // Pausing and stopping the page sets backgroundType; starting the page again clears it.
        page.pause().stop();
        assertTrue(KDUniManagersUtil.backgroundType);
        page.start();
        assertFalse(KDUniManagersUtil.backgroundType);
    }

    /** An empty prefix fails with 3101; the Bluetooth state receiver is registered either way. */
    @Test
    public void initWithEmptyPrefixFails() {
        Callback ok = new Callback();
        Callback failed = new Callback();
        // The call fails at once, with no success callback.
        module.initWithPrefix("", ok, failed);
        assertEquals(0, ok.values.size());
        assertEquals(3101, failed.code());
        // The early failure does not skip registering the Bluetooth state receiver.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof BluetoothStateBroadcastReceive));
    }

    /** The encrypted handshake ends connected, and a command round-trips under the session key. */
    @Test
    public void connectsInEncryptedMode() {
        connect(SECRET);
        Callback lock = new Callback();
        module.sendCMD(map("btCmd", "610100", "cmdType", 0x61, "netCmd", "CMD_UNLOCK"), lock, lock);
        idle(500);
        assertEquals(1, lock.values.size());
        // The single answer's kept-alive flag is false, unlike the debug log's flag in
        // debugLogReceivesSentCommands.
        assertFalse(lock.keptAlive.get(0));
        // In encrypted mode too, the 0100 handshake is the first frame written.
        assertEquals("0100", device.received().get(0));
        assertTrue(device.received().contains("610100"));
        assertFalse(device.locked);
    }

    /** Missing permissions are asked for with request code 1, and the grant resumes the connection; denials answer 3108/3109. */
    @Test
    public void connectAsksForPermissionsThenConnects() {
        device = new CarKeyDevice(PREFIX, MACHINE_ID, null);
        device.advertise();
        Callback init = new Callback();
        module.initWithPrefix(PREFIX, init, init);
        // With every permission denied, the connect call has to ask for them before it can go
        // further.
        shadowOf(app).denyPermissions(ALL_PERMISSIONS);
        Callback ok = new Callback();
        Callback failed = new Callback();
        module.contentWithMachineId(MACHINE_ID, SECRET, ok, failed);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // Four permissions are requested, under request code 1.
        assertEquals(4, request.requestedPermissions.length);

        // Results with the fourth permission denied answer 3108; with the first denied they answer
        // 3109. Neither result connects.
        module.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{GRANTED, GRANTED, GRANTED, DENIED});
        assertEquals(3108, failed.code());
        module.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{DENIED, GRANTED, GRANTED, GRANTED});
        assertEquals(3109, failed.code());
        assertEquals(0, ok.values.size());

        // The last result succeeds only because the permissions are also granted on the shadow
        // app. The grant resumes the pending connection within 3 s.
        shadowOf(app).grantPermissions(ALL_PERMISSIONS);
        module.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{GRANTED, GRANTED, GRANTED, GRANTED});
        idle(3000);
        assertEquals(1, ok.values.size());
        assertTrue(KDManager.getConnectStatus());
    }

    /** Bad parameters, Bluetooth off and location off each fail with their own code. */
    @Test
    public void connectFailuresHaveTheirCodes() {
        Callback init = new Callback();
        module.initWithPrefix(PREFIX, init, init);
        Callback failed = new Callback();
        module.contentWithMachineId("", SECRET, failed, failed);
        assertEquals(3102, failed.code());
        module.contentWithMachineId(MACHINE_ID, "", failed, failed);
        assertEquals(3102, failed.code());

        // With valid parameters, a disabled adapter gives 3104. With the adapter enabled again but
        // the GPS provider off, the call gives 3107.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        module.contentWithMachineId(MACHINE_ID, SECRET, failed, failed);
        assertEquals(3104, failed.code());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        module.contentWithMachineId(MACHINE_ID, SECRET, failed, failed);
        assertEquals(3107, failed.code());
        // Each of the four calls was answered once, each time with a failure.
        assertEquals(4, failed.values.size());
    }

    /** Only a device whose manufacturer data carries the machine id is taken; a connect timeout is retried. */
    @Test
    public void connectPicksTheRightDeviceAndRetriesAfterTimeout() {
        // A second device with the same prefix but another machine id also advertises; it must
        // never be written to.
        CarKeyDevice other = new CarKeyDevice(PREFIX, "FFFFFFFFFFFBCDEF", null);
        other.advertise();
        device = new CarKeyDevice(PREFIX, MACHINE_ID, null);
        // The first connect attempt goes unanswered.
        device.missConnects(1);
        device.advertise();
        Callback init = new Callback();
        module.initWithPrefix(PREFIX, init, init);
        Callback connected = new Callback();
        module.contentWithMachineId(MACHINE_ID, SECRET, connected, connected);
        // At 5 s the missed attempt has not given up yet. Within the next 10 s it times out and a
        // retry connects.
        idle(5000);
        assertEquals(0, connected.values.size());
        idle(10000);
        assertEquals(1, connected.values.size());
        assertTrue(other.received().isEmpty());
        assertEquals(List.of("0100"), device.received());
        // The GATT opened by the missed attempt is closed.
        assertTrue(shadowOf(device.gatts().get(0)).isClosed());
    }

    /** A device without the key's service fails each attempt at discovery, and the link stays down. */
    @Test
    public void deviceWithoutTheServiceIsNotConnected() {
        device = new CarKeyDevice(PREFIX, MACHINE_ID, null);
        device.offersService = false;
        device.advertise();
        Callback init = new Callback();
        module.initWithPrefix(PREFIX, init, init);
        Callback connected = new Callback();
        module.contentWithMachineId(MACHINE_ID, SECRET, connected, connected);
        // 9 s allows four attempts. Each opens its own GATT and none writes a frame.
        idle(9000);
        assertEquals(0, connected.values.size());
        assertFalse(KDManager.getConnectStatus());
        assertEquals(4, device.gatts().size());
        assertTrue(device.received().isEmpty());
    }

    /** A scan stopped before its timeout reports no timeout afterwards. */
    @Test
    public void stoppedScanReportsNoTimeout() {
        // The scanner needs the manager initialised with a context first.
        KDBTFuncManager.getInstance().initialize(activity);
        List<String> events = new ArrayList<>();
        SingleFilterScanCallback scan = new SingleFilterScanCallback(new IScanCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice bluetoothDevice) {
                events.add("found");
            }

            @Override
            public void onScanTimeout() {
                events.add("timeout");
            }
        });
        scan.setMchId(MACHINE_ID).setScan(true).scan();
        // Stops the same scanner before any device is found.
        scan.setScan(false).scan();
        // 25 s runs well past the scan timeout, yet neither found nor timeout is reported.
        idle(25000);
        assertEquals(List.of(), events);
    }

    /** The handshake's MD5 proof keeps the leading zeros of its digest, 32 hex digits. */
    @Test
    public void handshakeProofKeepsLeadingZeros() {
        // The digest of key273 starts with 00, and the 32-digit result keeps both zeros.
        assertEquals("004b48bfe0bfc6f9364ee7d8ca407b88", MD5Util.getMD5Str("key273".getBytes(StandardCharsets.UTF_8)));
    }

    /** Listeners hear true and false; a removed one hears nothing more; a drop in the foreground reconnects. */
    @Test
    public void stateListenersFollowTheLink() {
        Callback kept = new Callback();
        Callback removed = new Callback();
        // Two listeners under different keys; both hear the first true.
        module.contentStateChange("page", kept);
        module.contentStateChange("other", removed);
        connect(null);
        assertEquals(List.of(true), kept.values);
        assertEquals(List.of(true), removed.values);

        // Removing by key silences other, while page keeps hearing.
        module.contentStateRemove("other");
        device.dropLink();
        // The drop reaches listeners as false within 10 ms, and the automatic reconnect reports
        // true within 3 s.
        idle(10);
        assertEquals(Arrays.asList(true, false), kept.values);
        idle(3000);
        assertEquals(Arrays.asList(true, false, true), kept.values);
        assertEquals(List.of(true), removed.values);
        assertTrue(KDManager.getConnectStatus());
    }

    /** disContent succeeds, and no reconnect follows; with the link already down it succeeds too. */
    @Test
    public void disContentDisconnectsForGood() {
        Callback state = new Callback();
        module.contentStateChange("page", state);
        connect(null);
        Callback ok = new Callback();
        Callback failed = new Callback();
        // After disContent the link stays down for 5 s and the device has received only the first
        // handshake, so no reconnect started.
        module.disContent(ok, failed);
        idle(5000);
        assertEquals(1, ok.values.size());
        assertFalse(KDManager.getConnectStatus());
        assertEquals(1, device.received().size());
        // A second call with the link already down still answers on the success callback.
        module.disContent(ok, failed);
        assertEquals(2, ok.values.size());
        assertEquals(0, failed.values.size());
    }

    /** The device's signal reports and the RSSI read every 3 s reach their listeners until removed. */
    @Test
    public void signalAndRssiReachListenersUntilRemoved() throws Exception {
        Callback signal = new Callback();
        Callback rssi = new Callback();
        module.wgSignalChange("page", signal);
        module.rssiChange("page", rssi);
        connect(null);
        // Signal reports from the device reach wgSignalChange listeners as plain numbers.
        device.reportSignal(20);
        idle(10);
        assertEquals(List.of(20), signal.values);
        device.setRssi(-61);
        // Polls in real time, up to fifty 100 ms sleeps, for the periodic RSSI read; the -61
        // reading arrives as 61.
        for (int i = 0; i < 50 && rssi.values.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(61, rssi.values.get(0));

        module.wgSignalChangeRemove("page");
        module.rssiChangeRemove("page");
        // Counts the RSSI answers so far. After removal, 3.5 s covers more than one 3 s read
        // period and must add none.
        int heard = rssi.values.size();
        device.reportSignal(21);
        idle(10);
        Thread.sleep(3500);
        assertEquals(List.of(20), signal.values);
        assertEquals(heard, rssi.values.size());
    }

    /** The debug log receives each command line sent. */
    @Test
    public void debugLogReceivesSentCommands() {
        Callback log = new Callback();
        module.debugLog(log);
        connect(null);
        Callback lock = new Callback();
        module.sendCMD(map("btCmd", "610100", "cmdType", 0x61, "netCmd", "CMD_UNLOCK"), lock, lock);
        idle(100);
        // The log line joins sendCommand--- with the hex that was written.
        assertEquals(List.of("sendCommand---610100"), log.values);
        // The log callback's kept-alive flag is true, while a command answer's flag is false.
        assertTrue(log.keptAlive.get(0));
    }

    /** Bluetooth off tells listeners false; Bluetooth on reconnects with the last machine id and secret. */
    @Test
    public void bluetoothOffAndOnReconnects() {
        Callback state = new Callback();
        module.contentStateChange("page", state);
        connect(null);
        // Simulates the adapter broadcast. Listeners hear false at once, and no reconnect is tried
        // while Bluetooth is off.
        bluetoothBroadcast(BluetoothAdapter.STATE_OFF);
        assertEquals(Arrays.asList(true, false), state.values);
        assertFalse(KDManager.getConnectStatus());
        idle(3000);
        assertEquals(1, device.received().size());

        // Turning Bluetooth back on reconnects, so the 0100 handshake is written a second time.
        bluetoothBroadcast(BluetoothAdapter.STATE_ON);
        idle(3000);
        assertEquals(Arrays.asList(true, false, true), state.values);
        assertEquals(List.of("0100", "0100"), device.received());
    }

    /** A drop while in the background waits; coming back to the foreground reconnects. */
    @Test
    public void foregroundAfterDropReconnects() {
        Callback state = new Callback();
        module.contentStateChange("page", state);
        connect(null);
        // The app goes to the background before the drop.
        page.pause().stop();
        assertTrue(KDUniManagersUtil.backgroundType);
        device.dropLink();
        idle(3000);
        assertEquals(Arrays.asList(true, false), state.values);
        // Because the drop happened in the background, background is set and no reconnect follows
        // within 3 s.
        assertTrue(KDUniManagersUtil.background);

        // Returning to the foreground triggers the reconnect.
        page.start();
        idle(3000);
        assertEquals(Arrays.asList(true, false, true), state.values);
        assertTrue(KDManager.getConnectStatus());
    }
}
