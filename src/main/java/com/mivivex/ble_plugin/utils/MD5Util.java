/*
 * Computes the MD5 digest of a byte array as lowercase hex text.
 */
package com.mivivex.ble_plugin.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * 字节数组转16进制
     *
     * @return MD5
     */
    public static String getMD5Str(byte[] data) {
        // The digest is formatted with %032x, which pads to 32 digits so a digest starting with
        // zero bytes keeps its leading zeros.
        byte[] digest = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("md5");
            digest = messageDigest.digest(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        //转换为16进制
        return String.format("%032x", new BigInteger(1, digest));
    }
}
