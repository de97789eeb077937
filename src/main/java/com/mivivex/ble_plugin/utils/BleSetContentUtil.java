/*
 * Packages outgoing command content. setJsonStr wraps the fields in JSON text tagged with sysType
 * "android", and convertByteArrayToString renders bytes as uppercase hex.
 */
package com.mivivex.ble_plugin.utils;

import android.text.TextUtils;

import org.json.JSONObject;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * 包装内容
 */
public class BleSetContentUtil {

    /**
     * 内容转json字符串
     **/
    public static String setJsonStr(String timestamp, String cmd, String type, String data) {
        Map<String, Object> map = new HashMap<>();
        map.put("timestamp", timestamp);
        map.put("cmd", cmd);
        map.put("sysType", "android");
        map.put("type", type);
        // A null or empty data leaves the "data" key out entirely.
        if (!TextUtils.isEmpty(data)) {
            map.put("data", data);
        }
        // The order of the keys is not fixed, because this is a HashMap.
        return new JSONObject(map).toString();
    }

    /**
     * 字节数组转16进制
     *
     * @return 大写16进制字符串
     */
    public static String convertByteArrayToString(byte[] content) {
        String result = "";
        // The format width is two digits per byte, so leading zero bytes survive. For example,
        // {0x0A, 0xFF} is formatted with "%04x" as 2815 and gives "0AFF". An empty array returns
        // "".
        if (content.length > 0) {
            //转换为16进制
            result = String.format("%0" + content.length * 2 + "x", new BigInteger(1, content));
            result = result.toUpperCase();
        }
        return result;
    }

}
