/*
 * Tests startup under Robolectric. It covers the launch chain from PandoraEntry to
 * PandoraEntryActivity, the config fetch saved in the KDAPPCONFIG preferences, and the icon dialog
 * with its effect on the enabled state of three components. It also covers the WeChat activities
 * and the dialog layouts. A new process is simulated by clearing ConfigUtils' static launchFirst
 * and config fields through reflection. The config server answers on its own thread, so helpers
 * poll with real sleeps and drain the main looper between checks.
 */
package com.mivivex.AudiSQ;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.mivivex.AudiSQ.main.ConfigBean;
import com.mivivex.AudiSQ.main.ConfigUtils;
import com.mivivex.AudiSQ.main.IconDialog;
import com.mivivex.AudiSQ.main.KActivityManager;
import com.mivivex.AudiSQ.main.KApplication;
import com.mivivex.AudiSQ.wxapi.WXEntryActivity;
import com.mivivex.AudiSQ.wxapi.WXPayEntryActivity;
import com.mivivex.ble_plugin.app.SdkMyApp;

import io.dcloud.PandoraEntry;
import io.dcloud.PandoraEntryActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private static final long HOUR = 3_600_000L;
    private static final String DEFAULT = "com.mivivex.AudiSQ.activity.Default";
    private static final String ICON1 = "com.mivivex.AudiSQ.activity.Icon1";
    private static final String LAUNCHER = "io.dcloud.PandoraEntry";

    private Application app;
    private ConfigServer server;
    /**
     * Wall-clock time of the latest launch. answered() compares it with the saved config's time,
     * so an answer saved for an earlier launch does not count.
     */
    private long launchedAt;
    /** Strong references to launched activities, as the system keeps them; KActivityManager holds them weakly. */
    private final List<Activity> running = new ArrayList<>();

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Makes the first launch in each test act as a process's first launch.
        resetConfigStatics();
    }

    @After
    public void stopServer() {
        // Restores the type that dialogLayoutOfEachTypeHasItsViews changes.
        // configRequestedOncePerProcessAndSaved expects "saudiAlone" to reach the server.
        ConfigBean.type = "saudiAlone";
        if (server != null) {
            server.close();
        }
    }

    /** The launcher opens the entry activity; KApplication registered the plugin and tracks the activity. */
    @Test
    public void startFromLauncherOpensEntryActivity() throws Exception {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LAUNCHER, main.getComponent().getClassName());
        Activity entry = launch();
        assertTrue(app instanceof KApplication);
        assertSame(app, KApplication.getInstance());
        assertSame(app, SdkMyApp.getInstance());
        assertSame(entry, KActivityManager.getInstance().getCurrentActivity());
    }

    /** The config is fetched once per process and saved in KDAPPCONFIG/configJson. */
    @Test
    public void configRequestedOncePerProcessAndSaved() throws Exception {
        long end = now() + HOUR;
        startServer(1, now() - HOUR, end);
        launch();
        await(this::answered);
        // The app type is sent with the request.
        assertEquals("saudiAlone", server.lastAppType());
        ConfigBean saved = stored();
        assertEquals(1, saved.getData().getIconIndex());
        assertEquals(String.valueOf(end), saved.getData().getIconEndTime());
        // A second launch without resetting the statics counts as the same process. The 500 ms
        // sleep gives a stray request time to reach the server before the count is checked.
        launch();
        Thread.sleep(500);
        idle();
        assertEquals(1, server.requestCount());
    }

    /** Inside the window OK switches to Icon1 and saves index 1; the next process shows no dialog. */
    @Test
    public void okSwitchesToIcon1AndNextLaunchShowsNoDialog() throws Exception {
        startServer(1, now() - HOUR, now() + HOUR);
        launch();
        await(() -> shownDialog() != null);
        assertTrue(shownDialog() instanceof IconDialog);
        click(R.id.dialog_ok);
        assertNull(shownDialog());
        assertStates(COMPONENT_ENABLED_STATE_ENABLED, COMPONENT_ENABLED_STATE_DISABLED, COMPONENT_ENABLED_STATE_DISABLED);
        assertEquals(1, stored().getCurrentIndex());

        // A new process with index 1 already saved and the window still open fetches again (count
        // 2) but shows no dialog.
        resetConfigStatics();
        launch();
        awaitNoDialog();
        assertEquals(2, server.requestCount());
        assertEquals(1, stored().getCurrentIndex());
    }

    /** Once the window has ended, the cached index 1 is carried over and OK brings the default icon back. */
    @Test
    public void endedWindowBringsDefaultIconBack() throws Exception {
        // Pre-saves a state in which Icon1 was chosen earlier. The window ended an hour ago.
        prefs().edit().putString("configJson", "{\"currentIndex\":1}").commit();
        startServer(1, now() - 2 * HOUR, now() - HOUR);
        launch();
        await(() -> shownDialog() != null);
        click(R.id.dialog_ok);
        assertStates(COMPONENT_ENABLED_STATE_DISABLED, COMPONENT_ENABLED_STATE_ENABLED, COMPONENT_ENABLED_STATE_DISABLED);
        assertEquals(0, stored().getCurrentIndex());
    }

    /** Cancel only closes the dialog. */
    @Test
    public void cancelChangesNothing() throws Exception {
        startServer(1, now() - HOUR, now() + HOUR);
        launch();
        await(() -> shownDialog() != null);
        // Reads the launcher's state before the click, since Cancel must leave it as it was.
        int launcher = state(LAUNCHER);
        click(R.id.dialog_cancel);
        assertNull(shownDialog());
        assertStates(COMPONENT_ENABLED_STATE_DEFAULT, COMPONENT_ENABLED_STATE_DEFAULT, launcher);
        assertEquals(0, stored().getCurrentIndex());
    }

    /** The WeChat callback activities are exported and open. */
    @Test
    public void weChatCallbackActivitiesOpen() throws Exception {
        for (Class<? extends Activity> type : List.of(WXEntryActivity.class, WXPayEntryActivity.class)) {
            assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0).exported);
            Activity activity = Robolectric.buildActivity(type).setup().get();
            running.add(activity);
            assertFalse(activity.isFinishing());
            assertSame(activity, KActivityManager.getInstance().getCurrentActivity());
        }
    }

    /** The icon window is exclusive at both ends and needs an end time (main code instrumented: its clock is Robolectric's). */
    @Test
    @Config(instrumentedPackages = "com.mivivex.AudiSQ.main")
    public void iconWindowIsExclusiveAndNeedsAnEnd() throws Exception {
        // ConfigUtils runs instrumented, so it reads this same clock. Only begin = now - 1 with
        // end = now + 1 lies inside; a bound equal to now, or a missing end, gives false.
        long now = SystemClock.uptimeMillis();
        assertTrue(between(now - 1, now + 1));
        assertFalse(between(now, now + 1));
        assertFalse(between(now - 1, now));
        assertFalse(between(now - 1, null));
    }

    /** Every app type's dialog layout has the title, message, OK and Cancel views. */
    @Test
    public void dialogLayoutOfEachTypeHasItsViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds the dialog for a named type and for an arbitrary type, and checks the four views
        // in each.
        for (String type : new String[]{"toyotaAlone", "someOtherApp"}) {
            ConfigBean.type = type;
            View view = new IconDialog(activity, activity, () -> { }).getContentView();
            for (int id : new int[]{R.id.dialog_title, R.id.dialog_message, R.id.dialog_ok, R.id.dialog_cancel}) {
                assertNotNull(type, view.findViewById(id));
            }
        }
    }

    private boolean between(long begin, Long end) throws Exception {
        set("config", new Gson().fromJson("{\"data\":{\"iconBeginTime\":\"" + begin + "\",\"iconEndTime\":\""
                + (end == null ? "" : end) + "\"}}", ConfigBean.class));
        return ConfigUtils.isBetweenDate();
    }

    private void startServer(int iconIndex, long begin, long end) throws Exception {
        server = new ConfigServer(iconIndex, String.valueOf(begin), String.valueOf(end));
        server.start();
    }

    /** Starts the app from its launcher activity, then the entry activity that the launcher opened. */
    private Activity launch() throws Exception {
        // Moves the clock past the previous launch's millisecond, so launchedAt is later than any
        // time saved earlier.
        Thread.sleep(2);
        launchedAt = now();
        running.add(Robolectric.buildActivity(PandoraEntry.class).setup().get());
        // Takes the intent the launcher started, which must name PandoraEntryActivity. That intent
        // is then used to build the entry activity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PandoraEntryActivity.class.getName(), next.getComponent().getClassName());
        Activity entry = Robolectric.buildActivity(PandoraEntryActivity.class, next).setup().get();
        running.add(entry);
        idle();
        return entry;
    }

    /** The config the server answered after the last launch is saved. */
    private boolean answered() {
        ConfigBean config = stored();
        // Nothing is saved until the first answer, in which case stored() is null.
        return config != null && config.getTime() != null && Long.parseLong(config.getTime()) >= launchedAt;
    }

    private void awaitNoDialog() throws Exception {
        await(this::answered);
        // Gives a late dialog 200 ms and one more drain to appear before asserting that none is
        // showing.
        Thread.sleep(200);
        idle();
        assertNull(shownDialog());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times at 20 ms each, about ten seconds. The final idle and assert then
        // fail the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        assertTrue(done.getAsBoolean());
    }

    private PopupWindow shownDialog() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Only the most recent popup counts, and only while it is showing.
        return popup != null && popup.isShowing() ? popup : null;
    }

    private void click(int id) {
        // performClick is true only when a click listener ran.
        assertTrue(shownDialog().getContentView().findViewById(id).performClick());
        idle();
    }

    private void assertStates(int icon1, int defaultIcon, int launcher) {
        assertEquals(icon1, state(ICON1));
        assertEquals(defaultIcon, state(DEFAULT));
        assertEquals(launcher, state(LAUNCHER));
    }

    private int state(String name) {
        // Stays COMPONENT_ENABLED_STATE_DEFAULT until something sets it.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app.getPackageName(), name));
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("KDAPPCONFIG", Context.MODE_PRIVATE);
    }

    private ConfigBean stored() {
        // Gson returns null for the empty default, so this is null before anything is saved.
        return new Gson().fromJson(prefs().getString("configJson", ""), ConfigBean.class);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void resetConfigStatics() throws Exception {
        set("launchFirst", true);
        set("config", null);
    }

    private static void set(String name, Object value) throws Exception {
        Field field = ConfigUtils.class.getDeclaredField(name);
        field.setAccessible(true);
        // The fields are static, so the receiver is null; setAccessible lets private fields be
        // written.
        field.set(null, value);
    }
}
