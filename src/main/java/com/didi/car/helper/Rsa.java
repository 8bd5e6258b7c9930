/*
 * Decrypts server content with the embedded RSA public key. The key and the content are both
 * Base64-decoded, the key is parsed as X.509, the data is decrypted with PKCS1 padding, and the
 * bytes are read as UTF-8. Any failure along the way, including bad Base64, is logged and returns
 * null.
 */
package com.didi.car.helper;

import android.util.Base64;

import com.didi.common.util.LogUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用公钥解开服务器签名（RSA，PKCS1 填充，Base64）。解不开时返回 null
 */
public class Rsa {

    /**
     * 校验服务器下发内容用的公钥（X.509，Base64）
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDCD9fN+JBeYGajqJG35PziuGZ+wbb3QgfwMmZbAFC+24Y8KQMsJpxhvM8H3vRiM4HjEye5hyld59ExKbRzjlnYF1ogbPuVIQgKHlCMWyiNCpOyVUhmjlftKtix4UnwBe1TTOw7GkgO0o3InxM3czyVYNNRlVbzwugfPwP572FeyQIDAQAB";

    public static String decryptByPublic(String content) {
        try {
            // The key is decoded and parsed again on every call; nothing is cached.
            byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] data = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(data, "UTF-8");
        } catch (Exception e) {
            LogUtil.d("Rsa decryptByPublic failed:" + e);
            return null;
        }
    }
}
