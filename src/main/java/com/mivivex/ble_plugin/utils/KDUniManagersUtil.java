/*
 * Runs a queue of Bluetooth LE vehicle commands one at a time and turns each binary reply into a
 * map of result fields for that command's callback. Each entry of list holds a command string, a
 * command type, a netCmd name and a callback. sendCommand, openWG or closeWG sends the head; their
 * reply and failure handlers notify the head, remove it and pick how to send the new head.
 * cmdResult routes replies by first byte, with getCarInformation and getOBDData decoding
 * vehicle-status frames, while connects and disConnect share the static flag connect that decides
 * whether a lost link is reconnected. The smaller methods forward listener registration, firmware
 * download and device naming to KDBTFuncManager, UploadDownloadUtils and BleConfig.
 */
package com.mivivex.ble_plugin.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mivivex.ble_plugin.bean.IKDBleCallBackBean;
import com.mivivex.ble_plugin.ble.KDBTFuncManager;
import com.mivivex.ble_plugin.callback.IBleCallback;
import com.mivivex.ble_plugin.callback.IBleLogCallBack;
import com.mivivex.ble_plugin.callback.IBleRssiCallBack;
import com.mivivex.ble_plugin.callback.IConnectCallback;
import com.mivivex.ble_plugin.callback.IContentState;
import com.mivivex.ble_plugin.callback.IGetRssiCallback;
import com.mivivex.ble_plugin.callback.IKDBleCallBack;
import com.mivivex.ble_plugin.callback.IfirmwareUpgradeCallBack;
import com.mivivex.ble_plugin.common.BleConfig;
import com.mivivex.ble_plugin.common.BleExceptionCode;
import com.mivivex.ble_plugin.exception.BleException;
import com.mivivex.ble_plugin.network.constants.BleKeyConstants;
import com.mivivex.ble_plugin.utils.cmdencrypt.SdkCmdConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state here is static, so the queue, the connect flag, the log listener and the handler are
 * shared by every caller in the process.
 */
public class KDUniManagersUtil {

    /**
     * Device-name prefix read by setDeviceID; the value CA_CCA is used there as the whole name,
     * any other value gets a suffix taken from contentWithMachineId.
     */
    protected static String prefix;
    /**
     * Source of the four-character suffix that setDeviceID appends to prefix; it must be non-null
     * whenever prefix is not CA_CCA, because its length is read there without a null check.
     */
    protected static String contentWithMachineId;

