/*
 * Drives the plugin's command path end to end against a simulated car key. Each test connects,
 * queues commands through the module's sendCMD or the SDK's KDBTFuncManager and KDManager entry
 * points, and lets the main looper run for a set time. It then checks what the device received,
 * what each callback got and in what order. Reply pairs one command's success and failure
 * callbacks and writes the command into the shared order list whenever either fires, so answer
 * order can be compared across commands. Sdk gathers everything the SDK-side callbacks receive
 * into one list, and Parser feeds raw reply frames straight to KDManager.cmdResult to check field
 * decoding without a link.
 */
package com.mivivex.ble_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivivex.ble_plugin.bean.KDBTDeviceInfo;
import com.mivivex.ble_plugin.ble.KDBTFuncManager;
import com.mivivex.ble_plugin.callback.IBleCallback;
import com.mivivex.ble_plugin.callback.IEngineCallback;
import com.mivivex.ble_plugin.callback.IKDBleCallBack;
import com.mivivex.ble_plugin.common.BleExceptionCode;
import com.mivivex.ble_plugin.common.cmd.KDCmdStartTime;
import com.mivivex.ble_plugin.common.cmd.KDCmdWindow;
import com.mivivex.ble_plugin.common.cmd.KDCmdWuGan;
import com.mivivex.ble_plugin.config.KDCmd;
import com.mivivex.ble_plugin.exception.BleException;
import com.mivivex.ble_plugin.network.constants.BleKeyConstants;
import com.mivivex.ble_plugin.utils.cmdencrypt.SdkCmdConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import stubs.carkey.CarKeyDevice;

public class CommandTest extends PluginTestBase {

    /**
     * Commands in the order their answers arrived. Every Reply in a test adds to this one list,
     * whichever of its two callbacks fires.
     */
    private final List<String> order = new ArrayList<>();

    /** sendCMD's two JS callbacks for one command; both note the command in the answer order. */
    private class Reply {
        final String cmd;
        final Callback ok = new Noted();
        final Callback failed = new Noted();

        Reply(String cmd) {
            this.cmd = cmd;
        }

        /**
         * Passes only when the command succeeded exactly once and never failed. The command string
         * labels each assertion, so a mismatch names the command.
         */
        Map<String, Object> ok() {
            assertEquals(cmd, List.of(), failed.values);
            assertEquals(cmd, 1, ok.values.size());
            return ok.last();
        }

        /**
         * The mirror of ok(): it asserts exactly one failure and no success, then returns the
         * failure's code.
         */
        Object code() {
            assertEquals(cmd, List.of(), ok.values);
            assertEquals(cmd, 1, failed.values.size());
            return failed.code();
        }

        /**
         * Adds the command to order after the base class has stored the data, so order only lists
         * answers that are already recorded.
         */
        private class Noted extends Callback {
            @Override
            public synchronized void invoke(Object data) {
                super.invoke(data);
                order.add(cmd);
            }
        }
    }

    /** Records what the SDK and native callbacks receive: reply hex, error codes, result maps. */
    private static class Sdk implements IBleCallback, IKDBleCallBack, IEngineCallback {
        /**
         * One list for every callback kind, in arrival order: reply hex (or the text null for a
         * null reply), exception codes, result maps, failure codes and engine states. A test can
         * therefore compare a whole mixed sequence with a single assertEquals.
         */
        final List<Object> values = new ArrayList<>();

        public void onSuccess(byte[] data) {
            values.add(data == null ? "null" : CarKeyDevice.hexOf(data));
        }

        public void onFailure(BleException exception) {
            values.add(exception.getCode());
        }

        public void onSuccess(Map<String, Object> map) {
            values.add(map);
        }

        public void onFailure(Map<String, Object> map) {
            // A failure map without a code key is recorded as the text failed, which is what the
            // 21 reply in shortRepliesFailOrReportZeros produces.
            values.add(map.getOrDefault("code", "failed"));
        }

        public void onGetEngine(int engine) {
            values.add(engine);
        }
    }

