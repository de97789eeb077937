/*
 * Tests the plugin's network side: command logging over HTTP, firmware download behind the storage
 * permission, and how HTTP results are mapped to callbacks. Each test runs on the app and module
 * that the base class sets up before it. A test may start a log server or a local file server, and
 * closeServers shuts down whichever ones were started. Replies and callbacks arrive on the main
 * looper or on background threads, so the tests move time forward with idle() and poll with
 * waitFor() before asserting.
 */
package com.mivivex.ble_plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.mivivex.ble_plugin.network.BleKeyHttpResultUtils;
import com.mivivex.ble_plugin.network.netcallback.BleKeyHttpRequestCallBack;
import com.mivivex.ble_plugin.network.netcallback.BleKeyHttpResult;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import stubs.server.LogServer;

public class NetworkTest extends PluginTestBase {

    /**
     * The order matters, because the request the module makes is compared element by element with
     * this array.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Filled from a fixed seed in the static block, so the served bytes are the same on every run
     * and can be compared byte for byte with the downloaded file.
     */
    private static final byte[] FIRMWARE = new byte[20000];

    static {
        new Random(7).nextBytes(FIRMWARE);
    }

    /**
     * Each server field stays null unless the test started that server, which is why closeServers
     * checks for null.
     */
    private LogServer logServer;
    private HttpServer fileServer;

    /**
     * Runs after each test, including a failing one, so a server never outlives its test; stop(0)
     * does not wait for open exchanges to finish.
     */
    @After
    public void closeServers() {
        if (logServer != null) {
            logServer.close();
        }
        if (fileServer != null) {
            fileServer.stop(0);
        }
    }

    /** With environment and token set, a command's write and reply are posted and logged as success. */
    @Test
    public void actionLogPostsCommandWriteAndReply() throws Exception {
        // The log server runs before anything is sent, so every post the module makes is captured.
        startLogServer();
        connect(null);
        // The test's own description says a post needs both the environment and the token; this
        // test sets both before sending any command.
        module.configEnvironment(0);
        module.configToken("token-1");
        lock();
        Callback bindState = new Callback();
        // The map carries the raw command bytes, the command type and a name; one Callback serves
        // as both success and failure, so any reply is counted.
        module.sendCMD(map("btCmd", "0300", "cmdType", 0x03, "netCmd", "CMD"), bindState, bindState);
        idle(500);
        // Two commands are sent (lock and 0300), and each gives a post for the write and one for
        // the reply, so four are expected within 10 s.
        List<LogServer.Post> posts = logServer.awaitPosts(4, 10000);
        assertEquals(4, posts.size());
        List<String> entries = new ArrayList<>();
        for (LogServer.Post post : posts) {
            assertEquals(MACHINE_ID, post.mchId);
            assertEquals("token-1", post.authorization);
            JSONObject content = new JSONObject(post.content);
            assertEquals("android", content.getString("sysType"));
            assertTrue(content.getString("timestamp").matches("\\d+"));
            entries.add(content.getString("type") + " " + content.getString("cmd") + " " + content.optString("data"));
        }
        // Posts arrive in any order from the HTTP client, so they are sorted as strings. For
        // example "4 0300 " sorts before "4 610101 ", and the type-4 (write) entries, which have
        // empty data, come before the type-5 (reply) entries.
        entries.sort(null);
        // a reply's bytes are logged two hex digits each, a leading 0x03 too
        assertEquals(List.of("4 0300 ", "4 610101 ", "5 0300 030100", "5 610101 610101"), entries);
        // The success log comes from the HTTP callback after the post, so the count is polled
        // rather than read once.
        assertTrue(waitFor(() -> logs("------------logSuccess") == 4));
    }

