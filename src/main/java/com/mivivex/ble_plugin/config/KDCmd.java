/*
 * Builds a descriptor map for each vehicle action or query, pairing a display name and hint with
 * the Bluetooth command and network command for that action. Every public method follows one
 * pattern. It picks the label text from a flag or from a code read off the argument, then calls
 * SdkCmdConfig twice and stores getBtCmd() under "btCmd" and getNetDict() under "netDict". It adds
 * a fixed integer under "cmdType" and a fixed string under "netCmd". The class keeps no state, so
 * calls can come in any order, and each call returns a new HashMap the caller owns.
 */
package com.mivivex.ble_plugin.config;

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
import com.mivivex.ble_plugin.utils.cmdencrypt.SdkCmdConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static factory methods, and every returned map carries exactly the keys name, hint,
 * btCmd, cmdType, netCmd and netDict. cmdType is stored as a boxed Integer and is not unique per
 * method: startUp, startUpUkey and flameout all use 0x65 with "CMD_ENGINE", and both
 * functionSwitch overloads use 0x30, so a receiver can't tell those apart by cmdType alone.
 */
public class KDCmd {
    /** 关锁、开锁*/
    public static Map<String, Object> unlock(boolean unlock){
        Map<String, Object> map = new HashMap<>();
        // One flag picks both the label and the safety hint; true selects the unlock text, false
        // the lock text.
        map.put("name",unlock ? "开锁" : "关锁");
        map.put("hint",unlock ? "拉动车门时请注意侧面车距，防止车门刮伤。" : "提高安全防范意识,离开车时锁好车门窗。");
        // btCmd and netDict come from two separate getLock calls that both receive the same flag.
        map.put("btCmd", SdkCmdConfig.getLock(unlock).getBtCmd());
        map.put("cmdType",0x61);
        map.put("netCmd", "CMD_LOCK");
        map.put("netDict", SdkCmdConfig.getLock(unlock).getNetDict());
        return map;
    }

    /** 开后备箱 */
    public static Map<String, Object> trunk(KDCmdTrunk trunk){
        Map<String, Object> map = new HashMap<>();
        map.put("name","打开后备箱");
        map.put("hint","请保证尾箱有足够开启空间，防止开启时发生刮伤等。");
        // The trunk argument reaches both getTrunk calls, while name and hint stay fixed whatever
        // value it carries.
        map.put("btCmd", SdkCmdConfig.getTrunk(trunk).getBtCmd());
        map.put("cmdType",0x64);
        map.put("netCmd", "CMD_TRUNK");
        map.put("netDict", SdkCmdConfig.getTrunk(trunk).getNetDict());
        return map;
    }

