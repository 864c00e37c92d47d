/*
 * Gives the network code its string helpers: an MD5 hex digest, UTF-8 URL coding, and AES in ECB
 * mode with PKCS5 padding whose cipher text travels as Base64 without line breaks. Every helper
 * catches its own failure, prints the stack trace and returns an empty string or array instead of
 * throwing, so callers learn of a failure only from the empty result. Encryption takes any key
 * from the caller, but decryption always uses NetTools.tempKey().
 */
package com.utils.network;

import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5, URL coding and AES (ECB, PKCS5 padding, Base64 without line breaks). The default key is the
 * engine's, NetTools.tempKey().
 */
public class CryptoUtils {
    private static final String AES = "AES/ECB/PKCS5Padding";

    /**
     * Lowercase hex of the UTF-8 bytes; "" if MD5 is missing.
     */
    public static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0 to 255, so the byte -1 prints as
                // "ff" instead of the sign-extended "ffffffff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String aesEncrypt(String key, String src) {
        // The Base64 text is URL-encoded afterwards so its '+', '/' and '=' survive inside a query
        // string.
        return urlEncode(aesEncryptNoUrl(key, src));
    }

    /**
     * Base64 of the cipher text, or "" when encryption fails.
     */
    public static String aesEncryptNoUrl(String key, String src) {
        try {
            // The key's UTF-8 bytes must be 16, 24 or 32 long for AES, otherwise init throws and
            // the empty result comes back.
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(src.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Takes Base64 text and decrypts it with the default key; "" when that fails.
     */
    public static String aesDecrypt(byte[] bytes) {
        // A failed decryption yields an empty array, which becomes an empty string.
        return new String(aesDecryptToBytes(bytes), StandardCharsets.UTF_8);
    }

    /**
     * An empty array when the input is no cipher text of the default key.
     */
    public static byte[] aesDecryptToBytes(byte[] bytes) {
        try {
            return cipher(Cipher.DECRYPT_MODE, NetTools.tempKey()).doFinal(Base64.decode(bytes, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
