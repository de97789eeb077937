/*
 * Base64-encodes and decodes UTF-8 text; no key or cipher is involved.
 */
package com.mivivex.ble_plugin.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 加密工具类
 */
public class EncryptionUtil {

    // Base64加密方法
    public static String encrypt(String data) {
        // Base64.DEFAULT wraps the output with line breaks, and decoding with DEFAULT accepts
        // them.
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    // Base64解密方法
    public static String decrypt(String encryptedData) {
        byte[] decodedBytes = Base64.decode(encryptedData, Base64.DEFAULT);
        return new String(decodedBytes, StandardCharsets.UTF_8);
    }
}