    /** Calls the reply parsers directly, with the command queue empty. */
    private static class Parser extends KDManager {
        /**
         * Hands the hex frame to cmdResult with false and an empty map. Since nothing is queued,
         * whatever reaches the Sdk comes from the parser alone.
         */
        static List<Object> parse(String hex) {
            Sdk sdk = new Sdk();
            cmdResult(false, new HashMap<>(), CarKeyDevice.hex(hex), sdk);
            return sdk.values;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> ok(String hex) {
            List<Object> values = parse(hex);
            assertEquals(1, values.size());
            return (Map<String, Object>) values.get(0);
        }
    }

    /**
     * netCmd defaults to CMD. Only the wugan tests pass CMD_SETWUGAN, which routes the command
     * through bind.
     */
    private Reply send(String btCmd, int cmdType) {
        return send(btCmd, cmdType, "CMD");
    }

    private Reply send(String btCmd, int cmdType, String netCmd) {
        Reply reply = new Reply(btCmd);
        module.sendCMD(map("btCmd", btCmd, "cmdType", cmdType, "netCmd", netCmd), reply.ok, reply.failed);
        return reply;
    }

    /**
     * The first received entry is the connection handshake (0100 in LinkTest). Dropping it leaves
     * only the commands.
     */
    private List<String> sentAfterHandshake() {
        List<String> received = device.received();
        return received.subList(1, received.size());
    }

    /** Queued commands are sent one at a time and each reply is read by its first byte. */
    @Test
    public void sendCmdAnswersEachCommandFromItsReply() {
        connect(null);
        // These device fields feed the 0x43 and 0x44 replies. 0x19C is 412, which comes back as
        // batteryVolta 412, and 8 and 20 come back as the unlock/open and lock/close signals.
        device.wgState = 2;
        device.openSignal = 8;
        device.closeSignal = 20;
        device.batteryVoltage = 0x19C;
        String[] cmds = {"610100", "6400", "660101", "680100", "2100", "4300", "4400"};
        int[] types = {0x61, 0x64, 0x66, 0x68, 0x21, 0x43, 0x44};
        List<Reply> replies = new ArrayList<>();
        for (int i = 0; i < cmds.length; i++) {
            replies.add(send(cmds[i], types[i]));
        }
        // All seven commands are queued before any runs. One second is enough for each to be
        // written only after the previous one's reply.
        idle(1000);
        // Sent order and answer order both match queue order, which shows that only one command is
        // in flight at a time.
        assertEquals(List.of(cmds), sentAfterHandshake());
        assertEquals(List.of(cmds), order);
        assertFalse(device.locked);
        assertTrue(device.trunkOpen);
        // The first four types (0x61, 0x64, 0x66, 0x68) answer with empty maps; only 0x21, 0x43
        // and 0x44 carry fields.
        for (int i = 0; i < 4; i++) {
            assertEquals(Map.of(), replies.get(i).ok());
        }
        assertEquals(Map.of("version", "V1.0"), replies.get(4).ok());
        assertEquals(Map.of("wgState", 2, "unlockSignal", 8, "lockSignal", 20, "closePepsStrength", 1,
                "lockUpWindowFlag", 1, "departureReminderFlag", 1, "shiftAndTurnOffFlag", 1,
                "exhibitionFlag", 0, "unlockingNotStartedFlag", 0), replies.get(5).ok());
        assertEquals(Map.of("batteryVolta", 412, "isDefence", 0, "engineFlag", 0, "isWugan", 2,
                "openSignalStrength", 8, "closeSignalStrength", 20, "isWash", 0), replies.get(6).ok());
    }

