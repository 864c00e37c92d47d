/*
 * Runs CustomHttpConnection against a local com.sun HttpServer whose handler picks a reply from
 * the request path. The handler logs each request it receives so tests can check the method, body
 * and headers the connection sent. Each test builds a connection with request(), starts it, and
 * then waits for the engine callback the reply should produce: text, JSON, binary, download or
 * error. The server is created before each test and stopped after it.
 */
package com.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelmenix.gloryofthrones.GameHarness;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Requests as the engine makes them, against a server on 127.0.0.1; each result must reach its
 * jniCallLua* callback.
 */
public class CustomHttpConnectionTest extends GameHarness {
    /**
     * Created anew in startServer for every test.
     */
    private HttpServer server;
    /**
     * Filled by the server's handler thread and read by the test thread, so additions are
     * synchronized on the list itself.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        startGame();
        // Port 0 lets the system pick a free port; url() reads it back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Records the request, then answers by path; any path not listed below gets "plain words" as
     * text/plain with status 200.
     */
    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        synchronized (requests) {
            // Each entry looks like "GET /gzip  token=t1 cookie=null": an empty body leaves two
            // spaces, and a missing header is concatenated as "null".
            requests.add(exchange.getRequestMethod() + " " + path + " " + new String(body, StandardCharsets.UTF_8)
                    + " token=" + exchange.getRequestHeaders().getFirst("X-Token")
                    + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie"));
        }
        byte[] out = "plain words".getBytes(StandardCharsets.UTF_8);
        String type = "text/plain";
        int status = 200;
        // The compressed bytes go out with Content-Encoding gzip, so a text callback showing
        // "plain words" shows that the connection inflated them.
        if (path.equals("/gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(out);
            }
            out = zipped.toByteArray();
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
        } else if (path.equals("/json")) {
            // The body is the JSON encrypted with the engine key, as Base64 with no URL encoding;
            // the connection must decrypt it before the JSON callback.
            out = NetTools.aesDefaultEncryptNoURL(NetTools.tempKey(), "{\"gold\":5}").getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (path.equals("/badjson")) {
            type = "application/json";
        } else if (path.equals("/image")) {
            // 3000 zero bytes; only the length and the image type matter.
            out = new byte[3000];
            type = "image/png";
        } else if (path.equals("/login")) {
            exchange.getResponseHeaders().add("Set-Cookie", "session=abc123");
        } else if (path.equals("/slow")) {
            // Three seconds is longer than the 1.9-second timeout set in the timeout test.
            sleep(3000);
        } else if (path.equals("/missing")) {
            status = 404;
        } else if (path.equals("/untyped")) {
            // A null type means no Content-Type header is sent at all.
            type = null;
        }
        if (type != null) {
            exchange.getResponseHeaders().add("Content-Type", type);
        }
        // The length is always positive here, so the reply has a fixed length and is never
        // chunked.
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        // Closing finishes the exchange; without it the client would keep waiting for the end of
        // the body.
        exchange.close();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Reads the request body to its end so the POST body can be logged.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private String url(String path) {
        // No scheme is added; the connection is given host, port and path only.
        return "127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private CustomHttpConnection request(String path) {
        // The second argument is "test" followed by the path, so each request carries its own tag.
        CustomHttpConnection connection = new CustomHttpConnection(url(path), "test" + path);
        connection.setHasCommonCallBack(true);
        return connection;
    }

    @Test
    public void getWithHeaderReadsGzippedText() {
        CustomHttpConnection connection = request("/gzip");
        // The method is given in lower case, and the server still logs "GET".
        connection.setRequestMethod("get");
        connection.setHeaderValue("X-Token", "t1");
        connection.start();
        awaitEngine("CustomHttpConnection.jniCallLuaTextCallback(200, plain words)");
        // The double space means the GET went out with an empty body while carrying the custom
        // header.
        assertTrue(requests.get(0).startsWith("GET /gzip  token=t1"));
    }

    @Test
    public void postedJsonIsDecryptedAndBadCipherIsAnError() {
        CustomHttpConnection connection = request("/json");
        connection.setRequestMethod("POST");
        connection.setRequestBody("level=3".getBytes(StandardCharsets.UTF_8));
        connection.start();
        awaitEngine("CustomHttpConnection.jniCallLuaJsonCallback(200, {\"gold\":5})");
        assertTrue(requests.get(0).startsWith("POST /json level=3"));
        request("/badjson").start();
        // The error callback keeps the HTTP status, 200, even though the body failed to decrypt.
        awaitEngine("jniCallLuaErrorCallback(200, Connection get null json, maybe AES Decryption Error)");
    }

    @Test
    public void setFormatWinsOverContentTypeAndProgressCarriesBytes() {
        CustomHttpConnection binary = request("/image");
        binary.setHasProgressCallBack(true);
        binary.start();
        awaitEngine("jniCallLuaBinaryCallback(200, byte[3000])");
        // With progress turned on, the final progress call reports 100.0 along with the full 3000
        // bytes.
        assertTrue(engineLog().contains("jniCallLuaProgressCallback(100.0, byte[3000])"));
        CustomHttpConnection text = request("/image");
        // Format 1 forces a text callback even though the reply says image/png.
        text.setRequsetFormat(1);
        text.start();
        // Only the prefix is checked, because the text made from zero bytes is not readable.
        waitFor(() -> engineLog().contains("jniCallLuaTextCallback(200, "));
        request("/untyped").start();
        // With no Content-Type at all, the reply falls back to text.
        awaitEngine("jniCallLuaTextCallback(200, plain words)");
    }

    @Test
    public void cookieFromOneResponseGoesOutWithNextRequest() {
        request("/login").start();
        awaitEngine("jniCallLuaTextCallback(200, plain words)");
        request("/profile").start();
        // The second request must reach the server before its Cookie header can be checked.
        waitFor(() -> requests.size() == 2);
        // The entry is also passed as the failure message, so a failure shows which cookie went
        // out.
        assertTrue(requests.get(1), requests.get(1).endsWith("cookie=session=abc123"));
    }

    @Test
    public void downloadWritesFileThroughTemp() throws IOException {
        File target = new File(activity.getCacheDir(), "dl/data.bin");
        CustomHttpConnection connection = request("/image");
        // Mode 1 writes the body to the local path and reports that path, not the bytes.
        connection.setRequestMode(1);
        connection.setLocalPath(target.getPath());
        connection.start();
        awaitEngine("jniCallLuaDownloadCallback(200, " + target.getPath() + ")");
        assertEquals(3000, Files.size(target.toPath()));
        // The body goes to a file named path plus "_temp" first, and that file must be gone once
        // the download is done.
        assertFalse(new File(target.getPath() + "_temp").exists());
    }

    @Test
    public void timeoutReportsOnceAndCancelStopsRequest() {
        CustomHttpConnection slow = request("/slow");
        // The timeout is in seconds here: 1.9 runs out before the server's 3-second delay.
        slow.setTimeOut(1.9);
        slow.start();
        // A timeout is reported with status 0, since no HTTP status arrived.
        awaitEngine("jniCallLuaErrorCallback(0, Connection Timout)");
        CustomHttpConnection cancelled = request("/slow");
        cancelled.start();
        // Cancelling only after the server has logged the request ensures the request was really
        // in flight.
        waitFor(() -> requests.size() == 2);
        cancelled.cancle();
        assertTrue(cancelled.isCanceled());
        // After 3.5 seconds both slow replies would have arrived, yet neither the timed-out
        // request nor the cancelled one may produce a text callback.
        sleep(3500);
        idle();
        assertFalse(engineLog().contains("jniCallLuaTextCallback"));
    }

    @Test
    public void errorStatusCarriesItsCode() {
        request("/missing").start();
        awaitEngine("jniCallLuaErrorCallback(404, ");
    }

    @Test
    public void openUrlUsesChooserButStoreLinksGoStraight() {
        CustomHttpConnection.openURL("example.com/news");
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://example.com/news",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // A market link skips the chooser and starts its intent directly.
        CustomHttpConnection.openURL("market://details?id=com.pelmenix.gloryofthrones");
        idle();
        assertEquals("market://details?id=com.pelmenix.gloryofthrones",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