    /** No token posts nothing; a failing server ends in the onError path. */
    @Test
    public void actionLogNeedsTokenAndLogsServerError() throws Exception {
        startLogServer();
        connect(null);
        module.configEnvironment(0);
        lock();
        // With no token set, nothing may reach the server; the test waits a full second to show
        // that no post arrives.
        assertTrue(logServer.awaitPosts(1, 1000).isEmpty());
        module.configToken("token-1");
        // From here on, the log server answers every post with status 500, so each post should end
        // in the error path.
        logServer.failWith(500);
        lock();
        // Only the second lock runs with a token, and it gives two posts: the write and the reply.
        assertEquals(2, logServer.awaitPosts(2, 10000).size());
        assertTrue(waitFor(() -> logs("------------logError") == 2));
        assertEquals(0, logs("------------logSuccess"));
    }

    /** Missing storage permission is asked for (code 2); after the grant the file downloads with progress to 100. */
    @Test
    public void firmwareUpgradeAsksPermissionThenDownloads() throws Exception {
        String url = serveFirmware();
        // The permissions are denied on the application shadow, so firmwareUpgrade must ask for
        // them instead of downloading.
        shadowOf(app).denyPermissions(STORAGE);
        Callback init = new Callback();
        module.initWithPrefix(PREFIX, init, init);
        Callback progress = new Callback();
        Callback success = new Callback();
        Callback failure = new Callback();
        module.firmwareUpgrade(url + "/gujian.hex", progress, success, failure);
        // The request is made through the bound activity, so its shadow records it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Code 2 must match the code that is passed back to onRequestPermissionsResult below.
        assertEquals(2, request.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        assertTrue(progress.values.isEmpty() && success.values.isEmpty());
        // The grant is set on the shadow before the result is delivered, so a permission check
        // made while handling the result also sees it as granted.
        shadowOf(app).grantPermissions(STORAGE);
        // The result is passed to the module directly, because nothing else here routes the
        // activity's permission result to it.
        module.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(waitFor(() -> success.values.size() == 1));
        assertTrue(failure.values.isEmpty());
        // A sorted copy equal to the original proves the progress values never go down.
        List<Object> sorted = new ArrayList<>(progress.values);
        sorted.sort(null);
        assertEquals(sorted, progress.values);
        assertTrue(progress.values.size() > 1 && progress.values.get(progress.values.size() - 1).equals(100));
        // Every progress value must use invokeAndKeepAlive, so the JS callback stays usable for
        // the next progress update.
        assertTrue(progress.keptAlive.stream().allMatch(alive -> alive));
        // The file is saved as gujian.hex in the activity's files directory, with exactly the
        // served bytes.
        assertArrayEquals(FIRMWARE, Files.readAllBytes(activity.getFilesDir().toPath().resolve("gujian.hex")));
    }

    /** A denied grant fails with 1010; a missing file fails with 1011. */
    @Test
    public void firmwareUpgradeFailsOnDenialAndMissingFile() throws Exception {
        String url = serveFirmware();
        module.initWithPrefix(PREFIX, new Callback(), new Callback());
        shadowOf(app).denyPermissions(STORAGE);
        // One Callback is passed as both success and failure, so the single denial result is
        // counted whichever path delivers it.
        Callback denied = new Callback();
        module.firmwareUpgrade(url + "/gujian.hex", new Callback(), denied, denied);
        module.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, denied.values.size());
        assertEquals(1010, denied.code());
        shadowOf(app).grantPermissions(STORAGE);
        Callback success = new Callback();
        Callback failure = new Callback();
        // The server answers any path other than /gujian.hex with 404, so this download has to
        // fail.
        module.firmwareUpgrade(url + "/missing.hex", new Callback(), success, failure);
        assertTrue(waitFor(() -> failure.values.size() == 1));
        assertEquals(1011, failure.code());
        assertTrue(success.values.isEmpty());
    }

    /** getHttpResult: success through code 200, status 200 or retcode 0. */
    @Test
    public void httpResultSucceedsThroughCodeStatusOrRetcode() {
        // Each body carries one of the three success keys with its success value; outcome checks
        // that exactly one callback fired and that it was onResponse, with the raw body as its
        // message.
        for (String json : new String[]{"{\"code\":\"200\"}", "{\"status\":\"200\"}", "{\"retcode\":\"0\"}"}) {
            assertEquals("response " + json, outcome(result(json, null)));
        }
    }