    /** Car state merges the 0x42 follow-up into a short reply or reads a full one; OBD reads whole and half frames. */
    @Test
    public void carStateAndObdReadEveryLayout() {
        connect(null);
        device.doorOpen = true;
        // With the default short state frame, the plugin writes a 4200 follow-up on its own and
        // merges both replies into one answer.
        Reply shortState = send("4100", 0x41);
        idle(500);
        // From here on the device answers 4100 with a full frame, so no follow-up is written for
        // the second state request.
        device.fullStateFrame = true;
        device.engineRunning = true;
        device.inGear = true;
        device.mileage = 23456;
        Reply fullState = send("4100", 0x41);
        Reply whole = send("4200", 0x42);
        Reply first = send("420101", 0x42);
        Reply second = send("420102", 0x42);
        idle(1000);
        // Only the first 4200 is the automatic follow-up. The second 4200 is the whole command,
        // followed by the two half reads 420101 and 420102.
        assertEquals(List.of("4100", "4200", "4100", "4200", "420101", "420102"), sentAfterHandshake());
        Map<String, Object> state = shortState.ok();
        // doorOpen sets the first of the seven door flags.
        assertEquals("1,0,0,0,0,0,0", state.get("carDoor"));
        assertEquals(1, state.get("isDefence"));
        assertEquals("1,2", state.get("heatSeat"));
        assertEquals(12345, state.get("currentMileage"));
        assertEquals("22.5,23.0", state.get("acTemperature"));
        assertEquals("P", state.get("gearFormat"));
        assertEquals(5, state.get("flameoutTime"));
        state = fullState.ok();
        assertEquals(1, state.get("engineFlag"));
        assertEquals(23456, state.get("currentMileage"));
        assertEquals(90.0, state.get("waterTemperature"));
        assertEquals("D", state.get("gearFormat"));
        assertEquals(126.0, state.get("batteryVolta"));
        assertEquals("2,1", state.get("seatVentilation"));
        Map<String, Object> obd = whole.ok();
        assertEquals(1, obd.get("carLocation"));
        assertEquals(23456, obd.get("currentMileage"));
        assertEquals("前进", obd.get("gearDesc"));
        assertEquals(5, obd.get("flameoutTime"));
        obd = first.ok();
        // The first half frame yields 7 fields and the second yields 12.
        assertEquals(7, obd.size());
        assertEquals(500, obd.get("enduranceMileage"));
        assertEquals(40, obd.get("realTimeOilLevel"));
        obd = second.ok();
        assertEquals(12, obd.size());
        assertEquals(25.0, obd.get("outsideTemperature"));
        assertEquals(75, obd.get("batteryCapacity"));
        assertEquals("D", obd.get("gearFormat"));
    }

    /** CMD_SETWUGAN opens through bind (040502 + user id, bond, retry after 1.5 s) and closes with 620100. */
    @Test
    public void wuganOpensThroughBindAndCloses() {
        connect(null);
        // The user id goes into the bind frame. 12345678 is 0x00BC614E, so bind writes 040502
        // followed by 00BC614E.
        module.configSDK(Map.of("userID", "12345678"));
        Reply unbound = send("0300", 0x03);
        idle(300);
        Reply open = send("620101", 0x62, "CMD_SETWUGAN");
        // After 1.7 s only bind has been written and open has no answer yet. 620101 goes out after
        // the bind and is answered within the next 0.3 s.
        idle(1700);
        assertEquals(List.of("0300", "04050200BC614E"), sentAfterHandshake());
        assertEquals("12345678", device.boundUserId);
        assertEquals(List.of(), open.ok.values);
        idle(300);
        assertEquals(Map.of(), open.ok());
        assertEquals(1, device.wgState);
        // Asks for the bind state again, now that the device holds the user id.
        Reply bound = send("0300", 0x03);
        idle(300);
        // Closing needs no bind: 620100 is written directly.
        Reply close = send("620100", 0x62, "CMD_SETWUGAN");
        idle(300);
        assertEquals(Map.of(), close.ok());
        assertEquals(0, device.wgState);
        assertEquals(Map.of("bindState", false), unbound.ok());
        assertEquals(Map.of("bindState", true), bound.ok());
        assertEquals(List.of("0300", "04050200BC614E", "620101", "0300", "620100"), sentAfterHandshake());
    }

