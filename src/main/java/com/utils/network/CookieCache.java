/*
 * Keeps cookies in memory through a java.net.CookieManager that accepts every cookie. saveCookies
 * feeds a response's header fields to the manager, and applyCookies asks it for the headers that
 * match the connection's URL and sets them on the request. One instance has to be shared by all
 * connections, with save called after each response and apply before the next connect.
 */
package com.utils.network;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One in-memory cookie store for every connection: a cookie that a response sets goes out with
 * the next request to that host.
 */
public class CookieCache {
    /**
     * A null store makes CookieManager use its default in-memory store, so cookies last only as
     * long as this object.
     */
    private final CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    /**
     * Must run before the connection connects.
     */
    public void applyCookies(HttpURLConnection connection) {
        try {
            Map<String, List<String>> cookies = manager.get(toUri(connection),
                    new HashMap<String, List<String>>());
            for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
                // Empty lists are skipped so no blank cookie header is set.
                if (!entry.getValue().isEmpty()) {
                    connection.setRequestProperty(entry.getKey(), join(entry.getValue()));
                }
            }
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void saveCookies(HttpURLConnection connection) {
        try {
            manager.put(toUri(connection), connection.getHeaderFields());
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private static URI toUri(HttpURLConnection connection) throws URISyntaxException {
        return connection.getURL().toURI();
    }

    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            // Values share one header, separated by "; ", so a and b become "a; b".
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