    /** 无感解锁 */
    public static Map<String, Object> wugan(KDCmdWuGan gan){
        String name = "";
        // Only codes 0x00, 0x01 and 0x02 get a label. Any other value leaves name and hint as the
        // empty string, but btCmd and netDict are still built from the same argument.
        switch (gan.getWuGanValue()){
            case 0x00:
                name = "关闭无感解闭锁";
                break;
            case 0x01:
                name = "智慧无感解闭锁";
                break;
            case 0x02:
                name = "原车无感解闭锁";
                break;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("name",name);
        // The hint repeats the name, so it is also empty for an unmatched code.
        map.put("hint",name);
        map.put("btCmd", SdkCmdConfig.getWugan(gan).getBtCmd());
        map.put("cmdType",0x62);
        map.put("netCmd", "CMD_SETWUGAN");
        map.put("netDict", SdkCmdConfig.getWugan(gan).getNetDict());
        return map;
    }

    /** 启动 */
    public static Map<String, Object> startUp(KDCmdStartUp mode, int time, int temp){
        Map<String, Object> map = new HashMap<>();
        map.put("name","远程启动");
        map.put("hint","远程启动");
        // time and temp are passed straight through with no range check here.
        map.put("btCmd", SdkCmdConfig.getStartUp(mode,time,temp).getBtCmd());
        // Shares cmdType 0x65 and netCmd "CMD_ENGINE" with startUpUkey and flameout; only the
        // payloads from their different SdkCmdConfig methods differ.
        map.put("cmdType",0x65);
        map.put("netCmd", "CMD_ENGINE");
        map.put("netDict", SdkCmdConfig.getStartUp(mode,time,temp).getNetDict());
        return map;
    }

    /** ukey 启动 */
    public static Map<String, Object> startUpUkey(){
        Map<String, Object> map = new HashMap<>();
        map.put("name","远程启动");
        map.put("hint","远程启动");
        // Takes no mode, time or temperature, unlike startUp; the payload is whatever
        // SdkCmdConfig.startUpUkey returns with no input.
        map.put("btCmd", SdkCmdConfig.startUpUkey().getBtCmd());
        map.put("cmdType",0x65);
        map.put("netCmd", "CMD_ENGINE");
        map.put("netDict", SdkCmdConfig.startUpUkey().getNetDict());
        return map;
    }

    /** 熄火 */
    public static Map<String, Object> flameout(){
        Map<String, Object> map = new HashMap<>();
        map.put("name","远程熄火");
        map.put("hint","远程熄火");
        // Stopping the engine reuses the engine cmdType and netCmd, so the getFlameout payloads
        // are what distinguish it from a start.
        map.put("btCmd", SdkCmdConfig.getFlameout().getBtCmd());
        map.put("cmdType",0x65);
        map.put("netCmd", "CMD_ENGINE");
        map.put("netDict", SdkCmdConfig.getFlameout().getNetDict());
        return map;
    }

    /** 开启空调、关闭空调 */
    public static Map<String, Object> ac(boolean open){
        Map<String, Object> map = new HashMap<>();
        map.put("name",open ? "打开空调": "关闭空调");
        // The ternary arms are swapped relative to the name line and the condition is negated, so
        // name and hint always hold the same text. For example, open=true gives "打开空调" for both,
        // and false gives "关闭空调" for both. achc, wash, steeringWheel, lockWindowUp, leaveWarn and
        // gearFlameout use the same pattern.
        map.put("hint",!open ? "关闭空调": "打开空调");
        map.put("btCmd", SdkCmdConfig.getAc(open).getBtCmd());
        map.put("cmdType",0x66);
        map.put("netCmd", "CMD_AC");
        map.put("netDict", SdkCmdConfig.getAc(open).getNetDict());
        return map;
    }

    /** 打开AC 关闭AC */
    public static Map<String, Object> achc(boolean open){
        Map<String, Object> map = new HashMap<>();
        map.put("name",open ? "打开AC": "关闭AC");
        map.put("hint",!open ? "关闭AC": "打开AC");
        map.put("btCmd", SdkCmdConfig.getAchc(open).getBtCmd());
        // Kept apart from ac: this uses cmdType 0x6A and netCmd "CMD_ACHC" with its own getAchc
        // payload, while ac uses 0x66 and "CMD_AC".
        map.put("cmdType",0x6A);
        map.put("netCmd", "CMD_ACHC");
        map.put("netDict", SdkCmdConfig.getAchc(open).getNetDict());
        return map;
    }

    /** 座椅加热操作 */
    public static Map<String, Object> heatseat(KDCmdHeatseatLevel first, KDCmdHeatseatLevel second){
        Map<String, Object> map = new HashMap<>();
        map.put("name","座椅加热操作");
        map.put("hint","座椅加热操作");
        // Both level arguments go to getHeatseat in the given order, and the label stays generic
        // whatever levels are chosen; airseat follows the same shape with its own level type.
        map.put("btCmd", SdkCmdConfig.getHeatseat(first, second).getBtCmd());
        map.put("cmdType",0x67);
        map.put("netCmd", "CMD_HEATSEAT");
        map.put("netDict", SdkCmdConfig.getHeatseat(first, second).getNetDict());
        return map;
    }

    /** 洗护模式 */
    public static Map<String, Object> wash(boolean open){
        Map<String, Object> map = new HashMap<>();
        map.put("name",open ? "开启洗护模式" : "关闭洗护模式");
        map.put("hint",!open ? "关闭洗护模式" : "开启洗护模式");
        map.put("btCmd", SdkCmdConfig.getWash(open).getBtCmd());
        map.put("cmdType",0x6C);
        map.put("netCmd", "CMD_SETWASH");
        map.put("netDict", SdkCmdConfig.getWash(open).getNetDict());
        return map;
    }

    /** 座椅通风操作 */
    public static Map<String, Object> airseat(KDCmdAirseatLevel first, KDCmdAirseatLevel second){
        Map<String, Object> map = new HashMap<>();
        map.put("name","座椅通风操作");
        map.put("hint","座椅通风操作");
        map.put("btCmd", SdkCmdConfig.getAirseat(first, second).getBtCmd());
        map.put("cmdType",0x6E);
        map.put("netCmd", "CMD_SEATVENTILATION");
        map.put("netDict", SdkCmdConfig.getAirseat(first, second).getNetDict());
        return map;
    }

    /** 车窗 */
    public static Map<String, Object> window(KDCmdWindow window){
        String name = "";
        // Comma-separated case labels need Java 14 or later. Codes 0x0–0x4 and 0xB map to the
        // raise label, 0x5–0x9 and 0xC to the lower label, and 0xA to ventilation. For example,
        // getWindowValue() returning 0x7 gives "降车窗". Any other value hits default and leaves the
        // label empty.
        switch (window.getWindowValue()){
            case 0x0,0x1,0x2,0x3,0x04,0x0B:
                name = "升车窗";
                break;
            case 0x5,0x6,0x7,0x8,0x9,0xC:
                name = "降车窗";
                break;
            case 0xA:
                name = "通风";
                break;
            default:
                break;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("name",name);
        map.put("hint",name);
        map.put("btCmd", SdkCmdConfig.getWindow(window).getBtCmd());
        map.put("cmdType",0x68);
        map.put("netCmd", "CMD_WINDOW");
        map.put("netDict", SdkCmdConfig.getWindow(window).getNetDict());
        return map;
    }

    /** 寻车操作 */
    public static Map<String, Object> search(KDCmdSearch search){
        String name = "";
        // Codes 0, 1 and 2 select the sound-and-light, flashing-light and horn labels; other
        // values give an empty label but still produce a command.
        switch (search.getSearchValue()){
            case 0:
                name = "声光寻车";
                break;
            case 1:
                name = "闪灯寻车";
                break;
            case 2:
                name = "鸣笛寻车";
                break;
            default:
                break;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("name",name);
        map.put("hint",name);
        map.put("btCmd", SdkCmdConfig.getSearch(search).getBtCmd());
        map.put("cmdType",0x69);
        map.put("netCmd", "CMD_SEARCHCAR");
        map.put("netDict", SdkCmdConfig.getSearch(search).getNetDict());
        return map;
    }

    /************* 设置无感信号 *******************/
    public static Map<String, Object> signal(KDCmdSignal signal, int rssi, int voltage){
        Map<String, Object> map = new HashMap<>();
        map.put("name","设置无感信号值");
        map.put("hint","设置无感信号值");
        // The rssi and voltage values are forwarded unchecked along with the signal selector; this
        // method only labels them.
        map.put("btCmd", SdkCmdConfig.getSignal(signal,rssi,voltage).getBtCmd());
        map.put("cmdType",0x63);
        map.put("netCmd", "CMD_SETSIGNAL");
        map.put("netDict", SdkCmdConfig.getSignal(signal,rssi,voltage).getNetDict());
        return map;
    }

    /* 设置空调温度 */
    public static Map<String, Object> temperature(int degree){
        Map<String, Object> map = new HashMap<>();
        map.put("name","设置空调温度");
        map.put("hint","设置空调温度");
        // degree is forwarded as given, with no unit conversion or clamping here.
        map.put("btCmd", SdkCmdConfig.getTemperature(degree).getBtCmd());
        map.put("cmdType",0x6B);
        map.put("netCmd", "CMD_SETTEMPERATURE");
        map.put("netDict", SdkCmdConfig.getTemperature(degree).getNetDict());
        return map;
    }

    /** 打开方向盘加热、关闭方向盘加热 */
    public static Map<String, Object> steeringWheel(boolean open){
        Map<String, Object> map = new HashMap<>();
        map.put("name",open ? "打开方向盘加热" : "关闭方向盘加热");
        map.put("hint",!open ? "关闭方向盘加热" : "打开方向盘加热");
        map.put("btCmd", SdkCmdConfig.getSteeringWheel(open).getBtCmd());
        map.put("cmdType",0x6D);
        map.put("netCmd", "CMD_SETSW");
        map.put("netDict", SdkCmdConfig.getSteeringWheel(open).getNetDict());
        return map;
    }


    /** 查询绑定状态 */
    public static Map<String, Object> bindState(){
        Map<String, Object> map = new HashMap<>();
        map.put("name","查询绑定状态");
        map.put("hint","查询绑定状态");
        map.put("btCmd", SdkCmdConfig.getBindState().getBtCmd());
        // Binding commands use low cmdType values (0x03 query, 0x04 bind, 0x06 unbind) rather than
        // the 0x6x range of the control actions; the numbers are fixed here, not taken from the
        // SdkCmdConfig result.
        map.put("cmdType",0x03);
        map.put("netCmd", "CMD_BIND_STATE");
        map.put("netDict", SdkCmdConfig.getBindState().getNetDict());
        return map;
    }

    /** 绑定 */
    public static Map<String, Object> bind(){
        Map<String, Object> map = new HashMap<>();
        map.put("name","绑定");
        map.put("hint","绑定");
        map.put("btCmd", SdkCmdConfig.getBind().getBtCmd());
        map.put("cmdType",0x04);
        map.put("netCmd", "CMD_BIND");
        map.put("netDict", SdkCmdConfig.getBind().getNetDict());
        return map;
    }

    /** 解除绑定 */
    public static Map<String, Object> unbind(){
        Map<String, Object> map = new HashMap<>();
        map.put("name","解除绑定");
        map.put("hint","解除绑定");
        map.put("btCmd", SdkCmdConfig.getUnbind().getBtCmd());
        map.put("cmdType",0x06);
        map.put("netCmd", "CMD_CLEAN_BIND");
        map.put("netDict", SdkCmdConfig.getUnbind().getNetDict());
        return map;
    }

    /** 查询车辆状态 */
    public static Map<String, Object> carState(){
        Map<String, Object> map = new HashMap<>();
        map.put("name","查询车辆状态");
        map.put("hint","查询车辆状态");
        map.put("btCmd", SdkCmdConfig.getCarState().getBtCmd());
        // The status queries are numbered 0x41 for car state, 0x42 for car OBD, 0x43 for Bluetooth
        // info and 0x44 for ukey OBD.
        map.put("cmdType",0x41);
        map.put("netCmd", "CMD_MACHINEDATA");
        map.put("netDict", SdkCmdConfig.getCarState().getNetDict());
        return map;
    }

    /** 查询车辆OBD */
    public static Map<String, Object> carOBD(){
        Map<String, Object> map = new HashMap<>();
        map.put("name","查询车辆OBD");
        map.put("hint","查询车辆OBD");
        map.put("btCmd", SdkCmdConfig.getCarOBD().getBtCmd());
        map.put("cmdType",0x42);
        map.put("netCmd", "CMD_OBDDATA");
        map.put("netDict", SdkCmdConfig.getCarOBD().getNetDict());
        return map;
    }

    /** 查询车辆OBD */
    public static Map<String, Object> ukeyOBD(){
        Map<String, Object> map = new HashMap<>();
        // Name and hint are identical to carOBD's, so only cmdType 0x44, netCmd "CMD_UKEY_CAR_OBD"
        // and the getUkeyOBD payload tell the two apart.
        map.put("name","查询车辆OBD");
        map.put("hint","查询车辆OBD");
        map.put("btCmd", SdkCmdConfig.getUkeyOBD().getBtCmd());
        map.put("cmdType",0x44);
        map.put("netCmd", "CMD_UKEY_CAR_OBD");
        map.put("netDict", SdkCmdConfig.getUkeyOBD().getNetDict());
        return map;
    }

    /** 获取蓝牙信息 */
    public static Map<String, Object> bluetoothInfo(){
        Map<String, Object> map = new HashMap<>();
        map.put("name","获取蓝牙信息");
        map.put("hint","获取蓝牙信息");
        map.put("btCmd", SdkCmdConfig.getBluetoothInfo().getBtCmd());
        map.put("cmdType",0x43);
        map.put("netCmd", "CMD_BT_INFO");
        map.put("netDict", SdkCmdConfig.getBluetoothInfo().getNetDict());
        return map;
    }


    /** 打开落锁升窗、关闭落锁升窗 */
    public static Map<String, Object> lockWindowUp(boolean open){
        Map<String, Object> map = new HashMap<>();
        map.put("name",open ? "打开落锁升窗" : "关闭落锁升窗");
        map.put("hint",!open ? "关闭落锁升窗" : "打开落锁升窗");
        map.put("btCmd", SdkCmdConfig.getLockWindowUp(open).getBtCmd());
        // lockWindowUp, leaveWarn and gearFlameout use dedicated cmdTypes 0x80–0x82 and their own
        // netCmds. The same labels also appear as functionSwitch codes 0, 1 and 2, which instead
        // send cmdType 0x30 and "CMD_SETFUNCTION".
        map.put("cmdType",0x80);
        map.put("netCmd", "CMD_SETLUW");
        map.put("netDict", SdkCmdConfig.getLockWindowUp(open).getNetDict());
        return map;
    }

    /** 打开离车提醒、关闭离车提醒 */
    public static Map<String, Object> leaveWarn(boolean open){
        Map<String, Object> map = new HashMap<>();
        map.put("name",open ? "打开离车提醒" : "关闭离车提醒");
        map.put("hint",!open ? "关闭离车提醒" : "打开离车提醒");
        map.put("btCmd", SdkCmdConfig.getLeaveWarn(open).getBtCmd());
        map.put("cmdType",0x81);
        map.put("netCmd", "CMD_SETDR");
        map.put("netDict", SdkCmdConfig.getLeaveWarn(open).getNetDict());
        return map;
    }

    /** 打开挂挡熄火、关闭挂挡熄火 */
    public static Map<String, Object> gearFlameout(boolean open){
        Map<String, Object> map = new HashMap<>();
        map.put("name",open ? "打开挂挡熄火" : "关闭挂挡熄火");
        map.put("hint",!open ? "关闭挂挡熄火" : "打开挂挡熄火");
        map.put("btCmd", SdkCmdConfig.getGearFlameout(open).getBtCmd());
        map.put("cmdType",0x82);
        map.put("netCmd", "CMD_SETSATO");
        map.put("netDict", SdkCmdConfig.getGearFlameout(open).getNetDict());
        return map;
    }

    /** 设备重启 */
    public static Map<String, Object> restart(){
        Map<String, Object> map = new HashMap<>();
        map.put("name","设备重启");
        map.put("hint","设备重启");
        // Restart takes no parameters, so only what getRestart returns can vary between calls.
        map.put("btCmd", SdkCmdConfig.getRestart().getBtCmd());
        map.put("cmdType",0x29);
        map.put("netCmd", "CMD_REBOOTDEVICE");
        map.put("netDict", SdkCmdConfig.getRestart().getNetDict());
        return map;
    }

    /** 功能开关 */
    public static Map<String, Object> functionSwitch(KDCmdFunction function, boolean open){
        String name = "";
        String netCmd = "";
        // Codes 0 to 4 pick the label, and every matched code sets netCmd to "CMD_SETFUNCTION".
        // The open flag reaches only SdkCmdConfig, not the label, so on and off requests share one
        // name. An unmatched code leaves name and netCmd as empty strings, yet btCmd and netDict
        // are still built.
        switch (function.getCmdFunction()) {
            case 0:
                name = "落锁升窗";
                netCmd = "CMD_SETFUNCTION";
                break;
            case 1:
                name = "离车提醒";
                netCmd = "CMD_SETFUNCTION";
                break;
            case 2:
                name = "挂挡熄火";
                netCmd = "CMD_SETFUNCTION";
                break;
            case 3:
                name = "展车模式";
                netCmd = "CMD_SETFUNCTION";
                break;
            case 4:
                name = "解锁不可启动";
                netCmd = "CMD_SETFUNCTION";
                break;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("name",name);
        map.put("hint",name);
        map.put("btCmd", SdkCmdConfig.functionSwitch(function, open).getBtCmd());
        // Both functionSwitch overloads share cmdType 0x30, so the payload is what separates a
        // feature toggle from a start-duration setting.
        map.put("cmdType",0x30);
        map.put("netCmd", netCmd);
        map.put("netDict", SdkCmdConfig.functionSwitch(function, open).getNetDict());
        return map;
    }

    /** 功能开关 */
    public static Map<String, Object> functionSwitch(KDCmdStartTime function, int time){
        String name = "";
        String netCmd = "";
        // Only code 0, the start-duration setting, is recognised; any other code leaves name and
        // netCmd empty. time is forwarded unchecked.
        switch (function.getCmdFunction()){
            case 0:
                name = "启动时长设置";
                netCmd = "CMD_SETFUNCTION";
                break;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("name",name);
        map.put("hint",name);
        // Overload resolution on the argument types (KDCmdStartTime, int) selects the matching
        // SdkCmdConfig.functionSwitch, not the (KDCmdFunction, boolean) one.
        map.put("btCmd", SdkCmdConfig.functionSwitch(function, time).getBtCmd());
        map.put("cmdType",0x30);
        map.put("netCmd", netCmd);
        map.put("netDict", SdkCmdConfig.functionSwitch(function, time).getNetDict());
        return map;
    }
}
