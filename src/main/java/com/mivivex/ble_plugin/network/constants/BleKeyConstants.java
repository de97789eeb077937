/*
 * Holds the plugin's shared, mutable settings as static fields: the server base address, session
 * values such as the token, MD5 keys, machine id and user id, the log-upload endpoint, a timeout
 * and user-facing error texts. Any code can read or overwrite these fields. setBaseUrl must run
 * before ADD_USER_LOG is used, because that field stays null until then.
 */
package com.mivivex.ble_plugin.network.constants;

/**
 * 常量
 */
public class BleKeyConstants {
    public static int FROM_TYPE = 1;
    public static String BASE_URLS = "https://api.service.example";

    /**
     * Values 0, 1 and 2 select the test, pre-production and production hosts. Any other value
     * keeps the current BASE_URLS.
     */
    public static void setBaseUrl(int url) {
        if (url == 0) {
            BASE_URLS = "https://test.service.example"; //测试环境
        } else if (url == 1) {
            BASE_URLS = "https://pre.service.example"; //预生产环境
        } else if (url == 2) {
            BASE_URLS = "https://pro.service.example"; //生产环境
        }
        // This runs on every call, even for an unrecognized value, so ADD_USER_LOG always appends
        // the log path to the latest BASE_URLS.
        ADD_USER_LOG = BASE_URLS + "/api/log/addUserLog";
    }

    /**
     * token
     */
    public static String BLE_TOKEN = "";

    /**
     * MD5key
     */
    public static String BLE_MD5_KEY = "";
    public static String BLE_MD5_KEYS = "";

    /**
     * 机器id
     */
    public static String BLE_MACHINE_ID = "";

    /**
     * 上传日志接口（调用setBaseUrl后赋值）
     */
    public static String ADD_USER_LOG;

    /**
     * 用户id
     */
    public static String BLE_USER_ID = "";

    /**
     * HTTP connect and read timeout, in milliseconds (20 seconds).
     */
    public static final int DEFAULT_TIMEOUT = 20000;
    public static final String NETWORK_ERROR_TYPE = "网络异常，稍后再试~";
    public static final String NETWORK_ERROR = "手机网络环境差";
    public static final String NETWORK_TIMEOUT = "网络请求超时,请稍后重试";
    public static final String REQUEST_ERROR = "请求失败,请稍后重试";
    public static final String DATA_JSON_ERROR = "数据解析失败";
}
