/*
 * Runs one scripted session under Robolectric. It reads six arguments and starts a config server
 * whose icon window spans one minute either side of now. It switches on the shadow Bluetooth
 * adapter and GPS provider, then has a device advertise. It launches PandoraEntry and follows the
 * intent that activity starts to reach the page. The module is then driven by reflection, and each
 * outcome goes to a Printer. The main looper is paused, so posted and delayed work runs only
 * inside idle. The connect-success Printer's call count decides whether sendCMD is sent.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import io.dcloud.PandoraEntry;
import io.dcloud.application.DCloudApplication;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.carkey.CarKeyDevice;
import stubs.server.ConfigServer;

/**
 * The start example: launches the app from its manifest under Robolectric and does the uni-app
 * runtime's part for one page: it creates the registered module KDUniManager bound to the entry
 * activity and calls initWithPrefix, contentWithMachineId and, once connected, sendCMD, printing
 * what each JS callback receives. The config server and the car-key device are the stand-ins.
 * Arguments (-Dexample.args): prefix machineId secret btCmd cmdType netCmd.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // An unset property becomes "", which splits into one empty element. Any count below six
        // therefore falls back to the defaults as a whole.
        String[] args = System.getProperty("example.args", "").trim().split("\\s+");
        if (args.length < 6) {
            args = "KD 123456789ABCDEF 00112233445566778899AABBCCDDEEFF 610100 0x61 CMD_UNLOCK".split(" ");
        }
        String prefix = args[0], machineId = args[1], secret = args[2];
        long now = System.currentTimeMillis();
        // The first argument is the icon index and the other two are the window bounds as decimal
        // text. Try-with-resources closes the server even when a step throws.
        try (ConfigServer config = new ConfigServer(0, String.valueOf(now - 60000), String.valueOf(now + 60000))) {
            config.start();
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            CarKeyDevice device = new CarKeyDevice(prefix, machineId, secret);
            device.advertise();

            // setup() drives create, start and resume. The launcher's next started intent names
            // the page, which is loaded by class name and built with that same intent so its
            // extras reach it.
            Activity launcher = Robolectric.buildActivity(PandoraEntry.class).setup().get();
            Intent next = shadowOf(launcher).getNextStartedActivity();
            Activity page = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("launcher opened: " + page.getClass().getName());

            // The module's class name comes from DCloudApplication's registry under
            // "KDUniManager". It is instantiated through its no-argument constructor.
            UniModule module = (UniModule) Class.forName(DCloudApplication.getModuleClass("KDUniManager")).getDeclaredConstructor().newInstance();
            module.mWXSDKInstance = new UniSDKInstance(page);
            call(module, "initWithPrefix", prefix, printer("initWithPrefix success"), printer("initWithPrefix failure"));
            Printer connected = printer("contentWithMachineId success");
            call(module, "contentWithMachineId", machineId, secret, connected, printer("contentWithMachineId failure"));
            // If the module requested permissions, the grant is simulated both in the shadow
            // application and in the module's result handler. A fresh int array is all zeros, and
            // 0 is PackageManager.PERMISSION_GRANTED.
            ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
            if (request != null) {
                System.out.println("permissions asked, request code " + request.requestCode + ": the user allows them");
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            // Advances the paused looper by three seconds, so the connection's delayed work can
            // run.
            idle(3000);
            if (connected.calls > 0) {
                Map<String, Object> command = new HashMap<>();
                command.put("btCmd", args[3]);
                // Integer.decode accepts hex or decimal, so "0x61" becomes 97.
                command.put("cmdType", Integer.decode(args[4]));
                command.put("netCmd", args[5]);
                call(module, "sendCMD", command, printer("sendCMD success"), printer("sendCMD failure"));
                idle(6000);
            }
            System.out.println("device received: " + device.received());
        }
    }

    /**
     * Picks the first public method, inherited ones included, that matches by name and argument
     * count. Parameter types are not compared. An exception thrown inside the method arrives
     * wrapped in InvocationTargetException.
     */
    private static void call(Object module, String name, Object... args) throws Exception {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.invoke(module, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static void idle(long millis) {
        // Runs every main-looper task that falls due within the given span of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Printer printer(String label) {
        return new Printer(label);
    }

    /** Prints what the JS side would receive. */
    private static class Printer implements UniJSCallback {
        private final String label;
        /**
         * Counts invocations so the caller can tell whether this outcome was reached.
         */
        private int calls;

        Printer(String label) {
            this.label = label;
        }

        @Override
        public void invoke(Object data) {
            calls++;
            System.out.println(">> " + label + ": " + data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Keep-alive deliveries go through invoke, so they are printed and counted too.
            invoke(data);
        }
    }
}
