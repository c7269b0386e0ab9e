/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding, under a fixed key built from a
 * 16-character constant, and returns the ciphertext as Base64 with no line breaks. A null input is
 * encrypted as an empty string. Any cipher failure is logged and turns into an empty string, so
 * callers never see an exception.
 */
package com.priviren.aimcore.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密：AES/ECB/PKCS5Padding，16 字节密钥，结果为 Base64（NO_WRAP）。
 * 用于获取接口 token 时加密密码，服务端用同一密钥解密。
 */
public class AESUtil {

    private static final String KEY = "PrivirenAimCore1";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 加密；null 当作空串，加密失败返回空串。
     */
    public static String encrypt(String content) {
        if (content == null) {
            content = "";
        }
        try {
            // The key is the UTF-8 bytes of the constant; its 16 ASCII characters give 16 bytes,
            // which selects AES-128.
            SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(UTF_8), "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encrypted = cipher.doFinal(content.getBytes(UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.showLog("AESUtil.encrypt.error=" + e);
            return "";
        }
    }
}
