/*
 * Encrypts a UTF-8 string with DES in ECB mode with PKCS5 padding and returns the result as Base64
 * with no line breaks. Any exception, a null key included, is logged and gives an empty string.
 */
package com.didi.common.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密（ECB，PKCS5 填充），结果为 Base64
 */
public class DesEncryptUtils {

    public static String encode(String key, String data) {
        // Null data gives an empty string, the same output as a failure.
        if (data == null) {
            return "";
        }
        try {
            // The key is fitted to DES's 8 bytes. Shorter UTF-8 keys are padded with zero bytes
            // and longer ones are cut after byte 8, so "abcdefghij" and "abcdefgh" encrypt the
            // same way.
            byte[] keyBytes = new byte[8];
            byte[] source = key.getBytes("UTF-8");
            System.arraycopy(source, 0, keyBytes, 0, Math.min(source.length, keyBytes.length));
            Key secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e("des encode: " + e);
            return "";
        }
    }
}
