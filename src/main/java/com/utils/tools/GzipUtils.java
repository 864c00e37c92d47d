/*
 * Inflates a complete gzip byte array into a new array, reading 1 KB at a time into a growing
 * in-memory buffer.
 */
package com.utils.tools;

import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

public class GzipUtils {
    private static SQLiteDatabase database = null;

    public static byte[] decompress(byte[] dat) {
        byte[] output = null;

        try {
            ByteArrayInputStream in = new ByteArrayInputStream(dat);
            GZIPInputStream ungzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            int n;
            // On any failure, such as input that is not gzip data or is truncated, the trace is
            // printed and null is returned instead of partial output.
            while((n = ungzip.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
            }

            output = out.toByteArray();

            out.flush();
            out.close();
            ungzip.close();
            in.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return  output;
    }
}
