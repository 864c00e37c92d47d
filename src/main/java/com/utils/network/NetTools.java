/*
 * Static helpers that forward AES, MD5 and URL encoding to CryptoUtils and gzip to GzipUtils, plus
 * JNI setup and teardown for the native side. CustomHttpConnection uses aesDefaultDecrypt for JSON
 * responses.
 */
package com.utils.network;

import com.pelmenix.gloryofthrones.AppActivity;
import com.utils.tools.GzipUtils;

import java.io.UnsupportedEncodingException;

public class NetTools {
    /**
     * Treats the chars of value as gzip bytes, one byte each (ISO-8859-1), and decodes the result
     * as UTF-8.
     */
    public static final String UnGZIP(String value, int length) {
        String text = null;
        try {
            // ISO-8859-1 turns each char into exactly one byte, which keeps the compressed bytes
            // intact.
            text = new String(GzipUtils.decompress(value.getBytes("ISO-8859-1")), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    public static void initAll() {
        initJNI();
    }

    public static String aesDefaultDecrypt(byte[] bytes) {
        return CryptoUtils.aesDecrypt(bytes);
    }

    public static byte[] aesDefaultDecryptC(String value) {
        byte bytes[] = null;
        try {
            // The string's UTF-8 bytes are what gets decrypted.
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return CryptoUtils.aesDecryptToBytes(bytes);
    }


    public static String aesDefaultEncrypt(String key, String src) {
        return CryptoUtils.aesEncrypt(key, src);
    }

    public static String aesDefaultEncryptNoURL(String key, String src) {
        return CryptoUtils.aesEncryptNoUrl(key, src);

    }

    private static native void initJNI();

    /**
     * Like CustomHttpConnection.release, the native release is posted to the GL thread.
     */
    public static void releaseAll() {
        AppActivity.instance.glView.runOnGLThread(new Runnable() {
            public void run() {
                releaseJNI();
            }
        });
    }

    public static String md5Encode(String value) {
        return CryptoUtils.md5(value);
    }

    private static native void releaseJNI();

    public static native String tempKey();

    public static String urlDecode(String value) {
        return CryptoUtils.urlDecode(value);
    }

    public static String urlEncode(String value) {
        return CryptoUtils.urlEncode(value);
    }
}
