/*
 * Encrypts and decrypts byte arrays with AES/CTR, taking the 256-bit key from the SHA-256 digest
 * of the password on every call. The caller supplies a 16-byte IV, for example from
 * generateIvBytes, and must keep it alongside the ciphertext, because decryption needs the same IV
 * and password. The String variants only add UTF-8 conversion on either side.
 */
package com.dortaza.saver.model.encoder;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CTR mode without padding, keyed by the SHA-256 hash of a password. CTR keeps the length
 * of the data.
 */
public class AESCrypt {

    private static final String TRANSFORMATION = "AES/CTR/NoPadding";

    /**
     * Sixteen bytes, one AES block, the counter-block length that CTR mode takes as its IV.
     */
    public static byte[] generateIvBytes() {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return iv;
    }

    public static byte[] encryptString(byte[] data, byte[] iv, String password) {
        return crypt(Cipher.ENCRYPT_MODE, data, iv, password);
    }

    public static byte[] decryptString(byte[] data, byte[] iv, String password) {
        return crypt(Cipher.DECRYPT_MODE, data, iv, password);
    }

    public static byte[] encryptNotSecureString(String value, byte[] iv, String password) {
        return encryptString(stringToByte(value), iv, password);
    }

    public static String decryptNotSecureString(byte[] data, byte[] iv, String password) {
        return byteToString(decryptString(data, iv, password));
    }

    public static byte[] stringToByte(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    public static String byteToString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Hashes the UTF-8 bytes of the value. Every Java platform must provide SHA-256, so the
     * checked exception is rethrown unchecked.
     */
    public static byte[] getHash(String value) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(stringToByte(value));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Both directions share this code because CTR XORs the same keystream in either direction and
     * only the mode flag differs; an IV of the wrong length ends in IllegalStateException.
     */
    private static byte[] crypt(int mode, byte[] data, byte[] iv, String password) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(getHash(password), "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
