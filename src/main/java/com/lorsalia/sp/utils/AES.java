/*
 * Encrypts a string under AES/CBC/PKCS5Padding with the constant KEY and IV and returns the
 * ciphertext as single-line Base64, or "" after logging any failure.
 */
package com.lorsalia.sp.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求体加密：AES-128/CBC/PKCS5Padding，UTF-8明文，结果Base64（不换行，可直接放进json字符串）
 * 服务端用同样的 KEY 和 IV 解密
 */
public class AES {

    /** 密钥，16字节 */
    private static final String KEY = "SpLorsaliaAesKey";

    /** 初始向量，16字节 */
    private static final String IV = "SpLorsaliaAes_Iv";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 加密，null按空字符串处理，失败返回 ""
     */
    public static String encrypt(String content) {
        try {
            // A new Cipher on each call, so concurrent callers never share one instance.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Both 16-character ASCII constants encode to 16 UTF-8 bytes, which selects AES-128
            // and matches the 16-byte CBC block size needed for the IV.
            SecretKeySpec key = new SecretKeySpec(KEY.getBytes(UTF_8), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV.getBytes(UTF_8)));
            // PKCS5 always adds 1 to 16 padding bytes: 20 plaintext bytes become 32 ciphertext
            // bytes, or 44 Base64 characters. Empty input becomes 16 bytes, or 24 characters.
            byte[] encrypted = cipher.doFinal((content == null ? "" : content).getBytes(UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            UI.logE("AES encrypt:" + e.toString());
            return "";
        }
    }
}
