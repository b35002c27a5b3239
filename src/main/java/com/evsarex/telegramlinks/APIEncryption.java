/*
 * Encrypts and decrypts strings with AES, using the key string's UTF-8 bytes directly as the key,
 * so a key that does not encode to a valid AES length makes init throw. Plain text is UTF-8 on
 * both sides.
 */
package com.evsarex.telegramlinks;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 with a 16-character key; the cipher text travels as Base64 text.
 */
public class APIEncryption {

    public static String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        // NO_WRAP keeps the output on a single line, and decrypt must read it back with the same
        // flag.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        // Input that is not Base64, or a wrong key, makes decode or doFinal throw, and the
        // exception goes to the caller.
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
    }
}
