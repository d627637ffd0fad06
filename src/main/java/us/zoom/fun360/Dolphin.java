/*
 * Encrypts and decrypts strings with AES under one fixed key held in the class, in ECB mode with
 * PKCS5 padding, and carries the ciphertext as standard Base64 text, so decrypt(encrypt(s)) gives
 * s back.
 */
package us.zoom.fun360;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the server's match fields (auth_token, matchid, pass): AES with the app's key, in Base64.
 */
public class Dolphin {
    private static final SecretKeySpec KEY =
            new SecretKeySpec("F360-match-keys!".getBytes(StandardCharsets.UTF_8), "AES");

    public static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KEY);
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Bad Base64, a wrong block length or bad padding comes out as the thrown exception, never as
     * partial text.
     */
    public static String decrypt(String encoded) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, KEY);
        return new String(cipher.doFinal(Base64.getDecoder().decode(encoded)), StandardCharsets.UTF_8);
    }
}
