/*
 * Builds request inputs as plain strings and maps. getMapJson turns "key,value" strings into JSON
 * object text, and the request*Param methods build descriptor maps keyed "url" and "Method", plus
 * "body" or "imgPath". substringFront and substringBehind split each pair at its first comma.
 */
package com.mivivex.ble_plugin.network.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BleParamUtils {
    /**
     * Each argument is split at its first comma, so "name,Tom,Lee" gives key "name" and value
     * "Tom,Lee". A repeated key keeps its last value, and calling with no arguments returns "".
     */
    public static String getMapJson(String... mapParam) {
        if (mapParam.length > 0) {
            Map<String, String> mapJson = new HashMap<>();
            for (String pair : mapParam) {
                mapJson.put(substringFront(pair), substringBehind(pair));
            }
            JSONObject feedBackJson = new JSONObject(mapJson);
            Log.e("getMapJsonParam---", feedBackJson.toString());
            return feedBackJson.toString();
        }
        return "";
    }

    public static Map<String, String> requestGetParam(String url) {
        Log.e("get---url--", url + "--");
        Map<String, String> get = new HashMap<>();
        get.put("url", url);
        get.put("Method", "GET");
        return get;
    }

    public static Map<String, String> requestPostParam(String url, String param) {
        Log.e("post---url--", url + "--");
        Map<String, String> post = new HashMap<>();
        post.put("url", url);
        post.put("Method", "POST");
        post.put("body", param);
        return post;
    }

    public static Map<String, String> requestLoadFileParam(String url, String imgPath) {
        Log.e("loadFile---url--", url + "--" + imgPath);
        Map<String, String> load = new HashMap<>();
        load.put("url", url);
        load.put("Method", "FILE");
        load.put("imgPath", imgPath);
        return load;
    }

    public static String substringFront(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Precondition: a non-empty str must contain a comma. Otherwise indexOf returns -1 and
            // substring throws.
            return str.substring(0, str.indexOf(","));
        } else {
            return "";
        }
    }

    private static String substringBehind(String str) {
        if (!TextUtils.isEmpty(str)) {
            String key = substringFront(str);
            // Skips the key plus one more character for the comma.
            return str.substring(key.length() + 1);
        } else {
            return "";
        }

    }
}
