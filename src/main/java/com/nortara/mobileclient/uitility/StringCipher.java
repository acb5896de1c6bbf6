/*
 * Turns strings into Base64 ciphertext and back. Both directions build a fresh Cipher from the
 * same key and IV through cipher(mode), so decrypt exactly undoes encrypt.
 */
package com.nortara.mobileclient.uitility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the first 16 bytes of the SHA-256 of the package name as key and a
 * zero IV; the text is Base64 (DEFAULT, so with line breaks). The server decrypts the login with
 * the same cipher.
 */
public class StringCipher {

    /**
     * A new Cipher is made on every call, so no cipher state is shared between calls or threads;
     * the digest is also recomputed each time.
     */
    private static Cipher cipher(int mode) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest("com.nortara.mobileclient".getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher;
    }

    public static String encrypt(String text) throws Exception {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public static String decrypt(String text) throws Exception {
        // Throws if the text is not valid Base64, or if the padding check fails on decryption, for
        // example on text made with another key.
        byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
