/*
 * Response formats as numeric codes passed to setRequsetFormat. fromValue maps 1 to 3 to a format
 * and any other number to UNKNOWN, which makes CustomHttpConnection infer the format from
 * Content-Type.
 */
package com.utils.network;

public enum RequestFormat {
    EXT_HTTP_UNKNOWN(0),
    EXT_HTTP_TEXT(1),
    EXT_HTTP_BINARY(2),
    EXT_HTTP_JSON(3);

    private int value = 0;

    private RequestFormat(int value) {
        this.value = value;
    }

    public static RequestFormat fromValue(int value) {
        switch (value) {
            case 1:
                return RequestFormat.EXT_HTTP_TEXT;

            case 2:
                return RequestFormat.EXT_HTTP_BINARY;

            case 3:
                return RequestFormat.EXT_HTTP_JSON;

            case 0:
            default:
                return RequestFormat.EXT_HTTP_UNKNOWN;
        }
    }
}
