/*
 * Checks the NetTools helpers the engine calls: MD5, form URL coding, GZIP inflation and AES with
 * the engine key. The expected AES output is computed in the test with the JDK Cipher and Android
 * Base64, so NetTools must match AES/ECB/PKCS5Padding with NO_WRAP Base64. Bad input must decrypt
 * to an empty result and must not throw.
 */
package com.utils.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.pelmenix.gloryofthrones.GameHarness;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NetToolsTest extends GameHarness {
    /**
     * Sixteen bytes, so the SecretKeySpec below gives AES-128.
     */
    private static final String KEY = "ws-engine-key-16";

    @Test
    public void encodesHashesAndUnzipsForTheEngine() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NetTools.md5Encode("abc"));
        // Form encoding: a space becomes '+', '&' and '=' are escaped, and é is sent as its two
        // UTF-8 bytes, %C3%A9.
        assertEquals("a+b%26c%3D%C3%A9", NetTools.urlEncode("a b&c=é"));
        assertEquals("a b&c=é", NetTools.urlDecode("a+b%26c%3D%C3%A9"));
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write("héllo".getBytes(StandardCharsets.UTF_8));
        }
        // The gzip bytes are passed as an ISO-8859-1 string, which maps every byte to one char, so
        // none are lost on the way in.
        assertEquals("héllo", NetTools.UnGZIP(new String(zipped.toByteArray(), StandardCharsets.ISO_8859_1), 0));
    }

    @Test
    public void aesUsesEngineKeyAndRoundTrips() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        String expected = Base64.encodeToString(cipher.doFinal("{\"id\":7}".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        String plain = NetTools.aesDefaultEncryptNoURL(NetTools.tempKey(), "{\"id\":7}");
        // Encrypting with tempKey() gives the same Base64 as encrypting with KEY.
        assertEquals(expected, plain);
        // aesDefaultEncrypt differs only in URL-encoding the Base64, whose '+', '/' and '=' would
        // otherwise break a query string.
        assertEquals(NetTools.urlEncode(expected), NetTools.aesDefaultEncrypt(KEY, "{\"id\":7}"));
        assertEquals("{\"id\":7}", NetTools.aesDefaultDecrypt(plain.getBytes(StandardCharsets.UTF_8)));
        // The C variant takes the Base64 string and returns raw bytes instead of a String.
        assertArrayEquals("{\"id\":7}".getBytes(StandardCharsets.UTF_8), NetTools.aesDefaultDecryptC(plain));
    }

    @Test
    public void badCipherTextDecryptsToNothing() {
        // Well-formed Base64 that does not decrypt under the key yields an empty string.
        assertEquals("", NetTools.aesDefaultDecrypt("bm90IGNpcGhlcg==".getBytes(StandardCharsets.UTF_8)));
        // Text that is not Base64 yields a zero-length array.
        assertEquals(0, NetTools.aesDefaultDecryptC("%%%").length);
    }
}