    /** Engine start answers after the 0x0A/0x31 report; refusals map to 3103, 3224 and 3220–3223. */
    @Test
    public void engineAndRefusalsMapToResultCodes() {
        // Before any connection, a command fails at once with 3103.
        assertEquals(3103, send("610100", 0x61).code());
        connect(null);
        Reply start = send("6504010A0016", 0x65);
        // The start reply alone does not answer the command. There is nothing at 100 ms; success
        // arrives only after the device's later report, by 300 ms.
        idle(100);
        assertEquals(List.of(), start.ok.values);
        idle(200);
        assertEquals(Map.of(), start.ok());
        assertTrue(device.engineRunning);
        // The refusals below come from device state: starting a running engine, stopping while in
        // gear, starting with the hood open, stopping a stopped engine, and sending 610100 with a
        // door open.
        Reply again = send("6504010A0016", 0x65);
        idle(300);
        device.inGear = true;
        Reply inGear = send("65020000", 0x65);
        idle(300);
        device.inGear = false;
        Reply stop = send("65020000", 0x65);
        idle(300);
        device.hoodOpen = true;
        Reply hood = send("6504010A0016", 0x65);
        idle(300);
        // Queued without a wait, so stopped and door run together in the next idle. The door is
        // already open before either command is written.
        Reply stopped = send("65020000", 0x65);
        device.doorOpen = true;
        Reply door = send("610100", 0x61);
        idle(300);
        assertEquals(3220, again.code());
        assertEquals(3221, inGear.code());
        assertEquals(Map.of(), stop.ok());
        assertEquals(3222, hood.code());
        assertEquals(3223, stopped.code());
        assertEquals(3224, door.code());
        // The engine stayed off after the successful stop, and the refused 610100 left the car
        // locked.
        assertFalse(device.engineRunning);
        assertTrue(device.locked);
    }

    /** A drop fails every queued command with 3298. */
    @Test
    public void dropFailsEveryQueuedCommand() {
        connect(null);
        // The device stops answering, so both commands stay queued until the drop.
        device.setAnswering(false);
        Reply lock = send("610101", 0x61);
        Reply trunk = send("6400", 0x64);
        idle(100);
        device.dropLink();
        idle(100);
        // Both the written command and the one still waiting fail with 3298.
        assertEquals(3298, lock.code());
        assertEquals(3298, trunk.code());
    }

    /** With no reply every queued command fails with 3999 once the 5 s operate timeout passes. */
    @Test
    public void silenceTimesOutEveryQueuedCommand() {
        connect(null);
        device.setAnswering(false);
        Reply lock = send("610101", 0x61);
        Reply trunk = send("6400", 0x64);
        // At 4.9 s nothing has been answered; by 5.1 s both commands have failed.
        idle(4900);
        assertEquals(List.of(), order);
        idle(200);
        assertEquals(3999, lock.code());
        assertEquals(3999, trunk.code());
        // Only the head of the queue was ever written. The second command fails without being
        // sent.
        assertEquals(List.of("610101"), sentAfterHandshake());
    }

    /** A command queued behind a short car state waits for its 0x42 follow-up; both answer in order. */
    @Test
    public void commandQueuedBehindCarStateWaitsForItsFollowUp() {
        connect(null);
        Reply state = send("4100", 0x41);
        Reply lock = send("610100", 0x61);
        // The lock command waits for the state's 4200 follow-up before it is written.
        idle(1000);
        assertEquals(List.of("4100", "610100"), order);
        assertEquals(12345, state.ok().get("currentMileage"));
        assertEquals(Map.of(), lock.ok());
        assertEquals(List.of("4100", "4200", "610100"), sentAfterHandshake());
    }

    /** When a short car state's 0x42 follow-up fails, a wugan command queued behind it still opens through bind. */
    @Test
    public void failedFollowUpHandsOnToTheNextEntry() {
        connect(null);
        module.configSDK(Map.of("userID", "12345678"));
        Reply state = send("4100", 0x41);
        Reply open = send("620101", 0x62, "CMD_SETWUGAN");
        // Runs the main looper one task at a time, so the device can be silenced right after 4100
        // goes out.
        while (!device.received().contains("4100")) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The 4200 follow-up written next gets no reply. After 4.9 s answering resumes, so the
        // queued wugan command can bind and open within the remaining 2.5 s.
        device.setAnswering(false);
        idle(4900);
        device.setAnswering(true);
        idle(2500);
        // The unanswered follow-up fails the state command with 3200 rather than the timeout code,
        // and the next entry still runs.
        assertEquals(3200, state.code());
        assertEquals(Map.of(), open.ok());
        assertEquals(List.of("4100", "4200", "04050200BC614E", "620101"), sentAfterHandshake());
    }