    protected static final String[] mPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    protected static final String[] mPermissions = new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE};
    protected static final String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Optional listener; when set, sendCommand reports each outgoing command string through onLog
     * before handing it to KDBTFuncManager.
     */
    protected static IBleLogCallBack logCallBacks;
    /**
     * Bound to the main looper, so the openWG retries scheduled after a 0x05 reply run on the main
     * thread 1.5 s later, whichever thread delivered the reply.
     */
    protected static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * File name passed to UploadDownloadUtils.downloadDocument by setFirmwareUpgrade, together
     * with the caller's path and URL.
     */
    static String fileName = "gujian.hex";
    /**
     * Holds the last command string openWG sent, already passed through
     * SdkCmdConfig.getDecryptData when FROM_TYPE is 1.
     */
    protected static String cmdWg = "";
    /**
     * Written by connects (to its isConnect argument), by its onConnectSuccess handler (false) and
     * by disConnect (true); read by the connects failure and disconnect handlers to decide between
     * reporting, reconnecting and ignoring.
     */
    public static boolean connect = false;

    private static int rssis;

    /**
     * Command queue. Index 0 is the command in flight; each bean's map must hold btCmd, cmdType
     * stored as an Integer, and netCmd, and its callback gets that command's result. Handlers
     * notify the head before removing it, then send the new head, so only one command is
     * outstanding at a time.
     */
    protected static List<IKDBleCallBackBean> list = new ArrayList<>();
    /**
     * Set when the link drops while the activity is not in the foreground, and reset to false by
     * the next successful connect.
     */
    public static boolean background = false;

    public static boolean backgroundType = false;
    /**
     * Must be true for connects to start a reconnect after a disconnect seen while the activity is
     * in the foreground.
     */
    public static boolean bleType = false;

    /**
     * Sends the queue head and routes its reply. list must not be empty: list.get(0) is read
     * without a size check and throws IndexOutOfBoundsException otherwise. btCmd goes through
     * SdkCmdConfig.getDecryptData when FROM_TYPE is 1 and is used as is otherwise; cmdType is
     * unboxed with an int cast, so it must be stored as an Integer or the cast throws.
     */
    protected static void sendCommand() {
        String btStr;
        if (BleKeyConstants.FROM_TYPE == 1) {
            btStr = SdkCmdConfig.getDecryptData(String.valueOf(list.get(0).getMap().get("btCmd")));
        } else {
            btStr = String.valueOf(list.get(0).getMap().get("btCmd"));
        }
        Log.e("-------ble", "777777777-" + btStr);
        int currentCommandType = (int) list.get(0).getMap().get("cmdType");
        // One map serves both callbacks of this send; cmdResult clears it before filling it, and
        // onFailure clears it too, so no keys leak from an earlier use.
        Map<String, Object> map = new HashMap<>();

        if (logCallBacks != null) {
            logCallBacks.onLog("sendCommand---" + btStr);
        }

        KDBTFuncManager.sendCommand(currentCommandType, btStr, new IBleCallback() {
            @Override
            public void onSuccess(byte[] data) {
                // An empty reply fires no callback and leaves the head in list, so no further
                // command is sent from this handler; a non-empty reply goes to cmdResult with
                // keepExisting false.
                if (data.length > 0) {
                    // Guards against list having been emptied, for example by a disconnect failure
                    // that cleared the queue, before this reply arrived.
                    if (list.size() > 0) {

                        cmdResult(false, map, data, list.get(0).getCallBack());

                    }
                }

            }

            @Override
            public void onFailure(BleException exception) {
                // Cleared so the failure map carries only code and message, even if a reply had
                // already been written into it.
                map.clear();
                // ENGINE_COMMAND_ERROR and ENGINE_NOT_CLOSED each map to two codes depending on
                // whether the decoded command contains the substring 6504: 3220 or 3222 when it
                // does, 3221 or 3223 when it does not.
                if (exception.getCode() == BleExceptionCode.ENGINE_COMMAND_ERROR) {
                    if (btStr.contains("6504")) {
                        map.put("code", 3220);
                        map.put("message", "当前车辆已经启动请勿重复启动车辆");
                    } else {
                        map.put("code", 3221);
                        map.put("message", "检测到车内已手动切换过档位或已进入行驶状态，进入保护模式。请您手动熄火车辆");
                    }
                } else if (exception.getCode() == BleExceptionCode.ENGINE_NOT_CLOSED) {
                    if (btStr.contains("6504")) {
                        map.put("code", 3222);
                        map.put("message", "请关闭前引擎盖后，尝试启动车辆");
                    } else {
                        map.put("code", 3223);
                        map.put("message", "设备处理熄火失败");
                    }
                } else if (exception.getCode() == BleExceptionCode.KD_ERROR_RESULT_DOOR_OPEN) {
                    map.put("code", 3224);
                    map.put("message", "解闭锁时车门未关");
                } else if (exception.getCode() == BleExceptionCode.BLUETOOTH_CONNECTING_ERR) {
                    map.put("code", 3103);
                    map.put("message", "蓝牙未连接");
                } else if (exception.getCode() == BleExceptionCode.ABNORMAL_DISCONNECT_ERR) {
                    // An abnormal disconnect fails every queued command, not only the head, all
                    // with the same map object, then empties the queue; the head-failure step
                    // below then finds list empty and sends nothing more.
                    map.put("code", 3298);
                    map.put("message", " 蓝牙异常断开");
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).getCallBack().onFailure(map);
                        }
                    }
                    list.clear();
                } else if (exception.getCode() == BleExceptionCode.TIMEOUT) {
                    // A timeout is handled like a disconnect: every entry fails with 3999 and the
                    // queue is emptied, so no further command is sent after it.
                    map.put("code", 3999);
                    map.put("message", " 蓝牙指令控车超时，请您稍后重试");

                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).getCallBack().onFailure(map);
                    }
                    list.clear();
                    Log.e("-------ble", "wwwwwwwwwwwwww");

                } else {
                    // Any other exception code fails only the head with 3200, and the queue
                    // carries on with the next entry.
                    map.put("code", 3200);
                    map.put("message", "蓝牙指令执行失败");
                }
                // For the single-entry cases the head is failed and removed here; for disconnect
                // and timeout the list is already empty and this step is skipped.
                if (list.size() > 0) {
                    list.get(0).getCallBack().onFailure(map);
                    list.remove(0);
                }
                if (list.size() > 0) {
                    // Next-head dispatch, repeated in every handler of this class: a netCmd of
                    // CMD_SETWUGAN goes to closeWG when its decoded btCmd equals 620100 and to
                    // openWG for any other value; any other netCmd, including a missing one (read
                    // as the string null), goes through sendCommand.
                    if (TextUtils.equals("CMD_SETWUGAN", String.valueOf(list.get(0).getMap().get("netCmd")))) {
                        String btStr = "";
                        if (BleKeyConstants.FROM_TYPE == 1) {
                            btStr = SdkCmdConfig.getDecryptData(String.valueOf(list.get(0).getMap().get("btCmd")));
                        } else {
                            btStr = String.valueOf(list.get(0).getMap().get("btCmd"));
                        }
                        if (TextUtils.equals("620100", btStr)) {
                            closeWG();
                        } else {
                            Log.e("*************1", "--------------");
                            openWG();
                        }
                    } else {
                        sendCommand();
                    }
                }
            }
        });
    }

    /**
     * Routes a reply by its first byte. When keepExisting is false the map is cleared first. When
     * keepExisting is true, entries already in the map are kept, which lets getCarInformation
     * merge a follow-up 0x42 reply into fields it has already filled. A first byte with no case
     * gets no callback, but the head is still removed below.
     */
    protected static void cmdResult(boolean keepExisting, Map<String, Object> map, byte[] data, IKDBleCallBack callBack) {
        if (!keepExisting) {
            map.clear();
        }
        // The first byte is masked to 0..255 so the switch sees it unsigned; a byte of -1 is
        // switched on as 255, matches no case and is only dequeued.
        switch (data[0] & 0xFF) {
            // Replies 0x30, 0x06 and the 0x61 to 0x6E group carry no fields, so their callbacks
            // get the cleared, empty map. 0x65 is not among the listed labels, so a 0x65 reply
            // gets no callback.
            case 0x30://绑定钥匙
                callBack.onSuccess(map);
                break;
            case 0x03://绑定首码
                // Replies 0x03, 0x43 and 0x44 check their minimum length first and fail with 3200
                // rather than reading past the end of the array.
                if (data.length < 3) {
                    map.put("code", 3200);
                    map.put("message", "蓝牙指令执行失败");
                    callBack.onFailure(map);
                    break;
                }
                // Only a third byte exactly equal to 1 counts as bound; any other value, including
                // 0 or a negative byte, reports bindState false.
                if (data[2] == 0x1) {
                    map.put("bindState", true);

                } else {
                    map.put("bindState", false);

                }
                callBack.onSuccess(map);
                break;
            case 0x21:
                // Decodes the whole reply, header bytes included, with the platform default
                // charset and takes characters 3 to 6 as the version. Seven one-byte characters
                // give a four-character version starting at index 3; six or fewer fail with the
                // cleared map, which carries no code or message.
                String version = new String(data, 0, data.length);
                if (version.length() > 6) {
                    map.put("version", version.substring(3, 7));
                    callBack.onSuccess(map);
                } else {
                    callBack.onFailure(map);
                }
                break;
            case 0x41://获取车辆信息
                // getCarInformation reports on its own for replies shorter than 11 bytes and for
                // 41 bytes or more; between those it only sends the 0x42 follow-up and leaves
                // reporting to that reply.
                getCarInformation(map, data, callBack);
                if (data.length >= 11 && data.length < 41) {
                    // The 0x42 follow-up is in flight; its reply dequeues this head.
                    return;
                }
                break;
            case 0x61:
            case 0x62:
            case 0x63:
            case 0x64:
            case 0x66:
            case 0x67:
            case 0x68:
            case 0x69:
            case 0x6A:
            case 0x6B:
            case 0x6C:
            case 0x6D:
            case 0x6E:
                callBack.onSuccess(map);
                break;
            case 0x05://1.5秒后重新开启
                // This schedules openWG after 1.5 s and sends no callback. The head is kept, so
                // openWG sends it again, as openWG does itself on a 0x05 reply.
                handler.postDelayed(() -> openWG(), 1500);
                return;
            case 0x06://打开武功，关闭防盗
                callBack.onSuccess(map);
                break;
            case 0x0A://寻车
                // Only a reply whose third byte is 49 and fourth byte is 1 succeeds; third byte 49
                // with any other fourth byte fails with 3200, and a reply of four bytes or fewer
                // or with a different third byte fires no callback.
                if (data.length > 3 && data[2] == 49) {
                    if (data[3] == 1) {
                        callBack.onSuccess(map);
                    } else {
                        map.put("code", 3200);
                        map.put("message", "蓝牙指令执行失败");
                        callBack.onFailure(map);
                    }
                }
                break;
            case 0x42:
                // Also reached from getCarInformation's follow-up with keepExisting true, where
                // the OBD fields are added to the map that already holds the door, window and lamp
                // fields.
                getOBDData(map, data, callBack);
                break;
            case 0x43:
                if (data.length < 3) {
                    map.put("code", 3200);
                    map.put("message", "蓝牙指令执行失败");
                    callBack.onFailure(map);
                    break;
                }
                // wgState is a signed byte widened to int, so a value of 0x80 or above arrives
                // negative. The other fields fall back to the defaults set below when the reply is
                // too short to carry them.
                int wgState = data[2];
                byte unlockSignal = 10;
                byte lockSignal = 15;
                // Fields arrive in steps of length: 5 bytes add both signal values, 6 the PEPS
                // strength, 9 the three flags, 10 and 11 one flag each. A 5-byte reply therefore
                // reports closePepsStrength 1, the three flags 1, and exhibitionFlag and
                // unlockingNotStartedFlag 0, all from defaults.
                if (data.length >= 5) {
                     unlockSignal = data[3];
                     lockSignal = data[4];
                }
                byte closePepsStrength = 1;
                if (data.length >= 6) {
                    closePepsStrength = data[5];
                }
                byte lockUpWindowFlag = 1;
                byte departureReminderFlag = 1;
                byte shiftAndTurnOffFlag = 1;
                if (data.length >= 9) {
                    lockUpWindowFlag = data[6];
                    departureReminderFlag = data[7];
                    shiftAndTurnOffFlag = data[8];
                }
                byte exhibitionFlag = 0;
                if (data.length >= 10) {
                    exhibitionFlag = data[9];
                }
                byte unlockingNotStartedFlag = 0;
                if (data.length >= 11) {
                    unlockingNotStartedFlag = data[10];
                }
                map.put("wgState", wgState);
                map.put("unlockSignal", (int) unlockSignal);
                map.put("lockSignal", (int) lockSignal);
                map.put("closePepsStrength", (int) closePepsStrength);
                map.put("lockUpWindowFlag", (int) lockUpWindowFlag);
                map.put("departureReminderFlag", (int) departureReminderFlag);
                map.put("shiftAndTurnOffFlag", (int) shiftAndTurnOffFlag);
                map.put("exhibitionFlag", (int) exhibitionFlag);
                map.put("unlockingNotStartedFlag", (int) unlockingNotStartedFlag);
                callBack.onSuccess(map);
                break;
            case 0x44:
                if (data.length < 9) {
                    map.put("code", 3200);
                    map.put("message", "蓝牙指令执行失败");
                    callBack.onFailure(map);
                    break;
                }
                // The voltage is built from bytes 2 and 3 as a four-digit hex string. Prefixing 0
                // and keeping the last two characters pads a single digit and drops the ffffff
                // sign extension of a negative byte. Example: 0x01 and 0x2C give 01 and 2c, so
                // 012c, which parses to 300.
                String batteryHighHex = "0" + Integer.toHexString(data[2]);
                String batteryLowHex = "0" + Integer.toHexString(data[3]);
                String batteryHex = batteryHighHex.substring(batteryHighHex.length() - 2) + batteryLowHex.substring(batteryLowHex.length() - 2);
                int batteryVolta = Integer.parseInt(batteryHex, 16);
                // These three bytes are cast to int without masking, so values of 0x80 or above
                // are reported negative.
                byte isDefence = data[4];
                byte engineFlag = data[5];
                byte isWugan = data[6];
                String openSignalHex = "0" + Integer.toHexString(data[7]);
                String closeSignalHex = "0" + Integer.toHexString(data[8]);
                // Same two-digit trick as the voltage, giving 0..255; a byte of -1 becomes
                // ffffffff, is trimmed to ff and parses to 255.
                int openSignalStrength = Integer.parseInt(openSignalHex.substring(openSignalHex.length() - 2), 16);
                int closeSignalStrength = Integer.parseInt(closeSignalHex.substring(closeSignalHex.length() - 2), 16);
                map.put("batteryVolta", batteryVolta);//电瓶电压
                map.put("isDefence", (int) isDefence);//是否布防
                map.put("engineFlag", (int) engineFlag);//引擎点火状态
                map.put("isWugan", (int) isWugan);//是否无感
                map.put("openSignalStrength", openSignalStrength);//弱信号解锁强度
                map.put("closeSignalStrength", closeSignalStrength);//弱信号锁车强度
                // A tenth byte, when present, adds isWash; a 9-byte reply leaves that key out of
                // the map.
                if (data.length > 9) {
                    map.put("isWash",(int) data[9]);//是否洗车模式
                }
                callBack.onSuccess(map);
                break;
        }

        // The head is dequeued after every reply handled here, including replies that fired no
        // callback, but a 0x05 reply, whose head openWG sends again, and a short 0x41 reply, whose
        // follow-up moves the queue on.
        if (list.size() > 0) {
            list.remove(0);
        }
        if (list.size() > 0) {
            if (TextUtils.equals("CMD_SETWUGAN", String.valueOf(list.get(0).getMap().get("netCmd")))) {
                String btStr = "";
                if (BleKeyConstants.FROM_TYPE == 1) {
                    btStr = SdkCmdConfig.getDecryptData(String.valueOf(list.get(0).getMap().get("btCmd")));
                } else {
                    btStr = String.valueOf(list.get(0).getMap().get("btCmd"));
                }
                if (TextUtils.equals("620100", btStr)) {
                    closeWG();
                } else {
                    Log.e("*************1", "--------------");
                    openWG();
                }
            } else {
                sendCommand();
            }
        }
    }

    /**
     * Lower-case hex, two characters per byte, high nibble first. Shifting the signed byte extends
     * its sign, but the mask keeps only the wanted nibble: -85 (0xAB) shifted gives -6, masked to
     * 10, so a; -85 masked gives 11, so b; result ab. An empty array gives an empty string.
     */
    public static String bytes2hexFirst(byte[] bytes) {
        char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i];

            hexChars[i * 2] = hexArray[v >> 4 & 0xF];

            hexChars[i * 2 + 1] = hexArray[v & 0xF];
        }
        return new String(hexChars);
    }


    /**
     * Decodes the 0x42 OBD reply in one of two layouts and ends each path with exactly one
     * onSuccess, never onFailure. More than 18 bytes is a single frame that needs 30; 18 or fewer
     * is one half, chosen by byte 2: 1 for the mileage half, any other value for the climate and
     * gear half. A reply too short for its layout fills every field with 0, and acTemperature with
     * 0,0, instead of failing.
     */
    protected static void getOBDData(Map<String, Object> map, byte[] data, IKDBleCallBack callBack) {
        if (data.length > 18) {
            if (data.length < 30) {
                map.put("carLocation", 0);//车辆位置
                map.put("currentMileage", 0);//当前里程
                map.put("enduranceMileage", 0);//续航里程
                map.put("maintenanceMileage", 0);//距下次保养里程
                map.put("maintenanceTime", 0);//距下次保养时间
                map.put("waterTemperature", 0);//水温
                map.put("realTimeOilLevel", 0);//实时油位
                map.put("outsideTemperature", 0);//外部温度
                map.put("interiorTemperature", 0);//车内温度
                map.put("acTemperatureLeft", 0);//空调设置温度左前
                map.put("acTemperatureRight", 0);//空调设置温度右前
                map.put("acTemperature", "0,0");//空调设置温度
                map.put("gearStatus", 0);//档位状态
                map.put("oilConsumption", 0);//油耗
                map.put("batteryCapacity", 0);//剩余电量
                map.put("batteryVolta", 0);//电瓶电压
                map.put("gearFormat", 0);//档位
                map.put("gearDesc", 0);//档位文案
                callBack.onSuccess(map);
                return;
            }
            // Multi-byte values are big-endian and unsigned: carLocation takes three bytes, so 01
            // 02 03 gives 66051, and the two-byte counters range over 0..65535.
            int carLocation = ((data[2] & 0xFF) << 16) + ((data[3] & 0xFF) << 8) + (data[4] & 0xFF);
            int currentMileage = ((data[5] & 0xFF) << 8) + (data[6] & 0xFF);
            int EnduranceMileage = ((data[7] & 0xFF) << 8) + (data[8] & 0xFF);
            int to_upkeep_mileage = ((data[9] & 0xFF) << 8) + (data[10] & 0xFF);
            int to_upkeep_day = ((data[11] & 0xFF) << 8) + (data[12] & 0xFF);
            // Temperatures are two-byte two's-complement values passed through unsigned2signed; FF
            // F6 is 65526, which becomes -10.
            double water_temperature = unsigned2signed(((data[13] & 0xFF) << 8) + (data[14] & 0xFF));
            int residual_capacity = ((data[15] & 0xFF) << 8) + (data[16] & 0xFF);

            double outdoor_temperature = unsigned2signed(((data[17] & 0xFF) << 8) + (data[18] & 0xFF));
            double in_vehicle_temperature = unsigned2signed(((data[19] & 0xFF) << 8) + (data[20] & 0xFF));
            // AC set points stay raw in acTemperatureLeft and acTemperatureRight; only the
            // combined string divides by 10, so raw 235 and 240 give 23.5,24.0.
            double leftAcTemperature = ((data[21] & 0xFF) << 8) + (data[22] & 0xFF);
            double rightAcTemperature = ((data[23] & 0xFF) << 8) + (data[24] & 0xFF);
            String air_conditionStr = leftAcTemperature / 10 + "," + rightAcTemperature / 10;
            int gear_position = data[25] & 0xFF;
            int oilConsumption = data[26] & 0xFF;
            int batteryCapacity = data[27] & 0xFF;
            // batteryVolta is a raw double here, unlike the int that cmdResult derives for the
            // 0x44 reply.
            double batteryVolta = ((data[28] & 0xFF) << 8) + (data[29] & 0xFF);
//          车辆档位格式化和档位文件
            String carGear = "";
            String carGearStr = "";
            // Codes 10 to 14 map to P, R, N, D and S with a description; 1 to 5 map to their
            // digit, with a description only for 5; any other code, 0 included, gives N/A for
            // both.
            switch (gear_position) {
                case 10:               //P
                    carGear = "P";
                    carGearStr = "泊车";
                    break;
                case 11:                //R
                    carGear = "R";
                    carGearStr = "倒车";
                    break;
                case 12:                //N
                    carGear = "N";
                    carGearStr = "空档";
                    break;
                case 13:                //D
                    carGear = "D";
                    carGearStr = "前进";
                    break;
                case 14:               //S
                    carGear = "S";
                    carGearStr = "运动";
                    break;
                case 1:                  //1
                    carGear = "1";
                    carGearStr = "";
                    break;
                case 2:                   //2
                    carGear = "2";
                    carGearStr = "";
                    break;
                case 3:                  //3
                    carGear = "3";
                    carGearStr = "";
                    break;
                case 4:                  //4
                    carGear = "4";
                    carGearStr = "";
                    break;
                case 5:                 //5
                    carGear = "5";
                    carGearStr = "行车";
                    break;
                default:
                    carGear = "N/A";
                    carGearStr = "N/A";
                    break;
            }
            map.put("carLocation", carLocation);//车辆位置
            map.put("currentMileage", currentMileage);//当前里程
            map.put("enduranceMileage", EnduranceMileage);//续航里程
            map.put("maintenanceMileage", to_upkeep_mileage);//距下次保养里程
            map.put("maintenanceTime", to_upkeep_day);//距下次保养时间
            map.put("waterTemperature", water_temperature);//水温
            map.put("realTimeOilLevel", residual_capacity);//实时油位
            map.put("outsideTemperature", outdoor_temperature);//外部温度
            map.put("interiorTemperature", in_vehicle_temperature);//车内温度
            map.put("acTemperatureLeft", leftAcTemperature);//空调设置温度左前
            map.put("acTemperatureRight", rightAcTemperature);//空调设置温度右前
            map.put("acTemperature", air_conditionStr);//空调设置温度
            map.put("gearStatus", gear_position);//档位状态
            map.put("oilConsumption", oilConsumption);//油耗
            map.put("batteryCapacity", batteryCapacity);//剩余电量
            map.put("batteryVolta", batteryVolta);//电瓶电压
            map.put("gearFormat", carGear);//档位
            map.put("gearDesc", carGearStr);//档位文案
            // flameoutTime reads bytes 30 and 31, so it needs at least 32 bytes; a 30- or 31-byte
            // frame leaves that key out.
            if (data.length > 31) {
                int flameoutTime = ((data[30] & 0xFF) << 8) + (data[31] & 0xFF);
                map.put("flameoutTime",flameoutTime);//熄火时间
            }

        } else {
            // Each half needs byte 2 plus its payload: the mileage half reads up to index 17 and
            // so needs 18 bytes, the other half reads up to index 15 and needs 16. An empty or 1-
            // to 2-byte reply also lands in the all-zero branch.
            if (data.length < 3 || (data[2] == 0x1 && data.length < 18) || (data[2] != 0x1 && data.length < 16)) {
                map.put("carLocation", 0);//车辆位置
                map.put("currentMileage", 0);//当前里程
                map.put("enduranceMileage", 0);//续航里程
                map.put("maintenanceMileage", 0);//距下次保养里程
                map.put("maintenanceTime", 0);//距下次保养时间
                map.put("waterTemperature", 0);//水温
                map.put("realTimeOilLevel", 0);//实时油位
                map.put("outsideTemperature", 0);//外部温度
                map.put("interiorTemperature", 0);//车内温度
                map.put("acTemperatureLeft", 0);//空调设置温度左前
                map.put("acTemperatureRight", 0);//空调设置温度右前
                map.put("acTemperature", "0,0");//空调设置温度
                map.put("gearStatus", 0);//档位状态
                map.put("oilConsumption", 0);//油耗
                map.put("batteryCapacity", 0);//剩余电量
                map.put("batteryVolta", 0);//电瓶电压
                map.put("gearFormat", 0);//档位
                map.put("gearDesc", 0);//档位文案
                callBack.onSuccess(map);
                return;
            }
            // Each half writes only its own keys; keys already in the map, such as those from
            // getCarInformation when keepExisting is true, are left as they are.
            if (data[2] == 0x1) {

               int carLocation = ((data[3] & 0xFF) << 16) + ((data[4] & 0xFF) << 8) + (data[5] & 0xFF);
               int currentMileage = ((data[6] & 0xFF) << 8) + (data[7] & 0xFF);
               int EnduranceMileage = ((data[8] & 0xFF) << 8) + (data[9] & 0xFF);
               int to_upkeep_mileage = ((data[10] & 0xFF) << 8) + (data[11] & 0xFF);
               int to_upkeep_day = ((data[12] & 0xFF) << 8) + (data[13] & 0xFF);
               double water_temperature = unsigned2signed(((data[14] & 0xFF) << 8) + (data[15] & 0xFF));
               int realTimeOilLevel = ((data[16] & 0xFF) << 8) + (data[17] & 0xFF);


                map.put("carLocation", carLocation);//车辆位置
                map.put("currentMileage", currentMileage);//当前里程
                map.put("enduranceMileage", EnduranceMileage);//续航里程
                map.put("maintenanceMileage", to_upkeep_mileage);//距下次保养里程
                map.put("maintenanceTime", to_upkeep_day);//距下次保养时间
                map.put("waterTemperature", water_temperature);//水温
                map.put("realTimeOilLevel", realTimeOilLevel);//实时油位
            } else {
               // Same field order as indices 17 to 29 of the single frame, moved down by 14, with
               // the same raw AC values and gear mapping.
               double outdoor_temperature = unsigned2signed(((data[3] & 0xFF) << 8) + (data[4] & 0xFF));
               double in_vehicle_temperature = unsigned2signed(((data[5] & 0xFF) << 8) + (data[6] & 0xFF));
               double leftAcTemperature = ((data[7] & 0xFF) << 8) + (data[8] & 0xFF);
               double rightAcTemperature = ((data[9] & 0xFF) << 8) + (data[10] & 0xFF);
                String air_conditionStr = leftAcTemperature / 10 + "," + rightAcTemperature / 10;
               int gear_position = data[11] & 0xFF;
               int oilConsumption = data[12] & 0xFF;
               int batteryCapacity = data[13] & 0xFF;
               double batteryVolta = ((data[14] & 0xFF) << 8) + (data[15] & 0xFF);
                //车辆档位格式化和档位文件
                String carGear = "";
                String carGearStr = "";
                switch (gear_position) {
                    case 10:               //P
                        carGear = "P";
                        carGearStr = "泊车";
                        break;
                    case 11:                //R
                        carGear = "R";
                        carGearStr = "倒车";
                        break;
                    case 12:                //N
                        carGear = "N";
                        carGearStr = "空档";
                        break;
                    case 13:                //D
                        carGear = "D";
                        carGearStr = "前进";
                        break;
                    case 14:               //S
                        carGear = "S";
                        carGearStr = "运动";
                        break;
                    case 1:                  //1
                        carGear = "1";
                        carGearStr = "";
                        break;
                    case 2:                   //2
                        carGear = "2";
                        carGearStr = "";
                        break;
                    case 3:                  //3
                        carGear = "3";
                        carGearStr = "";
                        break;
                    case 4:                  //4
                        carGear = "4";
                        carGearStr = "";
                        break;
                    case 5:                 //5
                        carGear = "5";
                        carGearStr = "行车";
                        break;
                    default:
                        carGear = "N/A";
                        carGearStr = "N/A";
                        break;
                }
                map.put("outsideTemperature", outdoor_temperature);//外部温度
                map.put("interiorTemperature", in_vehicle_temperature);//车内温度
                map.put("acTemperatureLeft", leftAcTemperature);//空调设置温度左前
                map.put("acTemperatureRight", rightAcTemperature);//空调设置温度右前
                map.put("acTemperature", air_conditionStr);//空调设置温度
                map.put("gearStatus", gear_position);//档位状态
                map.put("oilConsumption", oilConsumption);//油耗
                map.put("batteryCapacity", batteryCapacity);//剩余电量
                map.put("batteryVolta", batteryVolta);//电瓶电压
                map.put("gearFormat", carGear);//档位
                map.put("gearDesc", carGearStr);//档位文案
                // Only an 18-byte second half carries flameoutTime, at the single-frame offsets 30
                // and 31 minus 14.
                if (data.length > 17) {
                    int flameoutTime = ((data[16] & 0xFF) << 8) + (data[17] & 0xFF);
                    map.put("flameoutTime",flameoutTime);//熄火时间

                }
            }
        }
        // Reached by the single-frame path and by both half paths; the all-zero branches return
        // after their own onSuccess, so the callback never fires twice.
        callBack.onSuccess(map);
    }

    /**
     * Decodes the 0x41 status reply, whose bytes 2 to 10 hold engine state, door bits, window
     * bits, defence, maintenance, AC lock, AC state, lamp bits and seat heating. Under 11 bytes
     * every field is reported as 0; 41 bytes or more also carries the OBD values in one frame and
     * reports at once; between those it sends a 0x42 request and leaves the callback to that
     * reply.
     */
    protected static void getCarInformation(Map<String, Object> map, byte[] data, IKDBleCallBack callBack) {
        if (data.length < 11) {
            map.put("engineFlag", 0);//引擎状态
            map.put("door", 0);//车门状态
            map.put("doorTopLeft", 0);//左前
            map.put("doorTopRight", 0);//右前
            map.put("doorBottomLeft", 0);//左后
            map.put("doorBottomRight", 0);//右后
            map.put("doorTrunk", 0);//后盖
            map.put("doorEngine", 0);//发动机盖
            map.put("doorOil", 0);//油箱盖
            map.put("carDoor", "0,0,0,0,0,0,0");//车辆车门 0未打开1打开
            map.put("window", 0);//车窗状态
            map.put("windowTopLeft", 0);//车窗状态
            map.put("windowTopRight", 0);//车窗状态
            map.put("windowBottomLeft", 0);//车窗状态
            map.put("windowBottomRight", 0);//车窗状态
            map.put("windowSky", 0);//车窗状态
            map.put("carWindow", "0,0,0,0,0");//车辆车窗 0未打开1打开
            map.put("isDefence", 0);//防盗状态（布防撤防）
            map.put("maintenanceStatus", 0);//维修保养提醒
            map.put("acLock", 0);//空调锁车温度
            map.put("acStatus", 0);//空调状态
            map.put("lamp", 0);//车灯
            map.put("lampWidth", 0);
            map.put("lampDipped", 0);
            map.put("lampDistance", 0);
            map.put("lampFog", 0);
            map.put("lampLeft", 0);
            map.put("lampRight", 0);
            map.put("carLamp", "0,0,0,0,0,0");//车辆车灯 0未打开1打开
            map.put("heatSeatSource", 0);//座椅加热
            map.put("heatSeatLeft", 0);
            map.put("heatSeatRight", 0);
            map.put("heatSeat", "0,0");

            callBack.onSuccess(map);
            return;
        }
        int engineFlag = data[2] & 0xFF;//引擎状态
        int cldoor = data[3] & 0xFF;//车门状态
        // Door byte bit 0 is doorTopLeft through bit 6 doorOil; 0x05 sets bits 0 and 2, giving
        // carDoor 1,0,1,0,0,0,0. Bit 7 is not read, though the raw byte, bit 7 included, is still
        // reported as door.
        int doorTopLeft = (cldoor >> 0) & 1;//左前
        int doorTopRight = (cldoor >> 1) & 1;//右前
        int doorBottomLeft = (cldoor >> 2) & 1;//左后
        int doorBottomRight = (cldoor >> 3) & 1;//右后
        int doorTrunk = (cldoor >> 4) & 1;//后盖
        int doorEngine = (cldoor >> 5) & 1;//发动机盖
        int doorOil = (cldoor >> 6) & 1;//油箱盖
        String carDoor = doorTopLeft + "," + doorTopRight + "," + doorBottomLeft + "," + doorBottomRight + "," + doorTrunk + "," + doorEngine + "," + doorOil;
        map.put("engineFlag", engineFlag);//引擎状态
        map.put("door", cldoor);//车门状态
        map.put("doorTopLeft", doorTopLeft);//左前
        map.put("doorTopRight", doorTopRight);//右前
        map.put("doorBottomLeft", doorBottomLeft);//左后
        map.put("doorBottomRight", doorBottomRight);//右后
        map.put("doorTrunk", doorTrunk);//后盖
        map.put("doorEngine", doorEngine);//发动机盖
        map.put("doorOil", doorOil);//油箱盖
        map.put("carDoor", carDoor);//车辆车门 0未打开1打开

        int clWindowStatus = data[4] & 0xFF;//车窗状态
        // Window bits 0 to 4 give the five flags in carWindow order; bits 5 to 7 are not read.
        int windowTopLeft = (clWindowStatus >> 0) & 1;//车窗状态
        int windowTopRight = (clWindowStatus >> 1) & 1;//车窗状态
        int windowBottomLeft = (clWindowStatus >> 2) & 1;//车窗状态
        int windowBottomRight = (clWindowStatus >> 3) & 1;//车窗状态
        int windowSky = (clWindowStatus >> 4) & 1;//车窗状态
        String carWindow = windowTopLeft + "," + windowTopRight + "," + windowBottomLeft + "," + windowBottomRight + "," + windowSky;
        map.put("window", clWindowStatus);//车窗状态
        map.put("windowTopLeft", windowTopLeft);//车窗状态
        map.put("windowTopRight", windowTopRight);//车窗状态
        map.put("windowBottomLeft", windowBottomLeft);//车窗状态
        map.put("windowBottomRight", windowBottomRight);//车窗状态
        map.put("windowSky", windowSky);//车窗状态
        map.put("carWindow", carWindow);//车辆车窗 0未打开1打开

        int isDefence = data[5] & 0xFF;//防盗状态（布防撤防）
        int maintenanceStatus = data[6] & 0xFF;//维修保养提醒
        int acLock = data[7] & 0xFF;//空调锁车温度
        int acStatus = data[8] & 0xFF;//空调状态
        map.put("isDefence", isDefence);//防盗状态（布防撤防）
        map.put("maintenanceStatus", maintenanceStatus);//维修保养提醒
        map.put("acLock", acLock);//空调锁车温度
        map.put("acStatus", acStatus);//空调状态

        int carLampSource = data[9] & 0xFF;//车灯
        // Lamp bits 0 to 5 feed carLamp in bit order; 0x03 gives 1,1,0,0,0,0.
        int carLampWidth = (carLampSource >> 0) & 1;
        int carLampDipped = (carLampSource >> 1) & 1;
        int carLampDistance = (carLampSource >> 2) & 1;
        int carLampFog = (carLampSource >> 3) & 1;
        int carLampLeft = (carLampSource >> 4) & 1;
        int carLampRight = (carLampSource >> 5) & 1;
        String carLampStr = carLampWidth + "," + carLampDipped + "," + carLampDistance + "," + carLampFog + "," + carLampLeft + "," + carLampRight;
        map.put("lamp", carLampSource);//车灯
        map.put("lampWidth", carLampWidth);
        map.put("lampDipped", carLampDipped);
        map.put("lampDistance", carLampDistance);
        map.put("lampFog", carLampFog);
        map.put("lampLeft", carLampLeft);
        map.put("lampRight", carLampRight);
        map.put("carLamp", carLampStr);//车辆车灯 0未打开1打开

        int heatSeatSource = data[10] & 0xFF;//加热座椅
        // Seat heating packs two 4-bit levels: the low nibble is the left seat and the high nibble
        // the right, so 0x21 gives heatSeat 1,2.
        int heatSeatLeft = (heatSeatSource >> 0) & 15;
        int heatSeatRight = (heatSeatSource >> 4) & 15;
        String heatSeat = heatSeatLeft + "," + heatSeatRight;
        map.put("heatSeatSource", heatSeatSource);//座椅加热
        map.put("heatSeatLeft", heatSeatLeft);
        map.put("heatSeatRight", heatSeatRight);
        map.put("heatSeat", heatSeat);

        // A reply of 41 bytes or more is the combined frame; its OBD fields sit at the
        // single-frame offsets of getOBDData plus 9, so carLocation starts at index 11 instead of
        // 2.
        if (data.length >= 41) {

            int carLocation = ((data[11] & 0xFF) << 16) + ((data[12] & 0xFF) << 8) + (data[13] & 0xFF);
            int currentMileage = ((data[14] & 0xFF) << 8) + (data[15] & 0xFF);
            int EnduranceMileage = ((data[16] & 0xFF) << 8) + (data[17] & 0xFF);
            int to_upkeep_mileage = ((data[18] & 0xFF) << 8) + (data[19] & 0xFF);
            int to_upkeep_day = ((data[20] & 0xFF) << 8) + (data[21] & 0xFF);
            double water_temperature = unsigned2signed(((data[22] & 0xFF) << 8) + (data[23] & 0xFF));
            int residual_capacity = ((data[24] & 0xFF) << 8) + (data[25] & 0xFF);

            double outdoor_temperature = unsigned2signed(((data[26] & 0xFF) << 8) + (data[27] & 0xFF));
            double in_vehicle_temperature = unsigned2signed(((data[28] & 0xFF) << 8) + (data[29] & 0xFF));
            double leftAcTemperature = ((data[30] & 0xFF) << 8) + (data[31] & 0xFF);
            double rightAcTemperature = ((data[32] & 0xFF) << 8) + (data[33] & 0xFF);
            String air_conditionStr = leftAcTemperature / 10 + "," + rightAcTemperature / 10;
            map.put("carLocation", carLocation);//车辆位置
            map.put("currentMileage", currentMileage);//当前里程
            map.put("enduranceMileage", EnduranceMileage);//续航里程
            map.put("maintenanceMileage", to_upkeep_mileage);//距下次保养里程
            map.put("maintenanceTime", to_upkeep_day);//距下次保养时间
            map.put("waterTemperature", water_temperature);//水温
            map.put("realTimeOilLevel", residual_capacity);//实时油位
            map.put("outsideTemperature", outdoor_temperature);//外部温度
            map.put("interiorTemperature", in_vehicle_temperature);//车内温度
            map.put("acTemperatureLeft", leftAcTemperature);//空调设置温度左前
            map.put("acTemperatureRight", rightAcTemperature);//空调设置温度右前
            map.put("acTemperature", air_conditionStr);//空调设置温度


            int gear_position = data[34] & 0xFF;
            int oilConsumption = data[35] & 0xFF;
            int batteryCapacity = data[36] & 0xFF;
            double batteryVolta = ((data[37] & 0xFF) << 8) + (data[38] & 0xFF);
            // The combined frame always carries flameoutTime, since 41 bytes reach index 40.
            int flameoutTime = ((data[39] & 0xFF) << 8) + (data[40] & 0xFF);
//          车辆档位格式化和档位文件
            String carGear = "";
            String carGearStr = "";
            switch (gear_position) {
                case 10:               //P
                    carGear = "P";
                    carGearStr = "泊车";
                    break;
                case 11:                //R
                    carGear = "R";
                    carGearStr = "倒车";
                    break;
                case 12:                //N
                    carGear = "N";
                    carGearStr = "空档";
                    break;
                case 13:                //D
                    carGear = "D";
                    carGearStr = "前进";
                    break;
                case 14:               //S
                    carGear = "S";
                    carGearStr = "运动";
                    break;
                case 1:                  //1
                    carGear = "1";
                    carGearStr = "";
                    break;
                case 2:                   //2
                    carGear = "2";
                    carGearStr = "";
                    break;
                case 3:                  //3
                    carGear = "3";
                    carGearStr = "";
                    break;
                case 4:                  //4
                    carGear = "4";
                    carGearStr = "";
                    break;
                case 5:                 //5
                    carGear = "5";
                    carGearStr = "行车";
                    break;
                default:
                    carGear = "N/A";
                    carGearStr = "N/A";
                    break;
            }
            map.put("gearStatus", gear_position);//档位状态
            map.put("oilConsumption", oilConsumption);//油耗
            map.put("batteryCapacity", batteryCapacity);//剩余电量
            map.put("batteryVolta", batteryVolta);//电瓶电压
            map.put("flameoutTime", flameoutTime);
            map.put("gearFormat", carGear);//档位
            map.put("gearDesc", carGearStr);//档位文案

            // Two more bytes, when present, add swHot and seat ventilation, packed as two nibbles
            // like seat heating: low nibble left, high nibble right.
            if (data.length >= 43) {
                int swHot = (data[41] & 0xFF);
                int airSeatSource = data[42] & 0xFF;
                int airSeatLeft = (airSeatSource >> 0) & 15;
                int airSeatRight = (airSeatSource >> 4) & 15;
                String seatVentilation = airSeatLeft + "," + airSeatRight;
                map.put("swHot",swHot);
                map.put("airSeatSource", airSeatSource);//座椅通风
                map.put("airSeatLeft", airSeatLeft);
                map.put("airSeatRight", airSeatRight);
                map.put("seatVentilation", seatVentilation);
            }
            callBack.onSuccess(map);
        } else {
            // The follow-up reply goes through cmdResult with keepExisting set to true, so the
            // door, window and lamp fields set above are kept. That call also dequeues the head
            // and starts the next queued command.
            KDBTFuncManager.sendCommand(0x42, "4200", new IBleCallback() {
                @Override
                public void onSuccess(byte[] obdData) {
                    // An empty follow-up reply fires no callback and leaves the 0x41 head queued,
                    // so no further command is sent from here.
                    if (obdData.length > 0) {
                        cmdResult(true, map, obdData, callBack);
                    }
                }

                @Override
                public void onFailure(BleException exception) {
                    // The fields already decoded from the 0x41 reply are dropped, and the head
                    // fails with 3200 whatever the exception code, unlike the code-by-code mapping
                    // in sendCommand.
                    map.clear();
                    map.put("code", 3200);
                    map.put("message", "蓝牙指令执行失败");
                    callBack.onFailure(map);
                    if (list.size() > 0) {
                        list.remove(0);
                    }
                    if (list.size() > 0) {
                        // Same next-head dispatch as the other handlers; btCmd is read once and
                        // passed through SdkCmdConfig.getDecryptData only when FROM_TYPE is 1.
                        if (TextUtils.equals("CMD_SETWUGAN", String.valueOf(list.get(0).getMap().get("netCmd")))) {
                            String btStr = String.valueOf(list.get(0).getMap().get("btCmd"));
                            if (BleKeyConstants.FROM_TYPE == 1) {
                                btStr = SdkCmdConfig.getDecryptData(btStr);
                            }
                            if (TextUtils.equals("620100", btStr)) {
                                closeWG();
                            } else {
                                openWG();
                            }
                        } else {
                            sendCommand();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the head's command through KDBTFuncManager.openWG. Like sendCommand it reads
     * list.get(0) without a check, so list must be non-empty when it is called, including when a
     * delayed retry fires.
     */
    protected static void openWG() {
        String btStr = "";
        if (BleKeyConstants.FROM_TYPE == 1) {
            btStr = SdkCmdConfig.getDecryptData(String.valueOf(list.get(0).getMap().get("btCmd")));
        } else {
            btStr = String.valueOf(list.get(0).getMap().get("btCmd"));
        }
        cmdWg = btStr;
        Map<String, Object> map = new HashMap<>();
        KDBTFuncManager.openWG(cmdWg, new IBleCallback() {
            @Override
            public void onSuccess(byte[] data) {
                map.clear();
                // A reply starting with 0x05 keeps the head and repeats the whole send 1.5 s later
                // on the main thread; each further 0x05 schedules another repeat. Any other reply,
                // even an empty one, counts as success and the head's callback gets an empty map.
                if (data.length > 0 && data[0] == 0x05) {
                    handler.postDelayed(() -> openWG(), 1500);
                } else {
                    //打开武功，关闭防盗
                    if (list.size() > 0) {
                        list.get(0).getCallBack().onSuccess(map);
                        list.remove(0);
                    }
                    if (list.size() > 0) {
                        if (TextUtils.equals("CMD_SETWUGAN", String.valueOf(list.get(0).getMap().get("netCmd")))) {
                            String btStr = "";
                            if (BleKeyConstants.FROM_TYPE == 1) {
                                btStr = SdkCmdConfig.getDecryptData(String.valueOf(list.get(0).getMap().get("btCmd")));
                            } else {
                                btStr = String.valueOf(list.get(0).getMap().get("btCmd"));
                            }
                            if (TextUtils.equals("620100", btStr)) {
                                closeWG();
                            } else {
                                Log.e("*************1", "--------------");
                                openWG();
                            }
                        } else {
                            sendCommand();
                        }
                    }
                }
            }

            @Override
            public void onFailure(BleException exception) {
                map.clear();
                // Failure mapping is narrower than in sendCommand: only not-connected (3103) and
                // abnormal disconnect (3298, which fails and clears the whole queue) are told
                // apart; every other code fails the head with 3200.
                if (exception.getCode() == BleExceptionCode.BLUETOOTH_CONNECTING_ERR) {
                    map.put("code", 3103);
                    map.put("message", "蓝牙未连接");
                } else if (exception.getCode() == BleExceptionCode.ABNORMAL_DISCONNECT_ERR) {
                    map.put("code", 3298);
                    map.put("message", "蓝牙异常断开");
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).getCallBack().onFailure(map);
                        }
                    }

                    list.clear();
                } else {
                    map.put("code", 3200);
                    map.put("message", "蓝牙指令执行失败");
                }
                if (list.size() > 0) {
                    list.get(0).getCallBack().onFailure(map);
                    list.remove(0);
                }
                if (list.size() > 0) {
                    if (TextUtils.equals("CMD_SETWUGAN", String.valueOf(list.get(0).getMap().get("netCmd")))) {
                        String btStr = "";
                        if (BleKeyConstants.FROM_TYPE == 1) {
                            btStr = SdkCmdConfig.getDecryptData(String.valueOf(list.get(0).getMap().get("btCmd")));
                        } else {
                            btStr = String.valueOf(list.get(0).getMap().get("btCmd"));
                        }
                        if (TextUtils.equals("620100", btStr)) {
                            closeWG();
                        } else {
                            Log.e("*************1", "--------------");
                            openWG();
                        }
                    } else {
                        sendCommand();
                    }
                }
            }
        });
    }

    /**
     * Sends the close request through KDBTFuncManager.closeWG without reading the head's command
     * string; the head is used only to deliver the result. Any reply, including an empty one, is
     * success with an empty map.
     */
    protected static void closeWG() {
        Map<String, Object> map = new HashMap<>();
        KDBTFuncManager.closeWG(new IBleCallback() {
            @Override
            public void onSuccess(byte[] data) {
                map.clear();
                if (list.size() > 0) {
                    list.get(0).getCallBack().onSuccess(map);
                    list.remove(0);
                }
                if (list.size() > 0) {
                    if (TextUtils.equals("CMD_SETWUGAN", String.valueOf(list.get(0).getMap().get("netCmd")))) {
                        String btStr = "";
                        if (BleKeyConstants.FROM_TYPE == 1) {
                            btStr = SdkCmdConfig.getDecryptData(String.valueOf(list.get(0).getMap().get("btCmd")));
                        } else {
                            btStr = String.valueOf(list.get(0).getMap().get("btCmd"));
                        }
                        if (TextUtils.equals("620100", btStr)) {
                            closeWG();
                        } else {
                            Log.e("*************1", "--------------");
                            openWG();
                        }
                    } else {
                        sendCommand();
                    }
                }
            }

            @Override
            public void onFailure(BleException exception) {
                // Same failure mapping as openWG: 3103 for not connected, 3298 with the whole
                // queue failed and cleared, otherwise 3200 for the head only.
                if (exception.getCode() == BleExceptionCode.BLUETOOTH_CONNECTING_ERR) {
                    map.put("code", 3103);
                    map.put("message", "蓝牙未连接");
                } else if (exception.getCode() == BleExceptionCode.ABNORMAL_DISCONNECT_ERR) {
                    map.put("code", 3298);
                    map.put("message", "蓝牙异常断开");
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).getCallBack().onFailure(map);
                        }
                    }
                    list.clear();
                } else {
                    map.put("code", 3200);
                    map.put("message", "蓝牙指令执行失败");
                }
                if (list.size() > 0) {
                    list.get(0).getCallBack().onFailure(map);
                    list.remove(0);
                }
                if (list.size() > 0) {
                    if (TextUtils.equals("CMD_SETWUGAN", String.valueOf(list.get(0).getMap().get("netCmd")))) {
                        String btStr = "";
                        if (BleKeyConstants.FROM_TYPE == 1) {
                            btStr = SdkCmdConfig.getDecryptData(String.valueOf(list.get(0).getMap().get("btCmd")));
                        } else {
                            btStr = String.valueOf(list.get(0).getMap().get("btCmd"));
                        }
                        if (TextUtils.equals("620100", btStr)) {
                            closeWG();
                        } else {
                            Log.e("*************1", "--------------");
                            openWG();
                        }
                    } else {
                        sendCommand();
                    }
                }
            }
        });
    }

    /**
     * The flag connect records an intentional disconnect: isConnect sets it, and a successful
     * connect resets it to false. While it is true, permission failures are reported, a timeout is
     * silently dropped, and disconnect events are ignored. While it is false, a timeout reconnects
     * on the UI thread with the same arguments.
     */
    protected static void connects(Activity activity, boolean isConnect, Map<String, Object> map, String machineId, String secret, IKDBleCallBack callBack) {
        // Set before the connect request, so the handlers below see the new value even if
        // KDBTFuncManager reports back immediately.
        connect = isConnect;
        // The map is the caller's and is reused for every result, including those of reconnect
        // calls, which pass the same map along; the success and failure handlers clear it before
        // writing to it.
        KDBTFuncManager.connect(isConnect, machineId, secret, new IConnectCallback() {
            @Override
            public void onConnectSuccess() {
                //是否是主动断开
                connect = false;
                background = false;
                KDBTFuncManager.setBluetoothDevice();
                map.clear();
                callBack.onSuccess(map);
            }

            @Override
            public void onConnectFailure(BleException exception) {
                map.clear();
                // Four permission and system-setting failures map to codes 3104, 3107, 3108 and
                // 3109, each reported only while connect is true; while it is false they fire no
                // callback.
                if (exception.getCode() == BleExceptionCode.PERMISSION_SYSTEM_BLUETOOTH_ERR) {//系统蓝牙未开启
                    if (connect) {
                        map.put("code", 3104);
                        map.put("message", "系统蓝牙未开启");
                        callBack.onFailure(map);
                    }
                } else if (exception.getCode() == BleExceptionCode.PERMISSION_SYSTEM_LOCATION_ERR) {//系统定位未开启
                    if (connect) {
                        map.put("code", 3107);
                        map.put("message", "系统定位未开启");
                        callBack.onFailure(map);
                    }

                } else if (exception.getCode() == BleExceptionCode.PERMISSION_APP_LOCATION_ERR) {//定位权限未开启
                    if (connect) {
                        map.put("code", 3108);
                        map.put("message", "应用定位未开启");
                        callBack.onFailure(map);
                    }
                } else if (exception.getCode() == BleExceptionCode.PERMISSION_BLUETOOTH_CONNECT_ERR) {//附近的设备权限未开启

                    if (connect) {
                        map.put("code", 3109);
                        map.put("message", "附近的设备权限未开启");
                        callBack.onFailure(map);
                    }
                } else if (exception.getCode() == BleExceptionCode.CONNECTING_TIME_OUT) {//连接超时
                    if (connect) {

                    } else {
                        // Reconnects by calling connects again with the current flag, which is
                        // false in this branch, so repeated timeouts keep retrying until a connect
                        // succeeds or connect becomes true through disConnect.
                        activity.runOnUiThread(() -> connects(activity, connect, map, machineId, secret, callBack));
                    }

                } else if (exception.getCode() == BleExceptionCode.CONNECT_ERR || exception.getCode() == BleExceptionCode.CONNECTING_ERR) {//连接断开

                } else if (exception.getCode() == BleExceptionCode.CONNECTED_ERR) {//已经连接成功
                    // CONNECT_ERR and CONNECTING_ERR fire no callback; CONNECTED_ERR fails with
                    // the cleared map, which carries no code or message.
                    callBack.onFailure(map);
                } else {
                    // Any other code fails with 10086 and the exception's description as the
                    // message.
                    map.put("code", 10086);
                    map.put("message", "" + exception.getDescription());
                    callBack.onFailure(map);
                }
            }

            @Override
            public void onDisconnect(boolean isActiveDisConnected) {
                if (connect) {

                } else {
                    // A disconnect seen while connect is false reconnects only when the activity
                    // is in the foreground and bleType is true; in the background it only sets
                    // background, so no reconnect starts from here.
                    if (ForegroundChecker.isForeground(activity)) {
                        if (bleType) {
                            activity.runOnUiThread(() -> connects(activity, connect, map, machineId, secret, callBack));
                        }
                    } else {
                        background = true;
                    }
                }
            }
        });
    }


    /**
     * Ends the link and sets connect to true on success, which stops the connects handlers from
     * reconnecting on the disconnect that follows.
     */
    protected static void disConnect(IKDBleCallBack callBack) {
        Map<String, Object> map = new HashMap<>();
        // When KDBTFuncManager already reports no connection, setConnectStatus is called and the
        // caller succeeds at once with an empty map, without sending a disconnect request.
        if (!KDBTFuncManager.getConnectStatus()) {
            KDBTFuncManager.setConnectStatus();
            connect = true;
            callBack.onSuccess(map);
            return;
        }
        KDBTFuncManager.disConnect(new IBleCallback() {
            @Override
            public void onSuccess(byte[] data) {
                connect = true;
                map.clear();
                callBack.onSuccess(map);
            }

            @Override
            public void onFailure(BleException exception) {
                // A failed disconnect leaves connect unchanged and reports 3202.
                map.clear();
                map.put("code", 3202);
                map.put("message", "断开连接返回结果错误");
                callBack.onFailure(map);
            }
        });
    }

    /**
     * Registers under tag a listener that passes each value from KDBTFuncManager to
     * state.onSuccess; removeContentState hands the same tag to contentStateRemove.
     */
    protected static void getContentState(String tag, IContentState state) {
        KDBTFuncManager.contentStateChange(tag, value -> {
            state.onSuccess(value);
        });
    }

    protected static void removeContentState(String tag) {
        KDBTFuncManager.contentStateRemove(tag);
    }

    /**
     * Same forwarding pattern for signal values, which are delivered to callback.onGetRssi;
     * wgSignalRemove hands the matching tag to setWgSignalRemove.
     */
    protected static void getWgSignalChange(String tag, IGetRssiCallback callback) {
        KDBTFuncManager.signalChange(tag, value -> {
            callback.onGetRssi(value);
        });
    }

    protected static void wgSignalRemove(String tag) {
        KDBTFuncManager.setWgSignalRemove(tag);
    }

    /**
     * 蓝牙信号回调
     *
     * @param tag 蓝牙
     */
    protected static void getRssiChange(String tag, IBleRssiCallBack back) {
        // Passes each value from KDBTFuncManager.rssiChange to back.onSuccess; rssiBleRemove takes
        // the same tag.
        KDBTFuncManager.rssiChange(tag, value -> {
            back.onSuccess(value);
        });
    }

    // 关闭蓝牙信号回调
    protected static void rssiBleRemove(String tag) {
        KDBTFuncManager.setRssiBleRemove(tag);
    }

    protected static void setFirmwareUpgrade(String path, String
            url, IfirmwareUpgradeCallBack back, IKDBleCallBack callBack) {
        // Delegates to the UploadDownloadUtils singleton with fileName as the file name, passing
        // both callbacks through unchanged.
        UploadDownloadUtils.getInstance().downloadDocument(path, fileName, url, back, callBack);
    }

    /**
     * Sets the BLE device name in BleConfig. The prefix CA_CCA is used alone; otherwise the name
     * is prefix plus the last four characters of contentWithMachineId, so prefix AB with id
     * 0012345678 gives AB5678. An id of three characters or fewer sets no name.
     */
    protected static void setDeviceID() {
        if (TextUtils.equals("CA_CCA", prefix)) {
            BleConfig.getInstance().setDevName(prefix);
        } else {
            if (contentWithMachineId.length() > 3) {
                String idSuffix = contentWithMachineId.substring(contentWithMachineId.length() - 4);
                String devName = prefix + idSuffix;
                BleConfig.getInstance().setDevName(devName);
            }
        }
    }

    /**
     * 16位无符号数转有符号
     */
    protected static int unsigned2signed(int unsigned) {
        // Maps a 16-bit value from 0..65535 to -32768..32767: 65526 (0xFFF6) becomes -10, 32768
        // becomes -32768, and 32767 stays as it is.
        if (unsigned >= 32768) {
            return unsigned - 65536;
        }
        return unsigned;
    }

}
