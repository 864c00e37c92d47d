/*
 * The two request modes, chosen by number; fromValue maps 1 to download and every other number to
 * normal.
 */
package com.utils.network;

public enum RequestMode {
    EXT_HTTP_MODE_NORMAL(0),
    EXT_HTTP_MODE_DOWNLOAD(1);

    private int value;

    private RequestMode(int value) {
        this.value = value;
    }

    public static RequestMode fromValue(int value) {
        switch (value) {
            case 1:
                return RequestMode.EXT_HTTP_MODE_DOWNLOAD;

            case 0:
            default:
                return RequestMode.EXT_HTTP_MODE_NORMAL;
        }
    }
}
