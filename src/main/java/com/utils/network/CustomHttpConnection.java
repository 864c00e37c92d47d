/*
 * Runs one HTTP or HTTPS request per instance and reports its result to native code through JNI
 * callbacks posted to the GL thread. The caller constructs it, sets the method, headers, body,
 * mode, format, timeout and callback flags, then calls start, which does the request on a new
 * thread while an optional daemon Timer can disconnect it. Normal mode buffers the whole body and
 * routes it as JSON, text or binary; download mode streams it to a temporary file that is then
 * renamed to the local path. Cookies live in one static store shared by all instances, so init
 * must run before any instance is built. The volatile flags let the request thread and the timer
 * thread see each other's progress.
 */
package com.utils.network;

import android.content.Intent;
import android.net.Uri;

import com.pelmenix.gloryofthrones.AppActivity;
import com.pelmenix.gloryofthrones.R;
import com.utils.tools.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class CustomHttpConnection {

    /**
     * Shared by all instances: applied to each new connection in the constructor and updated from
     * Set-Cookie responses in start; created by init and set to null by release.
     */
    private static CookieCache cookieStore;

    /**
     * Looks up HttpsURLConnection's default verifier on every check, so it follows whatever
     * default is in place at verification time.
     */
    public static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    private String connectionName;
    /**
     * Set by cancle; it only decides whether callLuaErrorCallback writes its failure log.
     */
    private volatile boolean canceled;
    /**
     * Set by cancelTimeoutTimer; the timeout task reads it so that a request that already
     * completed is not disconnected.
     */
    private volatile boolean finished;
    private RequestMode requestMode;
    private RequestFormat requestFormat;
    /**
     * Filled from getResponseCode in start and passed with every result callback except progress.
     */
    private int statusCode;
    private boolean authCallbackEnabled;
    private boolean progressCallbackEnabled;
    private boolean commonCallbackEnabled;
    private ByteArrayOutputStream requestBody;
    /**
     * Zero means no timeout timer is started; set by setTimeOut, whose result depends on the mode
     * set before it.
     */
    private int timeoutMillis;
    private Timer timeoutTimer;
    private TimerTask timeoutTask;
    /**
     * Written by the timer thread; both read loops stop on it, and the request thread checks it
     * before stopping the timer or sending a result or error callback.
     */
    private volatile boolean timedOut;
    private HttpURLConnection connection;
    /**
     * Destination for download mode; must be set with setLocalPath before start.
     */
    private String localPath;

    /**
     * Opens the connection object without connecting, so headers and method can still be set. On a
     * bad URL or I/O error the message goes to jniLuaLError instead of being thrown.
     */
    public CustomHttpConnection(String url, String connectionName) {
        // The real name is stored only after opening succeeds, so a failed construction leaves it
        // empty.
        this.connectionName = "";
        canceled = false;
        finished = false;
        requestMode = RequestMode.EXT_HTTP_MODE_NORMAL;
        requestFormat = RequestFormat.EXT_HTTP_UNKNOWN;
        statusCode = 0;
        authCallbackEnabled = false;
        progressCallbackEnabled = false;
        commonCallbackEnabled = false;
        requestBody = null;
        timeoutMillis = 0;
        timeoutTimer = null;
        timeoutTask = null;
        timedOut = false;
        url = ensureHttpScheme(url);
        try {
            String protocol = (new java.net.URL(url)).getProtocol();
            // Only the HTTPS branch replaces the process-wide default socket factory and installs
            // the hostname verifier, both before the connection is opened.
            if (protocol.toUpperCase().equals("HTTPS")) {
                initSslContext();
                HttpsURLConnection httpsConnection = (HttpsURLConnection) (new java.net.URL(url)).openConnection();
                httpsConnection.setHostnameVerifier(hostnameVerifier);
                connection = httpsConnection;
            } else {
                connection = (HttpURLConnection) (new java.net.URL(url)).openConnection();
            }
            connection.setUseCaches(false);
            // Depends on init having created the cookie store.
            cookieStore.applyCookies(connection);
            this.connectionName = connectionName;
            LogUtils.logWarning("CustomHttpConnection", String.format("Init Connection with URL: %s, Name: %s", url, connectionName));
        } catch (MalformedURLException e) {
            LogUtils.logException("CustomHttpConnection", e);
            jniLuaLError(e.getMessage());
        } catch (IOException e) {
            LogUtils.logException("CustomHttpConnection", e);
            jniLuaLError(e.getMessage());
        }
    }

    private static String ensureHttpScheme(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("market://")) {
            return String.format("http://%s", url);
        } else {
            return url;
        }
    }

    /**
     * Must run before any constructor, which reads the cookie store created here; it also
     * registers the native side.
     */
    public static void init() {
        cookieStore = new CookieCache();
        initJNI();
    }

    /**
     * The long cast keeps received*100 from overflowing on large files. The division is
     * integral, e.g. 1023 of 2048 gives 102300/2048 = 49.0. An unknown total (<= 0) reports 0.
     */
    private void reportProgress(int received, int total) {
        final float percent;
        if (total > 0) {
            percent = (float) (((long) received * 100) / total);
        } else {
            percent = 0.0F;
        }
        LogUtils.logWarning("CustomHttpConnection", String.format("callLuaProgressCallback, progressPercent: %f", percent));
        // Posted to the GL thread like every other callback; download progress sends an empty byte
        // array instead of data.
        AppActivity.instance.glView.runOnGLThread(new Runnable() {

            public void run() {
                jniCallLuaProgressCallback(percent, new byte[0]);
            }
        });
    }

    /**
     * Reads the whole body into memory in 1 KB chunks until end of stream or a timeout. After a
     * timeout nothing is dispatched, since the timer task has already reported the error. If no
     * format was set, it is taken from the Content-Type header just before dispatch.
     */
    private void readResponseStream(int contentLength, InputStream input) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte buffer[] = new byte[1024];
        do {
            int count = input.read(buffer);
            if (count == -1 || timedOut) {
                break;
            }
            body.write(buffer, 0, count);
            if (progressCallbackEnabled) {
                // Each call sends a copy of everything received so far, so the progress callback
                // sees the growing body, not just the latest chunk.
                reportProgressBytes(body.toByteArray(), contentLength);
            }
        } while (true);
        if (!timedOut) {
            cancelTimeoutTimer();
            if (commonCallbackEnabled) {
                // Only an unset format is inferred; a format given through setRequsetFormat takes
                // priority over the header.
                if (requestFormat.equals(RequestFormat.EXT_HTTP_UNKNOWN)) {
                    setFormatFromContentType(connection.getHeaderField("Content-Type"));
                }
                dispatchResponse(body.toByteArray());
            }
        }
        body.close();
        input.close();
    }

    /**
     * An empty body only logs and reaches no callback. JSON is AES-decrypted first, and an empty
     * decryption result goes to the error callback; text is decoded as UTF-8; any format without a
     * case here also goes to the error callback.
     */
    private void dispatchResponse(byte bytes[]) {
        if (bytes.length == 0) {
            LogUtils.logWarning("CustomHttpConnection", "Connection Get Null Content");
            return;
        }
        switch (requestFormat) {
            default:
                callLuaErrorCallback("Error format");
                return;

            case EXT_HTTP_JSON:
                String json = NetTools.aesDefaultDecrypt(bytes);
                LogUtils.logWarning("CustomHttpConnection", "Connection Get JSON: " + json);
                if (json.length() == 0) {
                    callLuaErrorCallback("Connection get null json, maybe AES Decryption Error");
                    return;
                }
                callLuaJsonCallback(json);
                return;

            case EXT_HTTP_TEXT:
                String text;
                try {
                    text = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtils.logError("CustomHttpConnection", "UTF-8 encoding is not supported, will use ISO-Latin-1 or ASCII");
                    text = new String(bytes);
                }
                LogUtils.logWarning("CustomHttpConnection", "Connection Get Text: \n" + text);
                callLuaTextCallback(text);
                return;

            case EXT_HTTP_BINARY:
                // Binary data is passed on unchanged.
                callLuaBinaryCallback(bytes);
                break;
        }
    }

    /**
     * Same calculation as reportProgress, but the callback also gets the bytes received so far.
     * For example 512 of 2048 bytes gives 51200 / 2048 = 25.0.
     */
    private void reportProgressBytes(final byte[] bytes, int contentLength) {
        final float percent;
        if (contentLength > 0) {
            percent = (bytes.length * 100) / contentLength;
        } else {
            percent = 0.0F;
        }
        LogUtils.logWarning("CustomHttpConnection", String.format("callLuaProgressCallback, progressPercent: %f", percent));
        AppActivity.instance.glView.runOnGLThread(new Runnable() {
            public void run() {
                jniCallLuaProgressCallback(percent, bytes);
            }
        });
    }

    /**
     * Passing null key and trust managers makes the context use the platform defaults. The
     * resulting factory becomes the default for all later HttpsURLConnection instances; failures
     * are only printed.
     */
    public static void initSslContext() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Streams into localPath + "_temp" with 100 KB reads and renames it to localPath once the read
     * loop ends. Progress counts bytes written rather than copying them, so large files are not
     * held in memory.
     */
    private void downloadToFile(int contentLength, InputStream input) throws IOException {
        File file = new File(localPath + "_temp");
        // The folder is created if needed, so localPath may point into a directory that does not
        // exist yet.
        File folder = file.getParentFile();
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        // FileOutputStream opens without append, so a temp file left from an earlier run is
        // overwritten.
        BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file));
        byte buffer[] = new byte[102400];
        int received = 0;
        do {
            int count = input.read(buffer);
            if (count == -1 || timedOut) {
                break;
            }
            received += count;
            output.write(buffer, 0, count);
            if (progressCallbackEnabled) {
                reportProgress(received, contentLength);
            }
        } while (true);
        output.close();
        input.close();
        file.renameTo(new File(localPath));
        LogUtils.logWarning("CustomHttpConnection", String.format("Connection download file finished, file: %s", localPath));
        // The download callback is sent only when the timer has not already reported a timeout.
        if (!timedOut) {
            cancelTimeoutTimer();
            if (commonCallbackEnabled && !timedOut) {
                callLuaDownloadCallback();
            }
        }
    }

    /**
     * Prefix matching, so "application/json; charset=utf-8" counts as JSON. XML, a missing type and
     * any unlisted type are treated as text.
     */
    private void setFormatFromContentType(String contentType) {
        if (contentType == null || contentType.startsWith("application/xml") || contentType.startsWith("text/xml")) {
            requestFormat = RequestFormat.EXT_HTTP_TEXT;
            return;
        }
        if (contentType.startsWith("application/json") || contentType.startsWith("text/json") || contentType.startsWith("application/javascript") || contentType.startsWith("text/javascript")) {
            requestFormat = RequestFormat.EXT_HTTP_JSON;
            return;
        }
        if (contentType.startsWith("image/") || contentType.startsWith("audio/") || contentType.startsWith("application/octet-stream")) {
            requestFormat = RequestFormat.EXT_HTTP_BINARY;
            return;
        } else {
            requestFormat = RequestFormat.EXT_HTTP_TEXT;
            return;
        }
    }

    /**
     * statusCode is read from the field when the Runnable runs on the GL thread, not when it is
     * posted.
     */
    private void callLuaBinaryCallback(final byte[] bytes) {
        LogUtils.logWarning("CustomHttpConnection", String.format("%s callLuaBinaryCallback, statusCode: %d", connectionName, statusCode));
        AppActivity.instance.glView.runOnGLThread(new Runnable() {

            public void run() {
                jniCallLuaBinaryCallback(statusCode, bytes);
            }
        });
    }

    private static native void initJNI();

    /**
     * The native release runs later on the GL thread while the cookie store is cleared at once;
     * init must run again before new connections are built.
     */
    public static void release() {
        AppActivity.instance.glView.runOnGLThread(new Runnable() {

            public void run() {
                releaseJNI();
            }
        });
        cookieStore = null;
    }

    public static void openURL(String rawUrl) {
        LogUtils.logVerbose("CustomHttpConnection", "openURL: " + rawUrl);
        final String url = ensureHttpScheme(rawUrl);
        AppActivity.handler.post(new Runnable() {

            public void run() {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    if (url.indexOf("market://") == -1) {
                        AppActivity.instance.startActivity(Intent.createChooser(intent, AppActivity.instance.getString(R.string.open_url_tip)));
                    } else {
                        AppActivity.instance.startActivity(intent);

                    }
                } catch (Exception exception) {
                    // Any failure for a non-market URL is only logged.
                    if (url.indexOf("market://") != -1) {
                        String webUrl = "http://play.google.com/store/apps/details?" + url.substring("market://details?".length());
                        Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(webUrl));
                        AppActivity.instance.startActivity(Intent.createChooser(webIntent, AppActivity.instance.getString(R.string.open_url_tip)));
                        return;
                    }
                    LogUtils.logException("CustomHttpConnection", exception);
                    return;
                }
            }

        });
    }

    private static native void releaseJNI();

    private void callLuaJsonCallback(final String json) {
        LogUtils.logWarning("CustomHttpConnection", String.format("%s callLuaJsonCallback, statusCode: %d", connectionName, statusCode));
        AppActivity.instance.glView.runOnGLThread(new Runnable() {

            public void run() {
                jniCallLuaJsonCallback(statusCode, json);
            }
        });
    }

    private void callLuaTextCallback(final String text) {

        LogUtils.logWarning("CustomHttpConnection", String.format("%s callLuaTextCallback, statusCode: %d", connectionName, statusCode));
        AppActivity.instance.glView.runOnGLThread(new Runnable() {

            public void run() {
                jniCallLuaTextCallback(statusCode, text);
            }
        });
    }

    /**
     * Can be called from the request thread or the timer thread. A null message is still posted
     * but sends no native callback.
     */
    private void callLuaErrorCallback(final String message) {
        LogUtils.logWarning("CustomHttpConnection", String.format("%s callLuaErrorCallback, statusCode: %d", connectionName, statusCode));
        // The failure log is skipped only if cancle has already set canceled when this runs.
        if (!canceled) {
            LogUtils.logFailure("CustomHttpConnection", "Connection failed without initiative cancellation, errorMsg: " + message);
        }
        AppActivity.instance.glView.runOnGLThread(new Runnable() {

            public void run() {
                if (message != null) {
                    jniCallLuaErrorCallback(statusCode, message);
                }
            }
        });
    }

    /**
     * Does nothing when timeoutMillis is 0. The daemon Timer does not keep the process alive, and
     * its single task fires once after timeoutMillis.
     */
    private void startTimeoutTimer() {
        if (timeoutMillis > 0) {
            LogUtils.logWarning("CustomHttpConnection", String.format("%s Start Connection Timout Timer, for milliseconds: %d", connectionName, timeoutMillis));
            final Timer timer = new Timer(connectionName + "_timeroutTimer", true);
            timeoutTimer = timer;
            timeoutTask = new TimerTask() {

                public void run() {
                    if (!finished) {
                        timedOut = true;
                        LogUtils.logFailure("CustomHttpConnection", String.format("Connection Timout for milliseconds: %d, disconnect connection", timeoutMillis));
                        // Disconnecting makes the request thread's pending connect or read end;
                        // since timedOut is already set, that thread then leaves the error
                        // reporting to this task.
                        connection.disconnect();
                        if (commonCallbackEnabled) {
                            callLuaErrorCallback("Connection Timout");
                        }
                        // The request thread skips cancelTimeoutTimer after a timeout, so the timer ends here.
                        timer.cancel();
                    }
                }

            };
            timeoutTimer.schedule(timeoutTask, timeoutMillis);
        }
    }

    /**
     * Sets finished first, so a timer task that runs after this point does nothing. It can also be
     * called when no timer was started.
     */
    private void cancelTimeoutTimer() {
        finished = true;
        LogUtils.logWarning("CustomHttpConnection", "Cancel TimeOut Timer " + connectionName);
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    private void callLuaDownloadCallback() {
        LogUtils.logWarning("CustomHttpConnection", String.format("%s callLuaDownloadCallback, statusCode: %d", connectionName, statusCode));
        AppActivity.instance.glView.runOnGLThread(new Runnable() {

            public void run() {
                jniCallLuaDownloadCallback(statusCode, localPath);
            }
        });
    }

    /**
     * Disconnects without stopping the timer; the request thread's pending I/O then ends and any
     * error reaches the error callback if it is enabled.
     */
    public void cancle() {
        connection.disconnect();
        LogUtils.logError("CustomHttpConnection", String.format("Canceling connection: Method: %s, URL: %s", connection.getRequestMethod(), connection.getURL().toExternalForm()));
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Implemented natively; each is called from a Runnable posted to the GL thread, except
     * jniLuaLError, which the constructor calls on the caller's thread.
     */
    public native void jniCallLuaBinaryCallback(int statusCode, byte bytes[]);


    public native void jniCallLuaDownloadCallback(int statusCode, String path);

    public native void jniCallLuaErrorCallback(int statusCode, String message);

    public native void jniCallLuaJsonCallback(int statusCode, String json);

    public native void jniCallLuaProgressCallback(float progressPercent, byte[] bytes);

    public native void jniCallLuaTextCallback(int statusCode, String text);

    public native void jniLuaLError(String message);

    public void setHasAuthCallBack(boolean flag) {
        authCallbackEnabled = flag;
    }

    /**
     * Gates every result and error callback; progress callbacks use their own flag.
     */
    public void setHasCommonCallBack(boolean flag) {
        commonCallbackEnabled = flag;
    }

    public void setHasProgressCallBack(boolean flag) {
        progressCallbackEnabled = flag;
    }

    public void setHeaderValue(String headerName, String headerValue) {
        LogUtils.logWarning("CustomHttpConnection", String.format("Connection Set Header: %s, Value: %s", headerName, headerValue));
        connection.setRequestProperty(headerName, headerValue);
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
        LogUtils.logWarning("CustomHttpConnection", "Connection Set LocalPath: " + this.localPath);
    }

    /**
     * Takes effect only if the method is already POST, so setRequestMethod must be called first;
     * otherwise the bytes are ignored. Fixed-length streaming sends bytes.length as the body
     * length, and the buffered copy is written in start after connecting.
     */
    public void setRequestBody(byte[] bytes) {
        if (connection.getRequestMethod().equals("POST")) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(bytes.length);

            try {
                requestBody = new ByteArrayOutputStream(bytes.length);
                requestBody.write(bytes);
            } catch (IOException e) {
                requestBody = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * The method is upper-cased, so "post" works; a rejected method is only printed and the
     * previous method stays.
     */
    public void setRequestMethod(String method) {
        try {
            connection.setRequestMethod(method.toUpperCase());
            LogUtils.logWarning("CustomHttpConnection", "Connection set method: " + method.toUpperCase());
        } catch (ProtocolException e) {

            e.printStackTrace();
        }
    }

    /**
     * fromValue maps any unknown number to normal mode, so for example 7 selects normal mode.
     */
    public void setRequestMode(int requestMode) {
        switch (RequestMode.fromValue(requestMode)) {
            default:
                break;

            case EXT_HTTP_MODE_NORMAL:
                this.requestMode = RequestMode.EXT_HTTP_MODE_NORMAL;
                break;

            case EXT_HTTP_MODE_DOWNLOAD:
                this.requestMode = RequestMode.EXT_HTTP_MODE_DOWNLOAD;
                break;
        }
        LogUtils.logWarning("CustomHttpConnection", "Connection Set Mode: " + this.requestMode.name());
    }

    public void setRequsetFormat(int format) {
        requestFormat = RequestFormat.fromValue(format);
        LogUtils.logWarning("CustomHttpConnection", "Connection Set Format: " + requestFormat.name());
    }

    /**
     * Whole seconds only: 2.9 gives 2000 ms, and 0.5 gives 0, which disables the timer. Download
     * mode always gets 0, so setRequestMode must be called before this for the mode to count.
     */
    public void setTimeOut(double timeout) {
        switch (requestMode) {
            default:
                break;

            case EXT_HTTP_MODE_NORMAL:
                timeoutMillis = ((int) timeout) * 1000;
                break;

            case EXT_HTTP_MODE_DOWNLOAD:
                timeoutMillis = 0;
                break;
        }
        LogUtils.logWarning("CustomHttpConnection", "Connection Set timeout: " + timeout);

    }

    /**
     * Order on the request thread: connect, write the body, read length and status, save cookies,
     * then read the stream in the chosen mode. Any exception, including the one getInputStream
     * throws for an error status, ends up in the catch.
     */
    public void start() {
        LogUtils.logVerbose("CustomHttpConnection", "Start to connnect " + connectionName);
        (new Thread(connectionName) {
            public void run() {
                try {
                    connection.connect();
                    // getDoOutput is true only after setRequestBody ran for a POST.
                    if (connection.getDoOutput() && requestBody != null) {
                        requestBody.writeTo(connection.getOutputStream());
                        requestBody.close();
                        requestBody = null;
                    }
                    int contentLength = connection.getContentLength();
                    LogUtils.logVerbose("CustomHttpConnection", "Connection Content-Length is:" + contentLength);
                    if (contentLength <= 0) {
                        LogUtils.logError("CustomHttpConnection", "Connection Content-Lenght Unknown");
                    }
                    // Stored before the body is read, so every later callback carries it.
                    statusCode = connection.getResponseCode();
                    if (connection.getHeaderField("Set-Cookie") != null) {
                        cookieStore.saveCookies(connection);
                    }
                    InputStream input = connection.getInputStream();
                    if (input == null) {
                        throw new RuntimeException("Connection Content Null");
                    }
                    String contentEncoding = connection.getContentEncoding();
                    // Only gzip is decoded; any other encoding is logged and read as raw bytes.
                    if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")) {
                        input = new GZIPInputStream(input);
                    } else if (contentEncoding != null) {
                        LogUtils.logError("CustomHttpConnection", "Connection Content Not Gzipped");
                    }
                    input = new BufferedInputStream(input);
                    switch (requestMode) {
                        default:
                            break;

                        case EXT_HTTP_MODE_NORMAL:
                            readResponseStream(contentLength, input);
                            break;

                        case EXT_HTTP_MODE_DOWNLOAD:
                            downloadToFile(contentLength, input);
                            break;
                    }
                } catch (Exception exception) {
                    // After a timeout the timer task has already reported, so only other failures
                    // stop the timer and send an error.
                    if (!timedOut) {
                        cancelTimeoutTimer();
                        if (commonCallbackEnabled) {
                            callLuaErrorCallback(exception.getMessage() != null ? exception.getMessage() : exception.toString());
                        }
                    }
                    if (requestBody != null) {
                        try {
                            requestBody.close();
                        } catch (IOException ignored) {
                        }
                        requestBody = null;
                    }
                    LogUtils.logException("CustomHttpConnection", exception);
                    exception.printStackTrace();
                }
            }

        }).start();
        // Started right after the thread is launched, so the timeout covers connecting, uploading
        // and reading.
        startTimeoutTimer();
    }

}