    /** KDManager.sendCMD decodes the Base64 payloads of KDCmd maps (FROM_TYPE 1, as the native caller leaves it). */
    @Test
    public void nativeCommandsSendDecodedPayloads() throws Exception {
        connect(null);
        // sendCMD reads each KDCmd map's Base64 payload only with this setting, so it is set
        // before the calls.
        BleKeyConstants.FROM_TYPE = 1;
        Sdk sdk = new Sdk();
        KDManager.sendCMD(KDCmd.unlock(true), sdk);
        KDManager.sendCMD(KDCmd.window(KDCmdWindow.FRONT_LEFT_UP), sdk);
        KDManager.sendCMD(KDCmd.wugan(KDCmdWuGan.OFF), sdk);
        KDManager.sendCMD(KDCmd.temperature(5), sdk);
        Map<String, Object> startTime = KDCmd.functionSwitch(KDCmdStartTime.START_DURATION, 30);
        KDManager.sendCMD(startTime, sdk);
        idle(1000);
        // Each helper's payload in hex: temperature 5 gives 6B020005, and a start duration of 30
        // gives 3002061E, since 0x1E is 30.
        assertEquals(List.of("610100", "68020401", "620100", "6B020005", "3002061E"), sentAfterHandshake());
        assertEquals(List.of(Map.of(), Map.of(), Map.of(), Map.of(), Map.of()), sdk.values);
        assertFalse(device.locked);
        // The map's netDict decrypts through SdkCmdConfig to JSON whose flag holds the same 30.
        assertEquals("30", new JSONObject(SdkCmdConfig.getDecryptData((String) startTime.get("netDict"))).getString("flag"));
    }

    /** With encryption on, a command of type 1 or 3 goes plain and takes no sequence number; the encrypted ones count on. */
    @Test
    public void plainCommandsKeepTheSequence() {
        // connect(SECRET) turns encryption on; connect(null) elsewhere leaves it off.
        connect(SECRET);
        send("610100", 0x61);
        send("0300", 0x03);
        send("610101", 0x61);
        idle(1000);
        assertEquals(List.of("610100", "0300", "610101"), sentAfterHandshake());
        // Two sequence numbers for the two encrypted 0x61 commands; the 0x03 between them took
        // none.
        assertEquals(List.of(0, 1), device.sequences());
    }

    /** A pairing reply (0x05) keeps its command at the head of the queue and sends it again after 1.5 s. */
    @Test
    public void pairingReplySendsItsCommandAgain() {
        connect(null);
        // 040102 is answered with a pairing reply, so it is written twice within 2 s.
        send("040102", 0x04);
        idle(2000);
        assertEquals(List.of("040102", "040102"), sentAfterHandshake());
    }

    /** The SDK calls write their commands and hand on the device's replies. */
    @Test
    public void sdkCallsReachTheDevice() {
        connect(null);
        Sdk sdk = new Sdk();
        // Each call is followed by a wait, so its reply reaches sdk before the next call.
        KDBTFuncManager.unlock(sdk);
        idle(200);
        assertFalse(device.locked);
        KDBTFuncManager.lock(sdk);
        idle(200);
        KDBTFuncManager.trunk(sdk);
        idle(200);
        KDBTFuncManager.sendCommand(0x66, "660101", sdk);
        idle(200);
        // The first bind writes 040102 and hands on 050101. The second bind hands on a null reply
        // and writes nothing of its own.
        KDBTFuncManager.bind(sdk);
        idle(500);
        KDBTFuncManager.bind(sdk);
        KDBTFuncManager.openWG("620102", sdk);
        idle(200);
        KDBTFuncManager.closeWG(sdk);
        idle(200);
        // openWG writes the hex it is given (620102) and closeWG writes 620100; both hand on
        // 620101.
        assertEquals(List.of("610101", "610101", "640101", "660101", "050101", "null", "620101", "620101"), sdk.values);
        assertEquals(List.of("610100", "610101", "6400", "660101", "040102", "620102", "620100"), sentAfterHandshake());
        assertTrue(device.locked);
        Sdk engine = new Sdk();
        // getEnginesState answers only once the engine starts from the command that follows it,
        // giving 1.
        KDBTFuncManager.getEnginesState(engine);
        KDBTFuncManager.sendCommand(0x65, "650401050000", new Sdk());
        idle(500);
        assertEquals(List.of(1), engine.values);
        Sdk down = new Sdk();
        // disConnect hands on a null reply and leaves the link down.
        KDBTFuncManager.disConnect(down);
        idle(200);
        assertEquals(List.of("null"), down.values);
        assertFalse(KDManager.getConnectStatus());
    }

