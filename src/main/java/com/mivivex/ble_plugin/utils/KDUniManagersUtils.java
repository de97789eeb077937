/*
 * Drives a queue of JS requests to a BLE device through KDBTFuncManager and turns each reply into
 * a map for uni-app callbacks. sendCommand, openWG and closeWG all act on list.get(0); when its
 * result settles they invoke the head's callback, remove it and start the new head, choosing
 * closeWG, openWG or sendCommand from its netCmd and btCmd. cmdResult switches on a reply's first
 * byte, while getCarInformation and getOBDData decode status data; the former may send a follow-up
 * request whose reply is merged into the same map. connects and disConnect manage the link through
 * the static connect and background flags.
 */
package com.mivivex.ble_plugin.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mivivex.ble_plugin.bean.UniJSCallbackBean;
import com.mivivex.ble_plugin.ble.KDBTFuncManager;
import com.mivivex.ble_plugin.callback.IBleCallback;
import com.mivivex.ble_plugin.callback.IConnectCallback;
import com.mivivex.ble_plugin.callback.IKDBleCallBack;
import com.mivivex.ble_plugin.common.BleConfig;
import com.mivivex.ble_plugin.common.BleExceptionCode;
import com.mivivex.ble_plugin.exception.BleException;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KDUniManagersUtils extends UniModule {

    /**
     * Static, so shared by every instance: set true by onDisconnect in connects when the activity
     * is not in the foreground, and reset to false by a successful connect.
     */
    public static boolean background = false;
    /**
     * Static switch read only by onDisconnect in connects: when true and the activity is in the
     * foreground, a dropped link is reconnected at once. Nothing in this class sets it.
     */
    public static boolean bleType = false;
    /**
     * Static and shared by all instances. Besides its role during connects, disConnect sets it
     * true, which makes later onDisconnect and connect-timeout callbacks skip their automatic
     * reconnect until a successful connect resets it.
     */
    public static boolean connect = false;
    public static boolean backgroundType = false;

    /**
     * Bound to the main looper, so the 1500 ms openWG retries posted from BLE callbacks run on the
     * main thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read by setDeviceID together with prefix; both must be set before that call, and
     * contentWithMachineId must be non-null unless prefix is CA_CCA.
     */
    protected String contentWithMachineId;
    protected String prefix;
    /**
     * FIFO of pending JS requests. Index 0 is the entry in flight; its map supplies btCmd, cmdType
     * and netCmd, and its success and failure callbacks receive the result. Each completion path
     * removes the head and then dispatches the new head, so commands from this queue are driven
     * one after another.
     */
    protected List<UniJSCallbackBean> list = new ArrayList<>();
    protected UniJSCallback logCallBack;
    /**
     * Overwritten by every openWG call, delayed retries included, with the current head's btCmd.
     */
    protected String cmdWg = "";


    private int rssis = 0;


    /**
     * Location-only permission set.
     */
    protected final String[] mPermission = {Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Bluetooth plus location permission set; BLUETOOTH_CONNECT, BLUETOOTH_SCAN and
     * BLUETOOTH_ADVERTISE are runtime permissions only from Android 12 (API 31) on.
     */
    protected final String[] mPermissions = {Manifest.permission.BLUETOOTH_CONNECT , Manifest.permission.BLUETOOTH_SCAN
            , Manifest.permission.BLUETOOTH_ADVERTISE ,Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * External-storage read and write pair.
     */
    protected final String[] permission = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * File name under which setFirmwareUpgrade stores the download inside the given path.
     */
    String fileName = "gujian.hex";

    /**
     * Sends the head entry's btCmd with its cmdType and routes the outcome. Precondition: list is
     * non-empty and the head map holds btCmd and an Integer cmdType; the cast unboxes, so a
     * missing cmdType throws before anything is sent. One fresh map per send is shared by both
     * callbacks.
     */
    protected void sendCommand() {
        String cmd = String.valueOf(list.get(0).getMap().get("btCmd"));
        int cmdType = (int) list.get(0).getMap().get("cmdType");
        Map<String, Object> map = new HashMap<>();
        KDBTFuncManager.sendCommand(cmdType, cmd, new IBleCallback() {
            @Override
            public void onSuccess(byte[] data) {
                // An empty payload is ignored: no callback runs and the head stays queued.
                if (data.length > 0) {
                    // Guards against a queue emptied meanwhile, for instance by an
                    // abnormal-disconnect failure that cleared it.
                    if (list.size() > 0) {
                        // keepExisting is false, so cmdResult starts from an empty map.
                        cmdResult(false, map, data, list.get(0).getSuccess(), list.get(0).getFailure());
                    }
                }
            }

            @Override
            public void onFailure(BleException exception) {
                // Clearing keeps only code and message in the failure payload.
                map.clear();
                if (exception.getCode() == BleExceptionCode.ENGINE_COMMAND_ERROR) {
                    // The same exception code maps to different results depending on whether btCmd
                    // contains 6504: ENGINE_COMMAND_ERROR with a btCmd such as 650401 gives 3220,
                    // while with 650501 it gives 3221.
                    if (cmd.contains("6504")) {
                        map.put("code", 3220);
                        map.put("message", "当前车辆已经启动请勿重复启动车辆");
                    } else {
                        map.put("code", 3221);
                        map.put("message", "检测到车内已手动切换过档位或已进入行驶状态，进入保护模式。请您手动熄火车辆");
                    }
                } else if (exception.getCode() == BleExceptionCode.ENGINE_NOT_CLOSED) {
                    if (cmd.contains("6504")) {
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
                    map.put("code", 3298);
                    map.put("message", " 蓝牙异常断开");
                    if (list.size() > 0) {
                        for (int index = 0; index < list.size(); index++) {
                            list.get(index).getFailure().invoke(map);
                        }
                    }
                    list.clear();
                } else if (exception.getCode() == BleExceptionCode.TIMEOUT) {
                    map.put("code", 3999);
                    map.put("message", " 蓝牙指令控车超时，请您稍后重试");
                } else {
                    map.put("code", 3200);
                    map.put("message", "蓝牙指令执行失败");
                }
                // For every code except abnormal disconnect, only the head is failed and removed;
                // the remaining entries are still dispatched.
                if (list.size() > 0) {
                    list.get(0).getFailure().invoke(map);
                    list.remove(0);
                }
                // Dispatches the new head: netCmd CMD_SETWUGAN with btCmd 620100 goes to closeWG,
                // CMD_SETWUGAN with any other btCmd to openWG, and any other netCmd, including a
                // missing one that String.valueOf turns into the text null, to sendCommand. The
                // same three-way dispatch follows every settled head in this class.
                if (list.size() > 0) {
                    if (TextUtils.equals("CMD_SETWUGAN", String.valueOf(list.get(0).getMap().get("netCmd")))) {
                        if (TextUtils.equals("620100", String.valueOf(list.get(0).getMap().get("btCmd")))) {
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

    /**
     * Decodes one reply by its first byte and reports to callback or failure. Afterwards it drops
     * the queue head and dispatches the next entry, except after a 0x05 reply, which sends the
     * head again, and a short 0x41 reply, whose 0x42 follow-up does it. When keepExisting is true
     * the map is not cleared, so fields already put by getCarInformation are kept and the second
     * reply's fields are merged into the same map.
     */
    protected void cmdResult(boolean keepExisting, Map<String, Object> map, byte[] data, UniJSCallback callback, UniJSCallback failure) {
        if (!keepExisting) {
            map.clear();
        }
        // Masking makes the type unsigned, e.g. 0xC1 is 193, not -63. The callers in this class
        // check data.length > 0 first, so data[0] exists. A type not listed below invokes no
        // callback yet still falls through to the dequeue and dispatch at the end.
        int cmdType = data[0] & 0xFF;
        switch (cmdType) {
            case 0x03:
                // Bind reply: byte 2 equal to 1 gives bindState true, any other value false; a
                // reply of fewer than 3 bytes goes to failure with an empty map.
                if (data.length < 3) {
                    failure.invoke(map);
                    break;
                }
                if (data[2] == 1) {
                    map.put("bindState", true);
                } else {
                    map.put("bindState", false);
                }
                callback.invoke(map);
                break;
            // Reply 0x05 reports nothing to JS here. It schedules openWG again after 1500 ms,
            // and the head stays queued for it.
            case 0x05:
                handler.postDelayed(() -> {
                    openWG();
                }, 1500);
                return;
            // Succeeds with an empty map whatever the remaining bytes hold.
            case 0x06: {
                callback.invoke(map);
                break;
            }
            //车辆信息
            case 0x41:
                //获取车辆信息
                getCarInformation(map, data, callback, failure);
                // Replies shorter than 11 bytes were already answered with zero defaults by
                // getCarInformation, and replies of 41 bytes or more were fully decoded there;
                // both fall through to the dequeue here.
                if (data.length >= 11 && data.length < 41) {
                    // The 0x42 follow-up is in flight; its reply dequeues this head.
                    return;
                }
                break;
            // Reached from a direct 0x42 command or from the 4200 follow-up in getCarInformation;
            // in the latter case map still holds the 0x41 fields because that path calls cmdResult
            // with keepExisting true.
            case 0x42:
                getOBDData(map, data, callback);
                break;
            // Only a reply longer than 3 bytes with byte 2 equal to 0x31 gets an answer: byte 3
            // equal to 1 succeeds, any other value fails with 3200. Any other 0x0A reply invokes
            // neither callback, but the head is still removed.
            case 0x0A:
                if (data.length > 3 && data[2] == 0x31) {
                    if (data[3] == 0x01){
                        callback.invoke(map);
                    }else {
                        map.put("code" ,3200);
                        map.put("message" ,"蓝牙指令执行失败");
                        failure.invoke(map);
                    }
                }
                break;
            // Acknowledgement types that succeed with an empty map; 0x65 is not in this list, so a
            // 0x65 reply invokes no callback.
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
                callback.invoke(map);
                break;
            // Fields are read as signed bytes and appear in steps by reply length, with defaults
            // for absent ones. Example, a 7-byte reply: unlockSignal, lockSignal and
            // closePepsStrength come from bytes 3 to 5, the three window, reminder and shift flags
            // keep 1, and exhibitionFlag and unlockingNotStartedFlag keep 0. All nine keys are put
            // for any reply of 3 bytes or more.
            case 0x43:
                if (data.length < 3) {
                    failure.invoke(map);
                    break;
                }
                int wgState = data[2];
                int unlockSignal = 10;
                int lockSignal = 15;
                if (data.length >= 5) {
                    unlockSignal = data[3];
                    lockSignal = data[4];
                }
                int closePepsStrength = 1;
                if (data.length >= 6) {
                    closePepsStrength = data[5];
                }
                int lockUpWindowFlag = 1;
                int departureReminderFlag = 1;
                int shiftAndTurnOffFlag = 1;
                if (data.length >= 9) {
                    lockUpWindowFlag = data[6];
                    departureReminderFlag = data[7];
                    shiftAndTurnOffFlag = data[8];
                }

                int exhibitionFlag = 0;
                if (data.length >= 10) {
                    exhibitionFlag = data[9];
                }
                int unlockingNotStartedFlag = 0;
                if (data.length >= 11) {
                    unlockingNotStartedFlag = data[10];
                }
                map.put("wgState", wgState);
                map.put("unlockSignal", unlockSignal);
                map.put("lockSignal", lockSignal);
                map.put("closePepsStrength", closePepsStrength);
                map.put("lockUpWindowFlag", lockUpWindowFlag);
                map.put("departureReminderFlag", departureReminderFlag);
                map.put("shiftAndTurnOffFlag", shiftAndTurnOffFlag);
                map.put("exhibitionFlag", exhibitionFlag);
                map.put("unlockingNotStartedFlag", unlockingNotStartedFlag);
                callback.invoke(map);
                break;
            case 0x30:
                callback.invoke(map);
                break;
            // The whole reply, type byte included, is decoded as text with the platform default
            // charset (UTF-8 on Android), and version is characters 3 to 6. A reply of 6
            // characters or fewer fails with an empty map.
            case 0x21:
                String versionStr = new String(data, 0, data.length);
                if (versionStr.length() > 6) {
                    map.put("version", versionStr.substring(3, 7));
                    callback.invoke(map);
                } else {
                    failure.invoke(map);
                }
                break;
            // Status reply; fewer than 9 bytes fails with an empty map.
            case 0x44:
                if (data.length < 9) {
                    failure.invoke(map);
                    break;
                }
                // Each byte becomes two hex digits whatever its sign: toHexString of a negative
                // byte gives eight digits such as ffffff9c and only the last two are kept, while
                // 0x0C gives c, padded to 0c. Bytes 0x01 and 0x2C therefore join as 012c, so
                // batteryVolta is 300.
                String batteryHighHex = "0" + Integer.toHexString(data[2]);
                String batteryLowHex = "0" + Integer.toHexString(data[3]);
                int batteryVolta = Integer.parseInt(batteryHighHex.substring(batteryHighHex.length() - 2) + batteryLowHex.substring(batteryLowHex.length() - 2), 16);
                // These three flags are taken as signed bytes, unlike the signal strengths below.
                int isDefence = data[4];
                int engineFlag = data[5];
                int isWugan = data[6];
                String openSignalHex = "0" + Integer.toHexString(data[7]);
                // The same two-digit trick yields the unsigned value, e.g. byte 0xB4 gives 180.
                int openSignalStrength = Integer.parseInt(openSignalHex.substring(openSignalHex.length() - 2), 16);
                String closeSignalHex = "0" + Integer.toHexString(data[8]);
                int closeSignalStrength = Integer.parseInt(closeSignalHex.substring(closeSignalHex.length() - 2), 16);
                map.put("batteryVolta", batteryVolta);
                map.put("isDefence", isDefence);
                map.put("engineFlag", engineFlag);
                map.put("isWugan", isWugan);
                map.put("openSignalStrength", openSignalStrength);
                map.put("closeSignalStrength", closeSignalStrength);
                // isWash is present only for replies of 10 bytes or more; shorter replies leave
                // the key absent rather than 0.
                if (data.length > 9){
                    int isWash = data[9];
                    map.put("isWash" ,isWash);
                }
                callback.invoke(map);
                break;
        }

        if (list.size() > 0) {
            list.remove(0);
        }
        if (list.size() > 0) {
            if (TextUtils.equals("CMD_SETWUGAN", String.valueOf(list.get(0).getMap().get("netCmd")))) {
                if (TextUtils.equals("620100", String.valueOf(list.get(0).getMap().get("btCmd")))) {
                    closeWG();
                } else {
                    openWG();
                }
            } else {
                sendCommand();
            }
        }
    }



    /**
     * Lower-case hex, two characters per byte, high nibble first. The shift sign-extends a
     * negative byte, but the 0xf mask keeps only the nibble: 0xA5 gives a then 5, so the bytes
     * 0xA5 and 0x0F yield a50f.
     */
    public static String bytes2hexFirst(byte[] bytes) {
        String DIGITS = "0123456789abcdef";
        char[] chars = new char[bytes.length * 2];
        //ASCII值截取高低位取ASCII编码对应字符
        for (int i = 0; i < bytes.length; i++) {
            //high去从右边开始数的高四位的值
            chars[i * 2] = DIGITS.charAt(bytes[i] >> 4 & 0xf);
            //low取低四位的值
            chars[i * 2 + 1] = DIGITS.charAt(bytes[i] & 0xf);
        }
        return new String(chars);
    }

    /**
     * Decodes one of three layouts chosen by length and byte 2, putting keys into map, which may
     * already hold fields from getCarInformation. Replies over 18 bytes carry every field from
     * byte 2 on; replies of up to 18 bytes carry one half, selected by whether byte 2 equals 1.
     * Too-short replies of each kind get zero defaults and invoke; decoded replies end with
     * invokeAndKeepAlive. In the zero defaults gearFormat and gearDesc are the integer 0, not
     * strings.
     */
    protected void getOBDData(Map<String, Object> map, byte[] data, UniJSCallback callback) {
        if (data.length > 18) {
            // Lengths 19 to 29 are too short for the full layout, which needs bytes 2 to 29, so
            // they get the zero defaults.
            if (data.length < 30) {
                map.put("carLocation", 0);
                map.put("currentMileage", 0);
                map.put("enduranceMileage", 0);
                map.put("maintenanceMileage", 0);
                map.put("maintenanceTime", 0);
                map.put("waterTemperature", 0);
                map.put("realTimeOilLevel", 0);
                map.put("outsideTemperature", 0);
                map.put("interiorTemperature", 0);
                map.put("acTemperatureLeft", 0);
                map.put("acTemperatureRight", 0);
                map.put("acTemperature", "0,0");
                map.put("gearStatus", 0);
                map.put("oilConsumption", 0);
                map.put("batteryCapacity", 0);
                map.put("batteryVolta", 0);
                map.put("gearFormat", 0);
                map.put("gearDesc", 0);
                callback.invoke(map);
                return;
            }
            // Three-byte big-endian value: bytes 01 02 03 give 0x010203, i.e. 66051. The two-byte
            // fields below follow the same pattern with two bytes.
            int carLocation = ((0xff & data[2]) << 8 * 2) + ((0xff & data[3]) << 8 * 1) + ((0xff & data[4]) << 8 * 0);
            int currentMileage = ((0xff & data[5]) << 8 * 1) + ((0xff & data[6]) << 8 * 0);
            int enduranceMileage = ((0xff & data[7]) << 8 * 1) + ((0xff & data[8]) << 8 * 0);
            int maintenanceMileage = ((0xff & data[9]) << 8 * 1) + ((0xff & data[10]) << 8 * 0);
            int maintenanceTime = ((0xff & data[11]) << 8 * 1) + ((0xff & data[12]) << 8 * 0);
            // Temperatures are signed 16-bit: bytes FF F6 give 65526, which unsigned2signed turns
            // into -10.
            double waterTemperature = unsigned2signed(((0xff & data[13]) << 8 * 1) + ((0xff & data[14]) << 8 * 0));
            int realTimeOilLevel = ((0xff & data[15]) << 8 * 1) + ((0xff & data[16]) << 8 * 0);

            double outsideTemperature = unsigned2signed(((0xff & data[17]) << 8 * 1) + ((0xff & data[18]) << 8 * 0));
            double interiorTemperature = unsigned2signed(((0xff & data[19]) << 8 * 1) + ((0xff & data[20]) << 8 * 0));
            // Air-conditioning values stay raw in their own keys; the combined string divides by
            // 10, so bytes 00 DC give 220 and a part reading 22.0.
            double acTemperatureLeft = ((0xff & data[21]) << 8 * 1) + ((0xff & data[22]) << 8 * 0);
            double acTemperatureRight = ((0xff & data[23]) << 8 * 1) + ((0xff & data[24]) << 8 * 0);
            String acTemperature = (acTemperatureLeft / 10.0) + "," + (acTemperatureRight / 10.0);
            // Single-byte fields are masked to 0..255.
            int gearStatus = data[25] & 0xFF;
            int oilConsumption = data[26] & 0xFF;
            int batteryCapacity = data[27] & 0xFF;
            // Two-byte value kept unscaled and stored as a double, whereas the 0x44 reply in
            // cmdResult puts batteryVolta as an int, so the key's type differs by reply.
            double batteryVolta = ((0xff & data[28]) << 8 * 1) + ((0xff & data[29]) << 8 * 0);
            String gearFormat = "";
            String gearDesc = "";
            // default is taken only for values not listed, such as 0x00 or 0x06, giving N/A for
            // both; its place first in the switch has no effect on matching.
            switch (gearStatus) {
                default:
                    gearFormat = "N/A";
                    gearDesc = "N/A";
                    break;
                case 0x01:
                    gearFormat = "1";
                    gearDesc = "";
                    break;
                case 0x02:
                    gearFormat = "2";
                    gearDesc = "";
                    break;
                case 0x03:
                    gearFormat = "3";
                    gearDesc = "";
                    break;
                case 0x04:
                    gearFormat = "4";
                    gearDesc = "";
                    break;
                case 0x05:
                    gearFormat = "5";
                    gearDesc = "行车";
                    break;
                case 0x0A:
                    gearFormat = "P";
                    gearDesc = "泊车";
                    break;
                case 0x0B:
                    gearFormat = "R";
                    gearDesc = "倒车";
                    break;
                case 0x0C:
                    gearFormat = "N";
                    gearDesc = "空档";
                    break;
                case 0x0D:
                    gearFormat = "D";
                    gearDesc = "前进";
                    break;
                case 0x0E:
                    gearFormat = "S";
                    gearDesc = "运动";
            }
            map.put("carLocation", carLocation);
            map.put("currentMileage", currentMileage);
            map.put("enduranceMileage", enduranceMileage);
            map.put("maintenanceMileage", maintenanceMileage);
            map.put("maintenanceTime", maintenanceTime);
            map.put("waterTemperature", waterTemperature);
            map.put("realTimeOilLevel", realTimeOilLevel);
            map.put("outsideTemperature", outsideTemperature);
            map.put("interiorTemperature", interiorTemperature);
            map.put("acTemperatureLeft", acTemperatureLeft);
            map.put("acTemperatureRight", acTemperatureRight);
            map.put("acTemperature", acTemperature);
            map.put("gearStatus", gearStatus);
            map.put("oilConsumption", oilConsumption);
            map.put("batteryCapacity", batteryCapacity);
            map.put("batteryVolta", batteryVolta);
            map.put("gearFormat", gearFormat);
            map.put("gearDesc", gearDesc);
            // Bytes 30 and 31 are read only when the reply has at least 32 bytes; a 30- or 31-byte
            // reply reports flameoutTime 0.
            if (data.length > 31) {
                int flameoutHigh = data[30] & 0xFF;
                int flameoutLow = data[31] & 0xFF;
                int flameoutTime = ((0xff & flameoutHigh) << 8 * 1) + ((0xff & flameoutLow) << 8 * 0);
                map.put("flameoutTime", flameoutTime);
            } else {
                map.put("flameoutTime", 0);
            }
        } else if (data.length < 3 || (data[2] == 1 && data.length < 18) || (data[2] != 1 && data.length < 16)) {
            map.put("carLocation", 0);
            map.put("currentMileage", 0);
            map.put("enduranceMileage", 0);
            map.put("maintenanceMileage", 0);
            map.put("maintenanceTime", 0);
            map.put("waterTemperature", 0);
            map.put("realTimeOilLevel", 0);
            map.put("outsideTemperature", 0);
            map.put("interiorTemperature", 0);
            map.put("acTemperatureLeft", 0);
            map.put("acTemperatureRight", 0);
            map.put("acTemperature", "0,0");
            map.put("gearStatus", 0);
            map.put("oilConsumption", 0);
            map.put("batteryCapacity", 0);
            map.put("batteryVolta", 0);
            map.put("gearFormat", 0);
            map.put("gearDesc", 0);
            callback.invoke(map);
            return;
        } else {
            // First half, bytes 3 to 17, so only an 18-byte reply reaches it. Only these seven
            // keys are put; keys already in map keep their values.
            if (data[2] == 1) {
                int carLocation = ((0xff & data[3]) << 8 * 2) + ((0xff & data[4]) << 8 * 1) + ((0xff & data[5]) << 8 * 0);
                int currentMileage = ((0xff & data[6]) << 8 * 1) + ((0xff & data[7]) << 8 * 0);
                int enduranceMileage = ((0xff & data[8]) << 8 * 1) + ((0xff & data[9]) << 8 * 0);
                int maintenanceMileage = ((0xff & data[10]) << 8 * 1) + ((0xff & data[11]) << 8 * 0);
                int maintenanceTime = ((0xff & data[12]) << 8 * 1) + ((0xff & data[13]) << 8 * 0);
                double waterTemperature = unsigned2signed(((0xff & data[14]) << 8 * 1) + ((0xff & data[15]) << 8 * 0));
                int realTimeOilLevel = ((0xff & data[16]) << 8 * 1) + ((0xff & data[17]) << 8 * 0);

                map.put("carLocation", carLocation);
                map.put("currentMileage", currentMileage);
                map.put("enduranceMileage", enduranceMileage);
                map.put("maintenanceMileage", maintenanceMileage);
                map.put("maintenanceTime", maintenanceTime);
                map.put("waterTemperature", waterTemperature);
                map.put("realTimeOilLevel", realTimeOilLevel);
            } else {
                // Second half, bytes 3 to 15, with the same encodings as the full layout shifted
                // down by 14 positions.
                double outsideTemperature = unsigned2signed(((0xff & data[3]) << 8 * 1) + ((0xff & data[4]) << 8 * 0));
                double interiorTemperature = unsigned2signed(((0xff & data[5]) << 8 * 1) + ((0xff & data[6]) << 8 * 0));
                double acTemperatureLeft = ((0xff & data[7]) << 8 * 1) + ((0xff & data[8]) << 8 * 0);
                double acTemperatureRight = ((0xff & data[9]) << 8 * 1) + ((0xff & data[10]) << 8 * 0);
                String acTemperature = (acTemperatureLeft / 10.0) + "," + (acTemperatureRight / 10.0);

                int gearStatus = data[11] & 0xFF;
                int oilConsumption = data[12] & 0xFF;
                int batteryCapacity = data[13] & 0xFF;
                double batteryVolta = ((0xff & data[14]) << 8 * 1) + ((0xff & data[15]) << 8 * 0);
                String gearFormat = "";
                String gearDesc = "";
                switch (gearStatus) {
                    default:
                        gearFormat = "N/A";
                        gearDesc = "N/A";
                        break;
                    case 0x01:
                        gearFormat = "1";
                        gearDesc = "";
                        break;
                    case 0x02:
                        gearFormat = "2";
                        gearDesc = "";
                        break;
                    case 0x03:
                        gearFormat = "3";
                        gearDesc = "";
                        break;
                    case 0x04:
                        gearFormat = "4";
                        gearDesc = "";
                        break;
                    case 0x05:
                        gearFormat = "5";
                        gearDesc = "行车";
                        break;
                    case 0x0A:
                        gearFormat = "P";
                        gearDesc = "泊车";
                        break;
                    case 0x0B:
                        gearFormat = "R";
                        gearDesc = "倒车";
                        break;
                    case 0x0C:
                        gearFormat = "N";
                        gearDesc = "空档";
                        break;
                    case 0x0D:
                        gearFormat = "D";
                        gearDesc = "前进";
                        break;
                    case 0x0E:
                        gearFormat = "S";
                        gearDesc = "运动";
                }
                map.put("outsideTemperature", outsideTemperature);
                map.put("interiorTemperature", interiorTemperature);
                map.put("acTemperatureLeft", acTemperatureLeft);
                map.put("acTemperatureRight", acTemperatureRight);
                map.put("acTemperature", acTemperature);
                map.put("gearStatus", gearStatus);
                map.put("oilConsumption", oilConsumption);
                map.put("batteryCapacity", batteryCapacity);
                map.put("batteryVolta", batteryVolta);
                map.put("gearFormat", gearFormat);
                map.put("gearDesc", gearDesc);
                // flameoutTime needs bytes 16 and 17, i.e. an 18-byte reply; a 16- or 17-byte
                // reply reports 0.
                if (data.length > 17) {
                    int flameoutHigh = data[16] & 0xFF;
                    int flameoutLow = data[17] & 0xFF;
                    int flameoutTime = ((0xff & flameoutHigh) << 8 * 1) + ((0xff & flameoutLow) << 8 * 0);
                    map.put("flameoutTime", flameoutTime);
                } else {
                    map.put("flameoutTime", 0);
                }
            }
        }
        // Keep-alive lets the same JS callback receive further results.
        callback.invokeAndKeepAlive(map);
    }

    /**
     * Decodes a 0x41 status reply into map. Under 11 bytes it puts zero defaults and calls
     * success. From 11 bytes, door, window, lamp and seat fields come from bytes 2 to 10; at 41
     * bytes or more the data in bytes 11 to 40 is decoded here too and success runs, otherwise a
     * second request fetches that data and success runs inside getOBDData once the 0x42 reply is
     * merged. In the first two cases cmdResult itself removes the head; in the follow-up case the
     * follow-up's reply or failure does.
     */
    protected void getCarInformation(Map<String, Object> map, byte[] data, UniJSCallback success, UniJSCallback failure) {
        if (data.length < 11) {
            map.put("engineFlag", 0);
            map.put("door", 0);
            map.put("doorTopLeft", 0);
            map.put("doorTopRight", 0);
            map.put("doorBottomLeft", 0);
            map.put("doorBottomRight", 0);
            map.put("doorTrunk", 0);
            map.put("doorEngine", 0);
            map.put("doorOil", 0);
            map.put("carDoor", "0,0,0,0,0,0,0");
            map.put("window", 0);
            map.put("windowTopLeft", 0);
            map.put("windowTopRight", 0);
            map.put("windowBottomLeft", 0);
            map.put("windowBottomRight", 0);
            map.put("windowSky", 0);
            map.put("carWindow", "0,0,0,0,0");
            map.put("isDefence", 0);
            map.put("maintenanceStatus", 0);
            map.put("acLock", 0);
            map.put("acStatus", 0);
            map.put("lamp", 0);
            map.put("lampWidth", 0);
            map.put("lampDipped", 0);
            map.put("lampDistance", 0);
            map.put("lampFog", 0);
            map.put("lampLeft", 0);
            map.put("lampRight", 0);
            map.put("carLamp", "0,0,0,0,0,0");
            map.put("heatSeatSource", 0);
            map.put("heatSeatLeft", 0);
            map.put("heatSeatRight", 0);
            map.put("heatSeat", "0,0");
            success.invoke(map);
            return;
        }

        int engineFlag = data[2] & 0xFF;
        //门的状态
        int door = data[3] & 0xFF;
        // The door byte is a bit field, bits 0 to 6 in the key order below; door 0x11 sets bits 0
        // and 4, so carDoor is 1,0,0,0,1,0,0.
        int doorTopLeft = (door >> 0) & 0x01;
        int doorTopRight = (door >> 1) & 0x01;
        int doorBottomLeft = (door >> 2) & 0x01;
        int doorBottomRight = (door >> 3) & 0x01;
        int doorTrunk = (door >> 4) & 0x01;
        int doorEngine = (door >> 5) & 0x01;
        int doorOil = (door >> 6) & 0x01;
        String carDoor = doorTopLeft + "," + doorTopRight + "," + doorBottomLeft + "," + doorBottomRight + ","
                + doorTrunk + "," + doorEngine + "," + doorOil;
        map.put("engineFlag", engineFlag);
        map.put("door", door);
        map.put("doorTopLeft", doorTopLeft);
        map.put("doorTopRight", doorTopRight);
        map.put("doorBottomLeft", doorBottomLeft);
        map.put("doorBottomRight", doorBottomRight);
        map.put("doorTrunk", doorTrunk);
        map.put("doorEngine", doorEngine);
        map.put("doorOil", doorOil);
        map.put("carDoor", carDoor);
        //窗户的状态
        int window = data[4] & 0xFF;
        // Bits 0 to 4; window 0x10 sets only the last, giving carWindow 0,0,0,0,1.
        int windowTopLeft = (window >> 0) & 0x01;
        int windowTopRight = (window >> 1) & 0x01;
        int windowBottomLeft = (window >> 2) & 0x01;
        int windowBottomRight = (window >> 3) & 0x01;
        int windowSky = (window >> 4) & 0x01;
        String carWindow = windowTopLeft + "," + windowTopRight + ","
                + windowBottomLeft + "," + windowBottomRight + ","
                + windowSky;
        map.put("window", window);
        map.put("windowTopLeft", windowTopLeft);
        map.put("windowTopRight", windowTopRight);
        map.put("windowBottomLeft", windowBottomLeft);
        map.put("windowBottomRight", windowBottomRight);
        map.put("windowSky", windowSky);
        map.put("carWindow", carWindow);
        int isDefence = data[5] & 0xFF;
        int maintenanceStatus = data[6] & 0xFF;
        int acLock = data[7] & 0xFF;
        int acStatus = data[8] & 0xFF;
        map.put("isDefence", isDefence);
        map.put("maintenanceStatus", maintenanceStatus);
        map.put("acLock", acLock);
        map.put("acStatus", acStatus);
        int lamp = data[9] & 0xFF;
        // Bits 0 to 5 in the order of carLamp; bits 6 and 7 are not split out and stay only in
        // lamp.
        int lampWidth = (lamp >> 0) & 0x01;
        int lampDipped = (lamp >> 1) & 0x01;
        int lampDistance = (lamp >> 2) & 0x01;
        int lampFog = (lamp >> 3) & 0x01;
        int lampLeft = (lamp >> 4) & 0x01;
        int lampRight = (lamp >> 5) & 0x01;
        String carLamp = lampWidth + "," + lampDipped + "," + lampDistance + ","
                + lampFog + "," + lampLeft + "," + lampRight;
        map.put("lamp", lamp);
        map.put("lampWidth", lampWidth);
        map.put("lampDipped", lampDipped);
        map.put("lampDistance", lampDistance);
        map.put("lampFog", lampFog);
        map.put("lampLeft", lampLeft);
        map.put("lampRight", lampRight);
        map.put("carLamp", carLamp);
        int heatSeatSource = data[10] & 0xFF;
        // The low nibble is the left seat, the high nibble the right: 0x21 gives heatSeat 1,2.
        int heatSeatLeft = (heatSeatSource >> 0) & 0x0F;
        int heatSeatRight = (heatSeatSource >> 4) & 0x0F;
        String heatSeat = heatSeatLeft + "," + heatSeatRight;
        map.put("heatSeatSource", heatSeatSource);
        map.put("heatSeatLeft", heatSeatLeft);
        map.put("heatSeatRight", heatSeatRight);
        map.put("heatSeat", heatSeat);

        // Same field order and encodings as the full layout in getOBDData, shifted up by 9 bytes
        // (gearStatus at 34 instead of 25), with flameoutTime at bytes 39 and 40 always present.
        if (data.length >= 41) {
            int carLocation = ((0xff & data[11]) << 8 * 2) + ((0xff & data[12]) << 8 * 1) + ((0xff & data[13]) << 8 * 0);
            int currentMileage = ((0xff & data[14]) << 8 * 1) + ((0xff & data[15]) << 8 * 0);
            int enduranceMileage = ((0xff & data[16]) << 8 * 1) + ((0xff & data[17]) << 8 * 0);
            //保养里程
            int maintenanceMileage = ((0xff & data[18]) << 8 * 1) + ((0xff & data[19]) << 8 * 0);
            //保养天数
            int maintenanceTime = ((0xff & data[20]) << 8 * 1) + ((0xff & data[21]) << 8 * 0);
            double waterTemperature = unsigned2signed(((0xff & data[22]) << 8 * 1) + ((0xff & data[23]) << 8 * 0));
            int realTimeOilLevel = ((0xff & data[24]) << 8 * 1) + ((0xff & data[25]) << 8 * 0);
            double outsideTemperature = unsigned2signed(((0xff & data[26]) << 8 * 1) + ((0xff & data[27]) << 8 * 0));
            double interiorTemperature = unsigned2signed(((0xff & data[28]) << 8 * 1) + ((0xff & data[29]) << 8 * 0));
            double acTemperatureLeft = ((0xff & data[30]) << 8 * 1) + ((0xff & data[31]) << 8 * 0);
            double acTemperatureRight = ((0xff & data[32]) << 8 * 1) + ((0xff & data[33]) << 8 * 0);
            String acTemperature = (acTemperatureLeft / 10.0) + "," + (acTemperatureRight / 10.0);
            map.put("carLocation", carLocation);
            map.put("currentMileage", currentMileage);
            map.put("enduranceMileage", enduranceMileage);
            map.put("maintenanceMileage", maintenanceMileage);
            map.put("maintenanceTime", maintenanceTime);
            map.put("waterTemperature", waterTemperature);
            map.put("realTimeOilLevel", realTimeOilLevel);
            map.put("outsideTemperature", outsideTemperature);
            map.put("interiorTemperature", interiorTemperature);
            map.put("acTemperatureLeft", acTemperatureLeft);
            map.put("acTemperatureRight", acTemperatureRight);
            map.put("acTemperature", acTemperature);
            int gearStatus = data[34] & 0xFF;
            int oilConsumption = data[35] & 0xFF;
            int batteryCapacity = data[36] & 0xFF;
            double batteryVolta = ((0xff & data[37]) << 8 * 1) + ((0xff & data[38]) << 8 * 0);
            int flameoutTime = ((0xff & data[39]) << 8 * 1) + ((0xff & data[40]) << 8 * 0);
            String gearFormat = "";
            String gearDesc = "";
            // Unlike getOBDData, numbered gears 1..4 leave gearDesc as the empty string it was set
            // to above.
            switch (gearStatus) {
                default:
                    gearFormat = "N/A";
                    gearDesc = "N/A";
                    break;
                case 0x01:
                    gearFormat = "1";
                    break;
                case 0x02:
                    gearFormat = "2";
                    break;
                case 0x03:
                    gearFormat = "3";
                    break;
                case 0x04:
                    gearFormat = "4";
                    break;
                case 0x05:
                    gearFormat = "5";
                    gearDesc = "行车";
                    break;
                case 0x0A:
                    gearFormat = "P";
                    gearDesc = "泊车";
                    break;
                case 0x0B:
                    gearFormat = "R";
                    gearDesc = "倒车";
                    break;
                case 0x0C:
                    gearFormat = "N";
                    gearDesc = "空档";
                    break;
                case 0x0D:
                    gearFormat = "D";
                    gearDesc = "前进";
                    break;
                case 0x0E:
                    gearFormat = "S";
                    gearDesc = "运动";
            }
            map.put("gearStatus", gearStatus);
            map.put("oilConsumption", oilConsumption);
            map.put("batteryCapacity", batteryCapacity);
            map.put("batteryVolta", batteryVolta);
            map.put("flameoutTime", flameoutTime);
            map.put("gearFormat", gearFormat);
            map.put("gearDesc", gearDesc);
            // Two optional bytes: 41 as swHot, 42 split into nibbles like the heated seats;
            // without them all five keys are 0 and seatVentilation is 0,0.
            if (data.length >= 43) {
                int swHot = data[41] & 0xFF;
                int airSeatSource = data[42] & 0xFF;
                int airSeatLeft = (airSeatSource >> 0) & 0x0F;
                int airSeatRight = (airSeatSource >> 4) & 0x0F;
                String seatVentilation = airSeatLeft + "," + airSeatRight;
                map.put("swHot", swHot);
                map.put("airSeatSource", airSeatSource);
                map.put("airSeatLeft", airSeatLeft);
                map.put("airSeatRight", airSeatRight);
                map.put("seatVentilation", seatVentilation);
            } else {
                map.put("swHot", 0);
                map.put("airSeatSource", 0);
                map.put("airSeatLeft", 0);
                map.put("airSeatRight", 0);
                map.put("seatVentilation", "0,0");
            }
            // Uses invoke, whereas the follow-up path ends in getOBDData with invokeAndKeepAlive.
            success.invoke(map);
        } else {
            // Short reply: fetch the remaining vehicle data separately
            KDBTFuncManager.sendCommand(66, "4200", new IBleCallback() {
                @Override
                public void onSuccess(byte[] data) {
                    if (data.length > 0) {
                        // keepExisting true keeps the fields already put in map, so the 0x42 data
                        // is added to them before success runs.
                        cmdResult(true, map, data, success, failure);
                    }
                }

                @Override
                public void onFailure(BleException exception) {
                    // Clearing drops the 0x41 fields already decoded, so failure receives only
                    // code and message. The head is removed here because cmdResult returned early
                    // for the 0x41 reply without dequeuing.
                    map.clear();
                    map.put("code", 3200);
                    map.put("message", "蓝牙指令执行失败");
                    failure.invoke(map);
                    if (list.size() > 0) {
                        list.remove(0);
                    }
                    if (list.size() > 0) {
                        if (TextUtils.equals("CMD_SETWUGAN", String.valueOf(list.get(0).getMap().get("netCmd")))) {
                            if (TextUtils.equals("620100", String.valueOf(list.get(0).getMap().get("btCmd")))) {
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
     * Reads a 16-bit value as two's complement: 0x7FFF stays 32767, 0x8000 becomes -32768 and
     * 0xFFFF becomes -1. Inputs are expected in 0..0xFFFF.
     */
    protected static int unsigned2signed(int unsigned) {
        if (unsigned >= 0x8000)
            return unsigned - 0x10000;
        else
            return unsigned;
    }

    /**
     * Sends the head's btCmd through KDBTFuncManager.openWG and requires a non-empty list. The map
     * is fresh per call and cleared in each callback, so success receives an empty map.
     */
    protected void openWG() {
        cmdWg = String.valueOf(list.get(0).getMap().get("btCmd"));
        Map<String, Object> map = new HashMap<>();
        KDBTFuncManager.openWG(cmdWg, new IBleCallback() {
            @Override
            public void onSuccess(byte[] data) {
                map.clear();
                // A reply starting with 5 is sent again after 1500 ms without dequeuing, so the
                // same head is repeated for as long as the device answers 5. An empty reply takes
                // the success path.
                if (data.length > 0 && data[0] == 5) {
                    handler.postDelayed(() -> {
                        openWG();
                    }, 1500);
                } else {
                    if (list.size() > 0) {
                        list.get(0).getSuccess().invoke(map);
                        list.remove(0);
                    }
                    if (list.size() > 0) {
                        if (TextUtils.equals("CMD_SETWUGAN", String.valueOf(list.get(0).getMap().get("netCmd")))) {
                            if (TextUtils.equals("620100", String.valueOf(list.get(0).getMap().get("btCmd")))) {
                                closeWG();
                            } else {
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
                // A narrower mapping than in sendCommand: not-connected 3103, abnormal disconnect
                // 3298 (failing and clearing the whole queue as there), and 3200 for everything
                // else.
                if (exception.getCode() == BleExceptionCode.BLUETOOTH_CONNECTING_ERR) {
                    map.put("code", 3103);
                    map.put("message", "蓝牙未连接");
                } else if (exception.getCode() == BleExceptionCode.ABNORMAL_DISCONNECT_ERR) {
                    map.put("code", 3298);
                    map.put("message", "蓝牙异常断开");
                    if (list.size() > 0) {
                        for (int index = 0; index < list.size(); index++) {
                            list.get(index).getFailure().invoke(map);
                        }
                    }
                    list.clear();
                } else {
                    map.put("code", 3200);
                    map.put("message", "蓝牙指令执行失败");
                }
                if (list.size() > 0) {
                    list.get(0).getFailure().invoke(map);
                    list.remove(0);
                }
                if (list.size() > 0) {
                    if (TextUtils.equals("CMD_SETWUGAN", String.valueOf(list.get(0).getMap().get("netCmd")))) {
                        if (TextUtils.equals("620100", String.valueOf(list.get(0).getMap().get("btCmd")))) {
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

    /**
     * Sends the close request without reading btCmd, then settles the head like openWG: success
     * with an empty map, or a failure code, followed by dequeue and dispatch.
     */
    protected void closeWG() {
        Map<String, Object> map = new HashMap<>();
        KDBTFuncManager.closeWG(new IBleCallback() {
            @Override
            public void onSuccess(byte[] data) {
                map.clear();
                if (list.size() > 0) {
                    list.get(0).getSuccess().invoke(map);
                    list.remove(0);
                }
                if (list.size() > 0) {
                    if (TextUtils.equals("CMD_SETWUGAN", String.valueOf(list.get(0).getMap().get("netCmd")))) {
                        if (TextUtils.equals("620100", String.valueOf(list.get(0).getMap().get("btCmd")))) {
                            closeWG();
                        } else {
                            openWG();
                        }
                    } else {
                        sendCommand();
                    }
                }
            }

            @Override
            public void onFailure(BleException exception) {
                // The map is new for this call and unused by onSuccess on this path, so the
                // failure payload holds only code and message without a clear.
                if (exception.getCode() == BleExceptionCode.BLUETOOTH_CONNECTING_ERR) {
                    map.put("code", 3103);
                    map.put("message", "蓝牙未连接");
                } else if (exception.getCode() == BleExceptionCode.ABNORMAL_DISCONNECT_ERR) {
                    map.put("code", 3298);
                    map.put("message", "蓝牙异常断开");
                    if (list.size() > 0) {
                        for (int index = 0; index < list.size(); index++) {
                            list.get(index).getFailure().invoke(map);
                        }
                    }
                    list.clear();
                } else {
                    map.put("code", 3200);
                    map.put("message", "蓝牙指令执行失败");
                }
                if (list.size() > 0) {
                    list.get(0).getFailure().invoke(map);
                    list.remove(0);
                }
                if (list.size() > 0) {
                    if (TextUtils.equals("CMD_SETWUGAN", String.valueOf(list.get(0).getMap().get("netCmd")))) {
                        if (TextUtils.equals("620100", String.valueOf(list.get(0).getMap().get("btCmd")))) {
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

    /**
     * Connects to the device by machine id and secret. The static connect flag holds isConnect
     * during the attempt. True means a connect the user asked for (or a deliberate disconnect): it
     * suppresses automatic reconnects, and only such a connect gets the generic error report below.
     */
    protected void connects(Activity activity, boolean isConnect, Map<String, Object> map, String machineId, String secret, UniJSCallback success, UniJSCallback failure) {
        // Stored before the attempt because the callbacks below read the static flag, not the
        // parameter; a later disConnect can change what they see.
        connect = isConnect;
        KDBTFuncManager.connect(connect, machineId, secret, new IConnectCallback() {
            @Override
            public void onConnectSuccess() {
                // Cleared so that later drops are eligible for automatic reconnect. success is
                // kept alive, so the same JS callback fires again after each reconnect.
                connect = false;
                background = false;
                KDBTFuncManager.setBluetoothDevice();
                map.clear();
                success.invokeAndKeepAlive(map);
            }

            @Override
            public void onConnectFailure(BleException exception) {
                map.clear();
                // Permission and system-setting errors report 3104, 3107, 3108 or 3109 whatever
                // the connect flag holds.
                if (exception.getCode() == BleExceptionCode.PERMISSION_SYSTEM_BLUETOOTH_ERR) {
                    map.put("code", 3104);
                    map.put("message", "系统蓝牙未开启");
                    failure.invokeAndKeepAlive(map);
                } else if (exception.getCode() == BleExceptionCode.PERMISSION_SYSTEM_LOCATION_ERR) {
                    map.put("code", 3107);
                    map.put("message", "系统定位未开启");
                    failure.invokeAndKeepAlive(map);
                } else if (exception.getCode() == BleExceptionCode.PERMISSION_APP_LOCATION_ERR) {
                    map.put("code", 3108);
                    map.put("message", "应用定位未开启");
                    failure.invokeAndKeepAlive(map);
                }else if (exception.getCode() == BleExceptionCode.PERMISSION_BLUETOOTH_CONNECT_ERR) {
                    map.put("code", 3109);
                    map.put("message", "附近的设备权限未开启");
                    failure.invokeAndKeepAlive(map);
                }else if (exception.getCode() == BleExceptionCode.CONNECTING_TIME_OUT) {
                    // Timeout retries only automatic attempts, posted on the UI thread with the
                    // same arguments; passing connect, now false, keeps the retry automatic. A
                    // user-requested attempt that times out reports nothing.
                    if (!connect) {
                        activity.runOnUiThread(() -> {
                            connects(activity, connect, map, machineId, secret, success, failure);
                        });
                    }
                } else if (exception.getCode() == BleExceptionCode.CONNECT_ERR || exception.getCode() == BleExceptionCode.CONNECTING_ERR) {
                } else if (exception.getCode() == BleExceptionCode.CONNECTED_ERR) {
                    // An already-connected error counts as success with an empty map, but connect
                    // and background are left as they were.
                    success.invokeAndKeepAlive(map);
                } else if (exception.getCode() == BleExceptionCode.TIMEOUT) {
                } else {
                    // The generic 10086 report is limited to user-requested attempts; string
                    // concatenation turns a null description into the text null.
                    if (connect) {
                        map.put("code", 10086);
                        map.put("message", exception.getDescription() + "");
                        failure.invokeAndKeepAlive(map);
                    }
                }
            }

            @Override
            public void onDisconnect(boolean isActiveDisConnected) {
                // Ignored while connect is true. Otherwise a drop while not in the foreground only
                // sets background, and a drop in the foreground reconnects when bleType is true.
                if (!connect)
                    if (!ForegroundChecker.isForeground(activity)) {
                        background = true;
                    } else {
                        if (bleType) {
                            activity.runOnUiThread(() -> {
                                connects(activity, connect, map, machineId, secret, success, failure);
                            });
                        }
                    }
            }
        });
    }

    /**
     * Either way success sets connect true, which stops automatic reconnects. When the manager
     * reports no connection, setConnectStatus is called and success runs at once without a BLE
     * round trip.
     */
    protected void disConnect(UniJSCallback success, UniJSCallback failure) {
        Map<String, Object> map = new HashMap<>();
        if (!KDBTFuncManager.getConnectStatus()) {
            KDBTFuncManager.setConnectStatus();
            connect = true;
            success.invoke(map);
        } else {
            KDBTFuncManager.disConnect(new IBleCallback() {
                @Override
                public void onSuccess(byte[] data) {
                    connect = true;
                    map.clear();
                    success.invoke(map);
                }

                @Override
                public void onFailure(BleException exception) {
                    // A failed disconnect reports 3202 and leaves connect unchanged.
                    map.clear();
                    map.put("code", 3202);
                    map.put("message", "断开连接返回结果错误");
                    failure.invoke(map);
                }
            });
        }
    }

    /**
     * Registers a listener under id; each change is forwarded with invokeAndKeepAlive, so one JS
     * callback receives every event until removeContentState is called with the same id.
     */
    protected void getContentState(String id, UniJSCallback success){
        KDBTFuncManager.contentStateChange(id, data -> {
            success.invokeAndKeepAlive(data);
        });
    }

    protected void removeContentState(String id){
        KDBTFuncManager.contentStateRemove(id);
    }

    /**
     * Same pattern as getContentState, paired with wgSignalRemove under the same id.
     */
    protected void getWgSignalChange(String id, UniJSCallback success){
        KDBTFuncManager.signalChange(id,data -> {
            success.invokeAndKeepAlive(data);
        });
    }
    protected void wgSignalRemove(String id){
        KDBTFuncManager.setWgSignalRemove(id);
    }

    /**
     * Same pattern as getContentState, paired with rssiBleRemove under the same id.
     */
    protected void getRssiChange(String id, UniJSCallback success){
        KDBTFuncManager.rssiChange(id,data -> {
            success.invokeAndKeepAlive(data);
        });
    }
    protected void rssiBleRemove(String id){
        KDBTFuncManager.setRssiBleRemove(id);
    }

    /**
     * Downloads url into path as fileName; progress is kept alive for repeated updates, while
     * success and failure each take the single result map produced by UploadDownloadUtils.
     */
    protected void setFirmwareUpgrade(String path, String url, UniJSCallback success ,UniJSCallback failure , UniJSCallback progress){
        UploadDownloadUtils.getInstance().downloadDocument(path, fileName, url, progress::invokeAndKeepAlive, new IKDBleCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                success.invoke(map);
            }

            @Override
            public void onFailure(Map<String, Object> map) {
                failure.invoke(map);
            }
        });
    }

    /**
     * With prefix CA_CCA the device name is the prefix alone. Otherwise it is prefix plus the last
     * four characters of contentWithMachineId, e.g. prefix P_ and id A1234567 give P_4567; ids of
     * 3 characters or fewer leave the configured name as it was.
     */
    protected void setDeviceID(){
        if (TextUtils.equals("CA_CCA",prefix)) {
            BleConfig.getInstance().setDevName(prefix);
        } else {
            if (contentWithMachineId.length() > 3){
                String devName = prefix + contentWithMachineId.substring(contentWithMachineId.length() - 4);
                BleConfig.getInstance().setDevName(devName);
            }
        }
    }
}
