/*
 * Builds paired payloads for vehicle commands: a hex command string and a JSON string of the same
 * settings, returned together in an EncryptionDataBean. Each builder concatenates two-character
 * hex fields after a leading byte fixed for that builder; in every builder here the second byte
 * equals the number of bytes that follow it. The JSON repeats the payload in decimal under keys
 * such as flag and type. Both strings usually go through EncryptionUtil.encrypt, and any exception
 * is rethrown as an unchecked RuntimeException. No state is kept between calls, so builders can
 * run in any order.
 */
package com.mivivex.ble_plugin.utils.cmdencrypt;

import com.mivivex.ble_plugin.common.cmd.KDCmdAirseatLevel;
import com.mivivex.ble_plugin.common.cmd.KDCmdFunction;
import com.mivivex.ble_plugin.common.cmd.KDCmdHeatseatLevel;
import com.mivivex.ble_plugin.common.cmd.KDCmdSearch;
import com.mivivex.ble_plugin.common.cmd.KDCmdSignal;
import com.mivivex.ble_plugin.common.cmd.KDCmdStartTime;
import com.mivivex.ble_plugin.common.cmd.KDCmdStartUp;
import com.mivivex.ble_plugin.common.cmd.KDCmdTrunk;
import com.mivivex.ble_plugin.common.cmd.KDCmdWindow;
import com.mivivex.ble_plugin.common.cmd.KDCmdWuGan;
import com.mivivex.ble_plugin.utils.EncryptionUtil;
import com.mivivex.ble_plugin.utils.SdkStringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SdkCmdConfig {
    // 加密数值
    public static String getEncryptionData(String data){
        try {
            return EncryptionUtil.encrypt(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 解密数值
    public static String getDecryptData(String data){
        try {
            return EncryptionUtil.decrypt(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 解锁 | 解锁
    public static EncryptionDataBean getLock(boolean unlock) {
        String btString;
        String btNetString;
        btString = "61";
        btString = btString +"01";
        if (unlock) {
            btString = btString + "00";
        } else {
            btString = btString + "01";
        }

        Map<String, Object> map = new HashMap<>();
        if (unlock) {
            map.put("flag", "0");
        } else {
            map.put("flag", "1");
        }

        // Key order in the JSON text follows the HashMap's iteration, which is unspecified; with a
        // single key it has no effect here.
        btNetString = new JSONObject(map).toString();
        EncryptionDataBean dataBean = new EncryptionDataBean();
        // Both fields are encrypted inside one try, so a failure on either throws and no
        // half-filled bean escapes.
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 后备箱 | 后备箱
     * @param kdCmdTrunk KDCmdTrunk
     * @return EncryptionDataBean
     */
    public static EncryptionDataBean getTrunk(KDCmdTrunk kdCmdTrunk) {
        // Starts empty because the default branch never assigns it.
        String btString = "";
        String btNetString ;
        Map<String, Object> map = new HashMap<>();
        // Value 0 gives the zero-payload command 6400 with an empty JSON object. Values 1 and 2
        // append the value as one byte, giving 640101 or 640102, with a matching flag.
        switch (kdCmdTrunk.getTrunkValue()) {
            case 0:
                btString = "6400";
                btNetString = "{}";
                break;
            case 1:
                btString = "6401";
                btString = btString + "01";
                map.put("flag", "1");

                btNetString = new JSONObject(map).toString();
                break;
            case 2:
                btString = "6401";
                btString = btString + "02";
                map.put("flag", "2");
                btNetString = new JSONObject(map).toString();
                break;
            // Any other value leaves btString empty and sets btNetString empty, and both empty
            // strings are still encrypted and returned.
            default:
                btNetString = "";
        }
        EncryptionDataBean dataBean = new EncryptionDataBean();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return dataBean;
    }


    /**
     * 无感唤醒 | 无感唤醒
     * @param kdCmdWuGan KDCmdWuGan
     * @return EncryptionDataBean
     */
    public static EncryptionDataBean getWugan(KDCmdWuGan kdCmdWuGan) {
        String btString = "";
        // Only 0, 1 and 2 give a command, 6201 followed by the value as one byte. There is no
        // default, so any other value leaves btString empty while the JSON below still carries the
        // raw value.
        switch (kdCmdWuGan.getWuGanValue()) {
            case 0:
                btString = "620100";
                break;
            case 1:
                btString = "620101";
                break;
            case 2:
                btString = "620102";
                break;
        }
        EncryptionDataBean dataBean = new EncryptionDataBean();
        Map<String, Object> map = new HashMap<>();
        // flag is the decimal text of the same value, so value 2 gives {"flag":"2"} beside 620102.
        map.put("flag", String.valueOf(kdCmdWuGan.getWuGanValue()));
        String btNetString = new JSONObject(map).toString();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 启动方式 | 启动方式
    public static EncryptionDataBean getStartUp(KDCmdStartUp kdCmdStartUp, int time, int temp) {
        String btString;
        String btNetString;
        btString = "65";
        btString = btString + "04";
        btString = btString + SdkStringUtils.setPadStart( Integer.toHexString(kdCmdStartUp.getStartUpValue()), 2);
        // time is hex in the command but decimal in engine_time, so 30 appears as 1e in one and
        // "30" in the other. Integer.toHexString emits lowercase letters.
        btString = btString + SdkStringUtils.setPadStart(Integer.toHexString(time), 2);
        // Width 4 gives temp two bytes, and the length byte 04 above counts them.
        btString = btString + SdkStringUtils.setPadStart(Integer.toHexString(temp), 4);


        EncryptionDataBean dataBean = new EncryptionDataBean();
        Map<String, Object> map = new HashMap<>();
        map.put("flag", String.valueOf(kdCmdStartUp.getStartUpValue()));
        map.put("engine_time", String.valueOf(time));
        map.put("temperature", String.valueOf(temp));

        // Three keys pass through a HashMap, so their order in the JSON text is not fixed by this
        // code; readers should match by key.
        btNetString = new JSONObject(map).toString();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 启动方式 | 钥匙启动
    public static EncryptionDataBean startUpUkey() {
        String btString;
        String btNetString;
        btString = "65";
        btString = btString + "01";
        btString = btString + "01";
        EncryptionDataBean dataBean = new EncryptionDataBean();
        Map<String, Object> map = new HashMap<>();
        map.put("flag", "0");
        map.put("engine_time", "0");
        btNetString = new JSONObject(map).toString();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 停止发动机
    public static EncryptionDataBean getFlameout() {
        String btString;
        String btNetString;
        btString = "65";
        btString = btString + "02";
        btString = btString + "00";
        btString = btString +  "00";
        EncryptionDataBean dataBean = new EncryptionDataBean();
        Map<String, Object> map = new HashMap<>();
        map.put("flag", "0");
        map.put("engine_time", "0");

        btNetString = new JSONObject(map).toString();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 空调 关闭 开 | 空调
    public static EncryptionDataBean getAc(boolean open) {
        String btString;
        String btNetString;
        btString = "66";
        btString = btString + "01";
        if (open) {
            btString = btString + "01";
        } else {
            btString = btString + "00";
        }
        EncryptionDataBean dataBean = new EncryptionDataBean();
        Map<String, Object> map = new HashMap<>();
        if (open) {
            map.put("flag", "1");

        } else {
            map.put("flag", "0");
        }
        btNetString = new JSONObject(map).toString();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 天窗 关闭 开 | 空调
    public static EncryptionDataBean getAchc(boolean open) {
        String btString;
        String btNetString;
        btString = "6A";
        btString = btString + "01";
        if (open) {
            btString = btString + "01";
        } else {
            btString = btString + "00";
        }

        EncryptionDataBean dataBean = new EncryptionDataBean();
        Map<String, Object> map = new HashMap<>();
        if (open) {
            map.put("flag", "1");

        } else {
            map.put("flag", "0");
        }
        btNetString = new JSONObject(map).toString();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    // 设置座椅加热等级 高中低 | 空调
    public static EncryptionDataBean getHeatseat(KDCmdHeatseatLevel kdCmdHeatseatLeft, KDCmdHeatseatLevel kdCmdHeatseatRight) {
        String btString = "";
        btString = "67";
        btString = btString + "02";
        // Level 3, for example, gives the hex 3, which setPadStart pads to width 2, so the 02
        // length byte above stays correct only while each level fits in one byte.
        btString = btString + SdkStringUtils.setPadStart( Integer.toHexString(kdCmdHeatseatLeft.getHeatseatLevel()), 2);//等级
        btString = btString + SdkStringUtils.setPadStart( Integer.toHexString(kdCmdHeatseatRight.getHeatseatLevel()), 2);//主副

        EncryptionDataBean dataBean = new EncryptionDataBean();
        Map<String, Object> map = new HashMap<>();
        map.put("flag", String.valueOf(kdCmdHeatseatLeft.getHeatseatLevel()));
        map.put("type", String.valueOf(kdCmdHeatseatRight.getHeatseatLevel()));

        String btNetString = new JSONObject(map).toString();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 循环洗 点灭 | 空调
    public static EncryptionDataBean getWash(boolean open) {
        String btString;
        String btNetString;
        btString = "6C";
        btString = btString + "01";
        if (open) {
            btString = btString + "01";
        } else {
            btString = btString + "00";
        }

        EncryptionDataBean dataBean = new EncryptionDataBean();
        Map<String, Object> map = new HashMap<>();
        if (open) {
            map.put("flag", "1");

        } else {
            map.put("flag", "0");
        }
        btNetString = new JSONObject(map).toString();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 座椅风 关闭 高中低 | 空调
    public static EncryptionDataBean getAirseat(KDCmdAirseatLevel kdCmdAirseatLeft, KDCmdAirseatLevel kdCmdAirseatRight) {
        String btString = "";
        btString = "6E";
        btString = btString + "02";
        btString = btString + SdkStringUtils.setPadStart( Integer.toHexString(kdCmdAirseatLeft.getAirseatLevel()), 2);//等级
        btString = btString + SdkStringUtils.setPadStart( Integer.toHexString(kdCmdAirseatRight.getAirseatLevel()), 2);//主副

        EncryptionDataBean dataBean = new EncryptionDataBean();
        Map<String, Object> map = new HashMap<>();
        map.put("flag", String.valueOf(kdCmdAirseatLeft.getAirseatLevel()));
        map.put("type", String.valueOf(kdCmdAirseatRight.getAirseatLevel()));

        String btNetString = new JSONObject(map).toString();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 升降窗
    public static EncryptionDataBean getWindow(KDCmdWindow kdCmdWindow) {
        // Both start empty, so a value that matches no case returns encryptions of empty strings.
        String btString = "";
        String btNetString = "";
        Map<String, Object> map = new HashMap<>();
        // Values 0, 5 and 10 send 6801 with one byte, 00, 01 or 02, and a flag equal to that byte.
        // Every other case sends 6802 04 plus one mask byte, with flag 4 and window set to the
        // mask in decimal.
        switch (kdCmdWindow.getWindowValue()) {
            case 0:
                btString = "6801";
                btString = btString + "00";
                map.put("flag", "0");
                btNetString = new JSONObject(map).toString();
                break;
            // Each single-window case sets one bit in the mask: case 1 is 0x01, 2 is 0x04, 3 is
            // 0x10, 4 is 0x40, 6 is 0x02, 7 is 0x08, 8 is 0x20 and 9 is 0x80. window holds the
            // same number in decimal, so 0x10 is 16.
            case 1:
                btString = "6802";
                btString = btString + "04";
                btString = btString + "01";
                map.put("flag", "4");
                map.put("window", "1");
                btNetString = new JSONObject(map).toString();
                break;
            case 2:
                btString = "6802";
                btString = btString + "04";
                btString = btString + "04";
                map.put("flag", "4");
                map.put("window", "4");
                btNetString = new JSONObject(map).toString();
                break;
            case 3:
                btString = "6802";
                btString = btString + "04";
                btString = btString + "10";
                map.put("flag", "4");
                map.put("window", "16");
                btNetString = new JSONObject(map).toString();
                break;
            case 4:
                btString = "6802";
                btString = btString + "04";
                btString = btString + "40";
                map.put("flag", "4");
                map.put("window", "64");
                btNetString = new JSONObject(map).toString();
                break;
            case 5:
                btString = "6801";
                btString = btString + "01";
                map.put("flag", "1");
                btNetString = new JSONObject(map).toString();
                break;
            case 6:
                btString = "6802";
                btString = btString + "04";
                btString = btString + "02";
                map.put("flag", "4");
                map.put("window", "2");
                btNetString = new JSONObject(map).toString();
                break;
            case 7:
                btString = "6802";
                btString = btString + "04";
                btString = btString + "08";
                map.put("flag", "4");
                map.put("window", "8");
                btNetString = new JSONObject(map).toString();
                break;
            case 8:
                btString = "6802";
                btString = btString + "04";
                btString = btString + "20";
                map.put("flag", "4");
                map.put("window", "32");
                btNetString = new JSONObject(map).toString();
                break;
            case 9:
                btString = "6802";
                btString = btString + "04";
                btString = btString + "80";
                map.put("flag", "4");
                map.put("window", "128");
                btNetString = new JSONObject(map).toString();
                break;
            case 10:
                btString = "6801";
                btString = btString + "02";
                map.put("flag", "2");
                btNetString = new JSONObject(map).toString();
                break;
            case 11:
                btString = "6802";
                btString = btString + "04";
                // 0x55 equals 0x01|0x04|0x10|0x40, the union of cases 1 to 4, so window is 85.
                btString = btString + "55";
                map.put("flag", "4");
                map.put("window", "85");
                btNetString = new JSONObject(map).toString();
                break;
            case 12:
                btString = "6802";
                btString = btString + "04";
                // 0xAA equals 0x02|0x08|0x20|0x80, the union of cases 6 to 9, so window is 170.
                btString = btString + "AA";
                map.put("flag", "4");
                map.put("window", "170");
                btNetString = new JSONObject(map).toString();
                break;
        }

        EncryptionDataBean dataBean = new EncryptionDataBean();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    // 录车钥匙
    public static EncryptionDataBean getSearch(KDCmdSearch kdCmdSearch) {
        String btString = "";
        Map<String, Object> map = new HashMap<>();
        // Because this JSON comes from the raw value before the switch, it carries search_status
        // even when the value matches no case.
        map.put("search_status", String.valueOf(kdCmdSearch.getSearchValue()));
        String btNetString = new JSONObject(map).toString();

        // Only 0, 1 and 2 map to 6901 followed by that value as one byte; any other value leaves
        // btString empty, which is still encrypted.
        switch (kdCmdSearch.getSearchValue()) {
            case 0:
                btString = "6901";
                btString = btString + "00";
                break;
            case 1:
                btString = "6901";
                btString = btString + "01";
                break;
            case 2:
                btString = "6901";
                btString = btString + "02";
                break;
        }

        EncryptionDataBean dataBean = new EncryptionDataBean();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    // 信号
    public static EncryptionDataBean getSignal(KDCmdSignal signal, int rssi, int voltage) {
        String btString;
        // The payload after 63 02 is voltage, then rssi, each as one lowercase hex byte.
        btString = "6302";
        String voltageHex = Integer.toHexString(voltage);
        // Values below 16 get a leading zero so the field is two characters, e.g. 12 becomes 0c.
        // Values from 16 to 255 already give two, but 256 or more gives three and lengthens the
        // command.
        if (voltage<16) {
            voltageHex = "0" + voltageHex;
        }
        btString = btString + voltageHex;

        String rssiHex = Integer.toHexString(rssi);
        if (rssi<16) {
            rssiHex = "0" + rssiHex;
        }
        // For voltage 45 and rssi 200 the command is 63022dc8.
        btString = btString + rssiHex;
        String voltageStr;
        // The JSON side pads each value to three decimal digits: 7 becomes 007, 45 becomes 045,
        // and 120 stays 120. With voltage 45 and rssi 200, signalStr is 045200.
        if (voltage<10) {
            voltageStr="00"+voltage;
        } else if (voltage < 100) {
            voltageStr="0"+voltage;
        } else {
            voltageStr=String.valueOf(voltage);
        }

        String rssiStr;
        if (rssi < 10) {
            rssiStr= "00" + rssi;
        } else if (rssi < 100) {
            rssiStr="0" + rssi ;
        } else {
            rssiStr=String.valueOf(rssi);
        }

        // 三位电压值与三位信号值拼接
        String signalStr = voltageStr + rssiStr;

        String btNetString = "";
        Map<String, Object> map = new HashMap<>();
        // signalValue 0 stores the digits under num and 1 stores them under peps. Any other value
        // leaves btNetString empty, which is still encrypted.
        switch (signal.getSignalValue()) {
            case 0:
                map.put("num", signalStr);
                btNetString = new JSONObject(map).toString();
                break;
            case 1:
                map.put("peps", signalStr);
                btNetString = new JSONObject(map).toString();
                break;
        }

        EncryptionDataBean dataBean = new EncryptionDataBean();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 返回车辆温度给蓝牙
     * @param temperature Integer
     * @return EncryptionDataBean
     */
    public static EncryptionDataBean getTemperature(int temperature) {
        String btString;
        btString = "6B02";
        String temperatureHex = Integer.toHexString(temperature);
        // Pads to four hex digits: 5 gives 0005, 25 gives 0019 and 300 gives 012c. Values up to
        // 4095 fit, and larger ones produce five digits.
        if (temperature<16) {
            temperatureHex = "000" + temperatureHex;
        } else if (temperature<256) {
            temperatureHex = "00" + temperatureHex;
        } else {
            temperatureHex = "0" + temperatureHex;
        }
        btString = btString + temperatureHex;

        String btNetString;
        EncryptionDataBean dataBean = new EncryptionDataBean();
        Map<String, Object> map = new HashMap<>();
        // The JSON keeps the decimal value, so 25 is sent as "25" beside hex 0019.
        map.put("temperature", String.valueOf(temperature));

        btNetString = new JSONObject(map).toString();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 方向盘加热
     * @param open boolean
     * @return EncryptionDataBean
     */
    public static EncryptionDataBean getSteeringWheel(boolean open) {
        String btString;
        String btNetString;
        btString = "6D";
        btString = btString + "01";
        if (open) {
            btString = btString + "01";
        } else {
            btString = btString + "00";
        }

        EncryptionDataBean dataBean = new EncryptionDataBean();
        Map<String, Object> map = new HashMap<>();
        if (open) {
            map.put("flag", "1");
        } else {
            map.put("flag", "0");
        }

        btNetString = new JSONObject(map).toString();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * 查询绑定状态
     * @return EncryptionDataBean
     */
    public static EncryptionDataBean getBindState() {
        String btString;
        String btNetString;
        btString = "03";
        btString = btString + "00";
        EncryptionDataBean dataBean = new EncryptionDataBean();
        btNetString = "{}";
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            // netDict is set to the plain literal {} without encryption, unlike the builders that
            // send a JSON payload. getBind, getUnbind, getCarState, getCarOBD, getUkeyOBD,
            // getBluetoothInfo and getRestart do the same.
            dataBean.setNetDict(btNetString);
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 绑定
     * @return EncryptionDataBean
     */
    public static EncryptionDataBean getBind() {
        String btString;
        String btNetString;
        btString = "04";
        btString = btString + "01";
        btString = btString + "01";
        EncryptionDataBean dataBean = new EncryptionDataBean();
        btNetString = "{}";
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(btNetString);
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 解绑
     * @return EncryptionDataBean
     */
    public static EncryptionDataBean getUnbind() {
        String btString;
        String btNetString;
        btString = "06";
        btString = btString + "00";
        EncryptionDataBean dataBean = new EncryptionDataBean();
        btNetString = "{}";
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(btNetString);
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * 车辆状态
     * @return EncryptionDataBean
     */
    public static EncryptionDataBean getCarState() {
        String btString;
        String btNetString;
        btString = "41";
        btString = btString + "00";
        EncryptionDataBean dataBean = new EncryptionDataBean();
        btNetString = "{}";
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(btNetString);
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取车辆数据
     * @return EncryptionDataBean
     */
    public static EncryptionDataBean getCarOBD() {
        String btString;
        String btNetString;
        btString = "42";
        btString = btString + "00";
        EncryptionDataBean dataBean = new EncryptionDataBean();
        btNetString = "{}";
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(btNetString);
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取钥匙数据
     * @return EncryptionDataBean
     */
    public static EncryptionDataBean getUkeyOBD() {
        String btString;
        String btNetString;
        btString = "44";
        btString = btString + "00";
        EncryptionDataBean dataBean = new EncryptionDataBean();
        btNetString = "{}";
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(btNetString);
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取蓝牙信息
     * @return EncryptionDataBean
     */
    public static EncryptionDataBean getBluetoothInfo() {
        String btString;
        String btNetString;
        btString = "43";
        btString = btString + "00";
        EncryptionDataBean dataBean = new EncryptionDataBean();
        btNetString = "{}";
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(btNetString);
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 解锁关窗 | 解锁关窗
     * @return EncryptionDataBean
     */
    public static EncryptionDataBean getLockWindowUp(boolean open) {
        String btString;
        btString = "80";
        btString = btString + "01";
        if (open) {
            btString = btString + "01";
        } else {
            btString = btString + "00";
        }
        EncryptionDataBean dataBean = new EncryptionDataBean();
        Map<String, Object> map = new HashMap<>();
        if (open) {
            map.put("flag", "1");
        } else {
            map.put("flag", "0");
        }
        String btNetString = new JSONObject(map).toString();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 离车关窗 | 离车关窗
     * @return EncryptionDataBean
     */
    public static EncryptionDataBean getLeaveWarn(boolean open) {
        String btString;
        btString = "81";
        btString = btString + "01";
        if (open) {
            btString = btString + "01";
        } else {
            btString = btString + "00";
        }
        EncryptionDataBean dataBean = new EncryptionDataBean();
        Map<String, Object> map = new HashMap<>();
        if (open) {
            map.put("flag", "1");
        } else {
            map.put("flag", "0");
        }
        String btNetString = new JSONObject(map).toString();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 挂挡熄火 | 挂挡熄火
     * @return EncryptionDataBean
     */
    public static EncryptionDataBean getGearFlameout(boolean open) {
        String btString;
        btString = "82";
        btString = btString + "01";
        if (open) {
            btString = btString + "01";
        } else {
            btString = btString + "00";
        }
        EncryptionDataBean dataBean = new EncryptionDataBean();
        Map<String, Object> map = new HashMap<>();
        if (open) {
            map.put("flag", "1");
        } else {
            map.put("flag", "0");
        }
        String btNetString = new JSONObject(map).toString();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 重启
     * @return EncryptionDataBean
     */
    public static EncryptionDataBean getRestart() {
        String btString;
        String btNetString;
        btString = "29";
        btString = btString + "00";
        EncryptionDataBean dataBean = new EncryptionDataBean();
        btNetString = "{}";
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(btNetString);
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * For values 0 to 4 the command is 3002, then the value plus one as a byte, then 01 or 00 for
     * open. The JSON type is that same value plus one, and flag is 1 or 0. Value 2 with open true
     * gives 30020301 and {"flag":"1","type":"3"}.
     */
    public static EncryptionDataBean functionSwitch(KDCmdFunction cmdFunction, boolean open) {
        String btString;
        String btNetString;
        Map<String, Object> map = new HashMap<>();
        switch (cmdFunction.getCmdFunction()) {
            case 0:
                btString= "3002";
                btString= btString +"01";
                if (open) {
                    btString= btString +"01";
                } else {
                    btString= btString + "00";
                }
                map.put("flag", open?"1":"0");
                map.put("type", "1");
                btNetString = new JSONObject(map).toString();
                break;
            case 1:
                btString= "3002";
                btString= btString +"02";
                if (open) {
                    btString= btString +"01";
                } else {
                    btString= btString + "00";
                }
                map.put("flag", open?"1":"0");
                map.put("type", "2");
                btNetString = new JSONObject(map).toString();
                break;
            case 2:
                btString= "3002";
                btString= btString +"03";
                if (open) {
                    btString= btString +"01";
                } else {
                    btString= btString + "00";
                }
                map.put("flag", open?"1":"0");
                map.put("type", "3");
                btNetString = new JSONObject(map).toString();
                break;
            case 3:
                btString= "3002";
                btString= btString +"04";
                if (open) {
                    btString= btString +"01";
                } else {
                    btString= btString + "00";
                }
                map.put("flag", open?"1":"0");
                map.put("type", "4");
                btNetString = new JSONObject(map).toString();
                break;
            case 4:
                btString= "3002";
                btString= btString +"05";
                if (open) {
                    btString= btString +"01";
                } else {
                    btString= btString + "00";
                }
                map.put("flag", open?"1":"0");
                map.put("type", "5");
                btNetString = new JSONObject(map).toString();
                break;
            // Any other value encrypts empty strings for both fields. This branch must assign both
            // variables, because they have no initial value and Java requires definite assignment
            // before the encrypt calls.
            default:
                btString = "";
                btNetString = "";
                break;
        }

        EncryptionDataBean dataBean = new EncryptionDataBean();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Handles only value 0, which sends 300206 followed by time in hex through setPadStart with
     * width 2. The JSON has type 6 and flag as the decimal time, so time 30 gives hex 1e and flag
     * "30". Type 6 continues the 1-to-5 numbering of the boolean overload.
     */
    public static EncryptionDataBean functionSwitch(KDCmdStartTime cmdFunction, int time) {
        String btString;
        String btNetString;
        Map<String, Object> map = new HashMap<>();
        switch (cmdFunction.getCmdFunction()) {
            case 0:
                btString= "3002";
                btString= btString +"06";
                String timeHex = Integer.toHexString(time);
                timeHex = SdkStringUtils.setPadStart(timeHex,2);
                btString= btString + timeHex;
                map.put("flag", String.valueOf(time));
                map.put("type", "6");
                btNetString = new JSONObject(map).toString();
                break;
            // Any other value encrypts empty strings for both fields, as in the boolean overload,
            // and the assignments here keep both variables definitely assigned.
            default:
                btString = "";
                btNetString = "";
                break;
        }

        EncryptionDataBean dataBean = new EncryptionDataBean();
        try {
            dataBean.setBtCmd(EncryptionUtil.encrypt(btString));
            dataBean.setNetDict(EncryptionUtil.encrypt(btNetString));
            return dataBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