    /** setSignal takes open 0–25, close 5–30, at least 5 apart, and writes close then open in hex. */
    @Test
    public void sdkSetSignalChecksRangesAndPacksHex() {
        connect(null);
        Sdk sdk = new Sdk();
        // Each pair is open then close. 10/15 and 25/30 pass. -1 and 26 fall outside open's 0–25,
        // 4 and 31 fall outside close's 5–30, and 10/14 are only 4 apart.
        int[][] pairs = {{10, 15}, {25, 30}, {-1, 10}, {26, 30}, {0, 4}, {20, 31}, {10, 14}};
        for (int[] pair : pairs) {
            KDBTFuncManager.setSignal(pair[0], pair[1], sdk);
            idle(200);
        }
        BleExceptionCode refused = BleExceptionCode.CONNECT_ERR;
        assertEquals(List.of("630101", "630101", refused, refused, refused, refused, refused), sdk.values);
        // Close is written first, then open: 15 and 10 give 0F0A, and 30 and 25 give 1E19. Refused
        // pairs write nothing.
        assertEquals(List.of("63020F0A", "63021E19"), sentAfterHandshake());
        assertEquals(25, device.openSignal);
        assertEquals(30, device.closeSignal);
    }

    /** configDevice takes an application context, and rebuilds the device pool after cancleDeviceMirrorPool. */
    @Test
    public void configDeviceTakesAnyContextAndRebuildsThePool() {
        // Uses the application context here rather than the activity.
        KDBTFuncManager.configDevice(app, new KDBTDeviceInfo("tuid", MACHINE_ID, SECRET));
        KDBTFuncManager.getInstance().cancleDeviceMirrorPool();
        KDBTFuncManager.configDevice(app, new KDBTDeviceInfo("tuid", MACHINE_ID, SECRET));
        Sdk sdk = new Sdk();
        KDBTFuncManager.unlock(sdk);
        // With no connection after the rebuild, unlock answers CONNECT_ERR at once, with no wait
        // needed.
        assertEquals(List.of(BleExceptionCode.CONNECT_ERR), sdk.values);
        assertFalse(KDBTFuncManager.getWgStatus());
    }

    /** Every SDK call answers at once when the device is not connected. */
    @Test
    public void sdkCallsAnswerNotConnected() {
        KDBTFuncManager.configDevice(activity, new KDBTDeviceInfo("tuid", MACHINE_ID, SECRET));
        Sdk sdk = new Sdk();
        KDBTFuncManager.unlock(sdk);
        KDBTFuncManager.lock(sdk);
        KDBTFuncManager.trunk(sdk);
        KDBTFuncManager.setSignal(10, 15, sdk);
        KDBTFuncManager.bind(sdk);
        KDBTFuncManager.disConnect(sdk);
        KDBTFuncManager.openWG("620101", sdk);
        KDBTFuncManager.closeWG(sdk);
        KDBTFuncManager.sendCommand(0x61, "610100", sdk);
        KDBTFuncManager.getEnginesState(sdk);
        // The first six calls answer CONNECT_ERR. openWG, closeWG and sendCommand answer
        // BLUETOOTH_CONNECTING_ERR, and getEnginesState answers OTHER_ERR.
        BleExceptionCode down = BleExceptionCode.CONNECT_ERR;
        BleExceptionCode link = BleExceptionCode.BLUETOOTH_CONNECTING_ERR;
        assertEquals(List.of(down, down, down, down, down, down, link, link, link, BleExceptionCode.OTHER_ERR), sdk.values);
    }

