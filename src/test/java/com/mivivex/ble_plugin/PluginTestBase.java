/*
 * Base class for the plugin tests. Before each test, startApp first resets the plugin's static
 * state, then grants permissions, turns on Bluetooth and GPS, starts the entry activity and binds
 * a new module to it. connect() then scans for the device, connects and checks that the module
 * reports a connection. The other helpers move the main looper forward, send Bluetooth state
 * broadcasts, build argument maps and record the values JS callbacks receive.
 */
package com.mivivex.ble_plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.mivivex.ble_plugin.ble.KDBTFuncManager;
import com.mivivex.ble_plugin.network.constants.BleKeyConstants;
import com.mivivex.ble_plugin.utils.KDUniManagersUtil;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.carkey.CarKeyDevice;

/**
 * Starts the app's entry activity and binds KDUniManager to it as the uni-app runtime does, with
 * permissions granted, Bluetooth and location on, and a car-key device stand-in in range.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {

    protected static final String PREFIX = "KD";
    /**
     * The device's advertised name ends in the last four characters of this id.
     */
    protected static final String MACHINE_ID = "123456789ABCDEF";
    /**
     * Passed to contentWithMachineId when a test connects with a null secret.
     */
    protected static final String SECRET = "00112233445566778899AABBCCDDEEFF";
    /**
     * Includes the storage permissions, which some tests deny again to force a permission request.
     */
    protected static final String[] ALL_PERMISSIONS = {
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected Application app;
    protected ActivityController<PandoraEntryActivity> page;
    protected Activity activity;
    protected KDUniManager module;
    /**
     * Stays null until connect() is called.
     */
    protected CarKeyDevice device;

    @Before
    public void startApp() throws Exception {
        // Must run before anything touches the plugin, so no state carries over from an earlier
        // test in the same sandbox.
        resetPluginStatics();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ALL_PERMISSIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // setup() takes the activity through create, start and resume, so it is in the foreground
        // when the module is bound.
        page = Robolectric.buildActivity(PandoraEntryActivity.class).setup();
        activity = page.get();
        module = new KDUniManager();
        // The runtime's instance is set directly, so the module can reach the activity through it.
        module.mWXSDKInstance = new UniSDKInstance(activity);
    }

    /** Connects to a device stand-in (plain mode for a null secret) and returns it. */
    protected CarKeyDevice connect(String secret) {
        device = new CarKeyDevice(PREFIX, MACHINE_ID, secret);
        // The advertisement must be in place before init starts the scan.
        device.advertise();
        Callback init = new Callback();
        module.initWithPrefix(PREFIX, init, init);
        Callback connected = new Callback();
        // With a null secret, the module is still given SECRET; the device decides whether the
        // handshake is plain or encrypted.
        module.contentWithMachineId(MACHINE_ID, secret == null ? SECRET : secret, connected, connected);
        // Three seconds of main-looper time cover the scan, the connection and the handshake
        // replies, which are all posted to that looper.
        idle(3000);
        org.junit.Assert.assertEquals(1, connected.values.size());
        org.junit.Assert.assertTrue(KDManager.getConnectStatus());
        return device;
    }

    /**
     * idleFor advances the looper clock by this amount and runs every task that falls due,
     * including delayed ones.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void bluetoothBroadcast(int state) {
        // The adapter state is changed before the broadcast, so a receiver that reads isEnabled
        // sees the new state.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(state == BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        idle(10);
    }

    /**
     * Expects alternating String keys and values; an odd count throws
     * ArrayIndexOutOfBoundsException, a key that is not a String throws ClassCastException, and a
     * repeated key keeps its last value.
     */
    protected static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** A JS callback that keeps what it receives, and whether it was kept alive. */
    public static class Callback implements UniJSCallback {
        /**
         * The two lists grow together, so the same index gives a value and how it was delivered.
         */
        public final List<Object> values = new ArrayList<>();
        public final List<Boolean> keptAlive = new ArrayList<>();

        @Override
        public synchronized void invoke(Object data) {
            values.add(data);
            keptAlive.add(false);
        }

        @Override
        public synchronized void invokeAndKeepAlive(Object data) {
            values.add(data);
            keptAlive.add(true);
        }

        @SuppressWarnings("unchecked")
        public synchronized Map<String, Object> last() {
            // Throws on an empty list, and a ClassCastException when the last value is not a map.
            return (Map<String, Object>) values.get(values.size() - 1);
        }

        public synchronized Object code() {
            return last().get("code");
        }
    }

    /**
     * The plugin keeps its state in statics, which outlive one test in Robolectric's sandbox: they
     * go back to their first values here, as in a new process.
     */
    private static void resetPluginStatics() throws Exception {
        set(KDBTFuncManager.class, "instance", null);
        set(KDBTFuncManager.class, "mchId", null);
        set(KDBTFuncManager.class, "bleSecret", null);
        set(KDBTFuncManager.class, "connectBoo", true);
        set(KDBTFuncManager.class, "bluetoothDeviceNew", null);
        set(KDBTFuncManager.class, "bluetoothDeviceAgain", null);
        // These KDManager statics are all set back to null.
        for (String name : new String[]{"url", "contentCallBack", "machineId", "secret", "activity", "progress", "firmwareCallBack", "bluetoothReceiver"}) {
            set(KDManager.class, name, null);
        }
        set(KDUniManagersUtil.class, "logCallBacks", null);
        set(KDUniManagersUtil.class, "prefix", null);
        set(KDUniManagersUtil.class, "contentWithMachineId", null);
        // These public flags are assigned directly; the other fields are reached through
        // reflection.
        KDUniManagersUtil.connect = false;
        KDUniManagersUtil.background = false;
        KDUniManagersUtil.backgroundType = false;
        KDUniManagersUtil.bleType = false;
        ((List<?>) get(KDUniManagersUtil.class, "list")).clear();
        BleKeyConstants.FROM_TYPE = 1;
        BleKeyConstants.BASE_URLS = "https://api.service.example";
        BleKeyConstants.ADD_USER_LOG = null;
        BleKeyConstants.BLE_TOKEN = "";
        BleKeyConstants.BLE_MD5_KEY = "";
        BleKeyConstants.BLE_MACHINE_ID = "";
        BleKeyConstants.BLE_USER_ID = "";
    }

    /**
     * Works only on static fields declared by the given class itself, since the target object is
     * null and getDeclaredField skips inherited ones; setAccessible makes private fields
     * reachable.
     */
    protected static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Reads a static field the same way set() writes one.
     */
    protected static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
