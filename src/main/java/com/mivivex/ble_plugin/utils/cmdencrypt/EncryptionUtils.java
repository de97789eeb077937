/*
 * Encrypts and decrypts strings with AES under one fixed key: encrypt turns UTF-8 text into Base64
 * ciphertext, and decrypt reverses that. Each call builds the key spec and Cipher afresh from the
 * static key field, so the two methods share no other state and can be called in any order.
 * decrypt succeeds only on text made with the same key and the same provider defaults.
 */
package com.mivivex.ble_plugin.utils.cmdencrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// Android 环境中使用 Cipher 来实现 AES 加解密
// AES 加解密算法的安全性主要依赖于密钥的安全性
public class EncryptionUtils {
    private static final String ENCODING_TYPE = "UTF-8";
    private static final String AES_ALGORITHM = "AES";
    /**
     * SecretKeySpec is built from this string's UTF-8 bytes, and AES accepts only 16, 24 or 32
     * bytes. A key of any other length makes cipher.init throw.
     */
    private static String key = "AES_KEY_16_BYTES";

    /**
     * AES 加密
     * @param text 需要加密的明文字符串
     * @return 加密后的字符串
     * @throws Exception
     */
    public static String encrypt(String text) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), AES_ALGORITHM);
        // The transformation names only the algorithm, so the mode and padding are the provider's
        // defaults, and encrypt and decrypt must run under the same ones.
        Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        // A null text fails with NullPointerException at getBytes before any encryption happens.
        byte[] encryptedBytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(encryptedBytes);
    }

    /**
     * AES 解密
     * @param encryptedText 需要解密的字符串
     * @return 解密后的明文字符串
     * @throws Exception
     */
    public static String decrypt(String encryptedText) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8) , AES_ALGORITHM);
        Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        // Invalid Base64 makes decode throw IllegalArgumentException before the cipher runs.
        byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedText));
        return new String (decryptedBytes, StandardCharsets.UTF_8);
    }
}