    /** Reply parsers: frames too short fail with 3200 or report zeros, as each first byte's rule says. */
    @Test
    public void shortRepliesFailOrReportZeros() {
        // Each of the first four frames fails with 3200. The 0A frame carrying 01 where the other
        // has 31 produces no callback at all.
        assertEquals(List.of(3200), Parser.parse("0300"));
        assertEquals(List.of(3200), Parser.parse("4301"));
        assertEquals(List.of(3200), Parser.parse("4406019C01000A0F"));
        assertEquals(List.of(3200), Parser.parse("0A023100"));
        assertEquals(List.of(), Parser.parse("0A02010F"));
        // The 21 version reply fails without a code, so it is recorded as failed.
        assertEquals(List.of("failed"), Parser.parse("210401563130"));
        // A short state frame reports all door flags as 0 instead of failing.
        assertEquals("0,0,0,0,0,0,0", Parser.ok("41080001000100160000").get("carDoor"));
        // Three OBD frames shorter than their layouts report 0 for mileage and gear instead of
        // failing. gearFormat is then the number 0, not a letter.
        for (String obd : new String[]{"42" + "11".repeat(19), "4210" + "01" + "00".repeat(14), "420E02" + "00".repeat(12)}) {
            Map<String, Object> zeros = Parser.ok(obd);
            assertEquals(0, zeros.get("currentMileage"));
            assertEquals(0, zeros.get("gearFormat"));
        }
        // A three-byte settings frame still parses: 0C is 12 and 11 is 17.
        Map<String, Object> settings = Parser.ok("4303010C11");
        assertEquals(12, settings.get("unlockSignal"));
        assertEquals(17, settings.get("lockSignal"));
        assertEquals(1, settings.get("lockUpWindowFlag"));
        // A seven-byte 0x44 payload fills the other fields but leaves out isWash.
        assertFalse(Parser.ok("4407019C0100010A0F").containsKey("isWash"));
    }

    /** Reply parsers: multi-byte fields are big-endian, temperatures signed, bit fields split as laid out. */
    @Test
    public void replyFieldsDecodeAsLaidOut() {
        // Length 0x1C counts the 28 payload bytes. 010203 reads big-endian as 66051. FF38 and FFF6
        // are signed, giving -200 and -10. 00E1 and 00E6 are tenths, giving 22.5 and 23.0. 019C is
        // 412.
        Map<String, Object> obd = Parser.ok("421C" + "010203" + "0004000500060007" + "FF38" + "0009"
                + "FFF6" + "000B" + "00E1" + "00E6" + "05" + "08" + "4B" + "019C");
        assertEquals(66051, obd.get("carLocation"));
        assertEquals(-200.0, obd.get("waterTemperature"));
        assertEquals(-10.0, obd.get("outsideTemperature"));
        assertEquals("22.5,23.0", obd.get("acTemperature"));
        assertEquals("行车", obd.get("gearDesc"));
        assertEquals(412.0, obd.get("batteryVolta"));
        // This layout carries no flameoutTime, unlike the whole frame in
        // carStateAndObdReadEveryLayout.
        assertFalse(obd.containsKey("flameoutTime"));
        // A gear byte of 0x63 has no gear letter and reads N/A.
        assertEquals("N/A", Parser.ok("420D02" + "00".repeat(8) + "63" + "00000000").get("gearFormat"));
        // The door byte 0x65 is 01100101, read from bit 0 up as 1,0,1,0,0,1,1. 0x11 gives the five
        // window flags 1,0,0,0,1, and 0x3F gives six lamp flags. 0x21 splits into left seat 1 in
        // the low nibble and right seat 2 in the high one.
        Map<String, Object> state = Parser.ok("4127" + "00" + "65" + "11" + "01000000" + "3F" + "21" + "00".repeat(30));
        assertEquals("1,0,1,0,0,1,1", state.get("carDoor"));
        assertEquals("1,0,0,0,1", state.get("carWindow"));
        assertEquals("1,1,1,1,1,1", state.get("carLamp"));
        assertEquals(1, state.get("heatSeatLeft"));
        assertEquals(2, state.get("heatSeatRight"));
        assertEquals(Map.of("bindState", true), Parser.ok("030101"));
    }
}
