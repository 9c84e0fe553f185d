/*
 * Scheme (the roaming-server stand-in uses the same):
 *   cipher = AES/ECB/PKCS5Padding
 *   key    = the UTF-8 bytes of the key text from SecretKeyGen (16, 24 or 32 bytes)
 *   text   = UTF-8; output = Base64, standard alphabet, no line breaks
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts text with the shared key; the result is one line of Base64, safe as an
 * HTTP header value.
 */
public class AESUtil {

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    public static String encrypt(String plain, String key) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)),
                Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP)),
                StandardCharsets.UTF_8);
    }
}
