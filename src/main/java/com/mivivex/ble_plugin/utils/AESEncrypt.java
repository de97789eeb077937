package com.mivivex.ble_plugin.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES on whole 16-byte blocks (commands are padded to 32 hex digits by StringUtils.cmdFormat),
 * with data and keys given as hex text. Failures give null instead of an exception.
 */
public class AESEncrypt {

    /**
     * Hex text to bytes; an odd count of digits is read with a leading 0. Null for null or non-hex
     * text.
     */
    public static byte[] hex2byte(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            // E.g. "abc" is read as "0abc", giving bytes 0x0a and 0xbc.
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit gives -1 for a character that is no hex digit.
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    public static byte[] encryptByte(String hexData, String hexKey) {
        return crypt(Cipher.ENCRYPT_MODE, hexData, hexKey);
    }

    public static byte[] decrypt(String hexData, String hexKey) {
        return crypt(Cipher.DECRYPT_MODE, hexData, hexKey);
    }

    private static byte[] crypt(int mode, String hexData, String hexKey) {
        byte[] data = hex2byte(hexData);
        byte[] key = hex2byte(hexKey);
        // With no padding, only whole 16-byte blocks can go through; empty or partial input gives
        // null before the cipher is made.
        if (data == null || key == null || data.length == 0 || data.length % 16 != 0) {
            return null;
        }
        try {
            // Each 16-byte block is handled on its own and the output is as long as the input.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            // A key that is not 16, 24 or 32 bytes throws here and ends in the null below.
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            KDLog.e("AES failed: " + e);
            return null;
        }
    }
}