    /** getHttpResult: a business failure gives onFailed, with or without its message; no known key, a body that is no JSON, an error text, a failed status or no result give onError. */
    @Test
    public void httpResultFailuresAndErrors() {
        // A known key with a non-success value is a business failure: the code is passed on, and
        // the message is passed on when a msg key exists, otherwise it is empty (next line).
        assertEquals("failed 500 bad", outcome(result("{\"code\":\"500\",\"msg\":\"bad\"}", null)));
        assertEquals("failed 500 ", outcome(result("{\"code\":\"500\"}", null)));
        assertEquals("failed 404 ", outcome(result("{\"status\":\"404\"}", null)));
        // A body that is not JSON, a body with none of the known keys, an error text with no data,
        // a result marked as not succeeded (even with code 200) and a null result all end in
        // onError.
        assertEquals("error", outcome(result("<html>busy</html>", null)));
        assertEquals("error", outcome(result("{\"other\":\"200\"}", null)));
        assertEquals("error", outcome(result(null, "errorCode:500")));
        BleKeyHttpResult<String> notOk = result("{\"code\":\"200\"}", null);
        notOk.isBizSucceed(false);
        assertEquals("error", outcome(notOk));
        assertEquals("error", outcome(null));
    }

    /**
     * Sends the lock command 61 01 01 with cmdType 0x61, idles so the reply is delivered, and
     * asserts exactly one callback.
     */
    private void lock() {
        Callback lock = new Callback();
        module.sendCMD(map("btCmd", "610101", "cmdType", 0x61, "netCmd", "CMD_LOCK"), lock, lock);
        idle(500);
        assertEquals(1, lock.values.size());
    }

    private void startLogServer() throws Exception {
        logServer = new LogServer();
        logServer.start();
    }

    private String serveFirmware() throws Exception {
        // Port 0 lets the system pick a free port, and the URL returned below is built from the
        // port it picked.
        fileServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        fileServer.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/gujian.hex");
            // A length of -1 sends a 404 with no body; for the file, the exact length is announced
            // before writing.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? FIRMWARE.length : -1);
            // Closing the response stream ends the exchange, including the 404 case where nothing
            // is written.
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(FIRMWARE);
                }
            }
        });
        fileServer.start();
        return "http://localhost:" + fileServer.getAddress().getPort();
    }

    /**
     * Builds a result the way a finished request would leave it: a body in data, an error text in
     * errorMsg, or both.
     */
    private static BleKeyHttpResult<String> result(String data, String errorMsg) {
        BleKeyHttpResult<String> result = new BleKeyHttpResult<>();
        result.setData(data);
        result.setErrorMsg(errorMsg);
        return result;
    }

    /**
     * Records which callback getHttpResult chose and returns it as a short label, for example
     * "failed 500 bad". More than one callback, or none, fails the test, and the list is shown in
     * the assertion message.
     */
    private static String outcome(BleKeyHttpResult<String> result) {
        List<String> calls = new ArrayList<>();
        BleKeyHttpResultUtils.getHttpResult(new BleKeyHttpRequestCallBack() {
            @Override
            public Boolean onResponse(String message, Map<String, Object> data) {
                return calls.add("response " + message);
            }

            @Override
            public Boolean onFailed(String code, String message, String data) {
                return calls.add("failed " + code + " " + message);
            }

            @Override
            public Boolean onError(String msg) {
                return calls.add("error");
            }
        }, result);
        assertEquals(calls.toString(), 1, calls.size());
        return calls.get(0);
    }

    /**
     * ShadowLog keeps every log line of the current test, so this counts all lines with exactly
     * this tag so far.
     */
    private static long logs(String tag) {
        return ShadowLog.getLogs().stream().filter(item -> tag.equals(item.tag)).count();
    }

    /** Waits up to 10 s, idling the main looper, until the condition holds. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The sleep lets background threads run, and idle() runs what they post to the main
        // looper. The condition is checked once more after the loop, so a condition that becomes
        // true right at the deadline still passes.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            idle(10);
        }
        return condition.getAsBoolean();
    }
}
