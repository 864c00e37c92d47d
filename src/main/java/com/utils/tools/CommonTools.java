/*
 * Exposes device queries and UI actions as static methods for native code, and relays lifecycle
 * and dialog events back to it. Work that touches views runs through runOnUiThread, while each
 * call into native code is posted with glView.queueEvent so it runs on the GL thread.
 * showAlertView and the four webview methods share lockObject and the volatile webviewReady flag.
 * Each one clears the flag, posts its UI work, and blocks until the UI runnable sets the flag and
 * notifies.
 */
package com.utils.tools;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.pelmenix.gloryofthrones.AppActivity;
import com.pelmenix.gloryofthrones.ChannelUtils;
import com.pelmenix.gloryofthrones.R;
import com.utils.localnotification.NotificationHelper;
import com.utils.sdk.CommonSDK;
import com.utils.uploadpic.ControlSelectedPic;
import com.utils.view.MessageDialog;
import com.utils.view.WebViewTools;

public class CommonTools {
    public static native void callLuaPressBack();
    public static native void RefreshFirebaseToken();
    /**
     * This is the monitor for the blocking UI handshakes. The UI runnable holds it while doing its
     * work, so a waiting caller resumes only after both that work and the notify have completed.
     */
    private static String lockObject = "";
    /**
     * It is volatile so that a value cleared on the calling thread and set on the UI thread is
     * seen on both. As the wait condition, it covers spurious wakeups and a notify that arrives
     * before the caller starts waiting.
     */
    private static volatile boolean webviewReady = false;

    public static void initNativeBridge() {
        initJNI();
    }

    private static native void initJNI();

    public static void releaseNativeBridge() {
        // Teardown goes through the GL queue so that releaseJNI runs on the same thread as other
        // native calls, after any already queued.
        AppActivity.instance.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                releaseJNI();
            }
        });
    }

    private static native void callLuaOnAlertViewCanceled(int id);

    private static native void callLuaOnPause();

    private static native void callLuaOnResume();

    private static native void releaseJNI();

    public static int getByteLength(String text) {
        // getBytes() uses the platform default charset, which on Android is UTF-8. So "abc" gives
        // 3 and "é" gives 2.
        return text.getBytes().length;
    }

    public native static void UploadCustomizedPortrait(byte[] data);
    public static void OpenUploadPic() {
        ControlSelectedPic.ShowUploadPic();
    }

    /**
     * Returns at once. The clip, which has no label, is set later on the UI thread.
     */
    public static void AddToPasteboard(final String text) {
        Runnable copy = new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager)AppActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null, text));
            }
        };
        AppActivity.instance.runOnUiThread(copy);
    }

    public static void OpenGooglePlayStore() {
        final String appPackageName = AppActivity.instance.getPackageName(); // getPackageName() from Context or Activity object
        // The market: scheme hands the request to whichever installed app handles store links,
        // pointed at this app's own package.
        AppActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
    }

    /**
     * Returns true as soon as the chooser is launched. It reports neither whether a mail was sent
     * nor whether an app was picked.
     */
    public static boolean sendMail(String email, String subject, String content) {
        Intent data = new Intent(Intent.ACTION_SEND);
        data.setType("plain/text");
        data.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
        data.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        data.putExtra(android.content.Intent.EXTRA_TEXT, content);
        AppActivity.instance.startActivity(Intent.createChooser(data, AppActivity.instance.getString(R.string.send_mail_tip)));
        return true;
    }

    public static String GetValueFromPlist(String key) {
        String value = ChannelUtils.getMetaData(key);
        // A missing meta-data key comes back as the literal string "null", never as a Java null.
        return value == null ? "null" : value;
    }

    /**
     * The choice is only persisted. The write is skipped when lang already equals the stored
     * language, or the system default if none is stored.
     */
    public static void setLocale(Activity act, String lang) {
        String currentLanguage = DataTools.getUserLanguage();
        if(!lang.equals(currentLanguage)){
            DataTools.putStringPref(DataTools.KEY_LANGUAGE, lang);
        }
    }

    public static void setLocale(String lang) {
        // The given language is first converted by LocaleUtil.toLocaleCode, so the stored value is
        // in code form.
        setLocale(AppActivity.instance, LocaleUtil.toLocaleCode(lang));
    }

    /**
     * Blocks until the dialog has been shown, not until it is dismissed. The OK handler later
     * reports the dialog's id to native code on the GL thread.
     */
    public static void showAlertView(final String msg, final int id) {
        webviewReady = false;
        Runnable dialog = new Runnable() {
            @Override
            public void run() {
                synchronized (lockObject) {
                    MessageDialog alert = new MessageDialog(AppActivity.instance);
                    // setCancelable(false) keeps back presses and outside touches from closing the
                    // dialog, so the OK button is the only path that sends the callback.
                    alert.setDialogId(id)
                            .setMessageText(msg == null ? "" : msg)
                            .setPositiveButton(AppActivity.instance.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The id is read back from the dialog passed to the listener.
                                    // It equals the captured id, since setDialogId stored that
                                    // value.
                                    final int id = ((MessageDialog)dialog).getDialogId();
                                    AppActivity.instance.glView.queueEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            callLuaOnAlertViewCanceled(id);
                                        }
                                    });
                                }
                            }).setCancelable(false);
                    alert.show();
                    webviewReady = true;
                    lockObject.notify();
                }
            }
        };
        AppActivity.instance.runOnUiThread(dialog);

        synchronized (lockObject) {
            // If this was called on the UI thread, runOnUiThread has already run the runnable, so
            // the flag is true and the loop is skipped instead of blocking. An interrupt is only
            // logged before the loop waits again, so the method still returns only after the
            // dialog is shown.
            while (!webviewReady) {
                try {
                    lockObject.wait();
                } catch (InterruptedException e) {
                    LogUtils.logException("CommonTools", e);
                }
            }
        }
    }

    /**
     * Lifecycle notifications are queued, not immediate. They run on the GL thread in order with
     * other queued native work.
     */
    public static void notifyLuaResume() {
        AppActivity.instance.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                callLuaOnResume();
            }
        });
    }

    public static void notifyLuaPause() {
        AppActivity.instance.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                callLuaOnPause();
            }
        });
    }

    public static void Gelib_DisableIdleTimer(boolean disable) {
        if (disable) {
            // 8004 and 8005 are message codes handled by the activity's handler; this method only
            // chooses between them.
            AppActivity.handler.sendEmptyMessage(8004);
        } else {
            AppActivity.handler.sendEmptyMessage(8005);
        }
    }

    public static String Gelib_AppBundleIdentifier() {
        return DeviceInfo.getPackageName();
    }

    public static String Gelib_GetAppVersion() {
        return DeviceInfo.getVersionName();
    }

    public static String Gelib_SysDeviceVersion() {
        return DeviceInfo.getDeviceModel();
    }

    public static String Gelib_SysOSVersion() {
        return DeviceInfo.getOsVersion();
    }

    public static String Gelib_SysAPPName() {
        return DeviceInfo.getAppName();
    }

    public static String Gelib_SysCountry() {
        return DeviceInfo.getCountry2();
    }

    public static String Gelib_SysLanguage() {
        return DeviceInfo.getLanguage();
    }

    public static String Gelib_SysTimeZone() {
        return DeviceInfo.getTimeZone();
    }

    public static int Gelib_IsNetWorking() {
        // Checks mobile data first and looks at Wi-Fi only when mobile is not connected. Returns 1
        // if either is connected, else 0. getNetworkInfo returns null for a type the device lacks,
        // hence the null checks.
        int isNetwork = 0;
        if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)) {
            NetworkInfo net = DeviceInfo.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (null != net && net.isConnected())
                isNetwork = 1;
        }

        if (0 == isNetwork && ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
            NetworkInfo net = DeviceInfo.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (null != net && net.isConnected()) {
                isNetwork = 1;
            }
        }
        return isNetwork;
    }

    /**
     * Returns 1 only when Wi-Fi itself is connected, whatever the state of mobile data.
     */
    public static int Gelib_IsAviableWifi() {
        int isWifi = 0;
        DeviceInfo.getConnectivityManager();
        if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
            NetworkInfo net = DeviceInfo.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (null != net && net.isConnected()) {
                isWifi = 1;
            }
        }
        return isWifi;
    }

    public static boolean IsChargingBattery() {
        return AppActivity.isCharging();
    }

    public static String getDeviceToken() {
        return CommonSDK.GetGcmToken();
    }

    public static String getGoogleADID() {
        return CommonSDK.GetGoogleADID();
    }

    public static String getUDID() {
        return DeviceInfo.getUdid();
    }

    public static String getDeviceID() {
        return DeviceInfo.getImei();
    }

    public static String getSDKUseID() {
        return DeviceInfo.getAndroidId();
    }

    public static String getMacAddress() {
        return DeviceInfo.getMacAddress();
    }

    /**
     * Divisor for GetMaxFPS, using integer division. The default of 1 gives 60, 2 gives 30 and 3
     * gives 20. A value of 0 makes GetMaxFPS throw ArithmeticException.
     */
    private static int frameInterval = 1;
    public static int GetMaxFPS() {
        return 60 / frameInterval;
    }

    public static void ExitGame() {
        // The notification service is started first, because System.exit ends the process and no
        // later line runs.
        NotificationHelper.startNotificationService();
        System.exit(0);
    }

    public static void SetFrameInterval(int val) {
        frameInterval = val;
    }

    public static int getDragPixes() {
        DisplayMetrics metrics = new DisplayMetrics();
        AppActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scales a 6-pixel threshold by vertical density relative to 132 dpi. At ydpi 264 this
        // returns 12; at 320 it returns 14, since 14.54 is truncated.
        return (int)(6.0f * metrics.ydpi / 132f);
    }

    /**
     * Uses the same handshake as showAlertView. It returns only after WebViewTools.showWebView has
     * run on the UI thread, and it always returns true.
     */
    public static boolean createWebview(final String url,final int x,final int y,final int width,final int height) {
        webviewReady = false;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                synchronized (lockObject) {
                    WebViewTools.showWebView(url,x,y,width,height);
                    webviewReady = true;
                    lockObject.notify();
                }
            }
        };
        AppActivity.instance.runOnUiThread(show);

        synchronized (lockObject) {
            while (!webviewReady) {
                try {
                    lockObject.wait();
                } catch (InterruptedException e) {
                    LogUtils.logException("CommonTools", e);
                }
            }
        }
        return true;
    }

    /**
     * Matches createWebview apart from parameter names. Both place a web view at the given
     * rectangle and block until it is shown.
     */
    public static boolean CreateWebviewForCash(final String cashUrl,final int left,final int top,final int width,final int height)
    {
        webviewReady = false;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                synchronized (lockObject) {
                    WebViewTools.showWebView(cashUrl,left,top,width,height);
                    webviewReady = true;
                    lockObject.notify();
                }
            }
        };
        AppActivity.instance.runOnUiThread(show);

        synchronized (lockObject) {
            while (!webviewReady) {
                try {
                    lockObject.wait();
                } catch (InterruptedException e) {
                    LogUtils.logException("CommonTools", e);
                }
            }
        }
        return true;
    }

    /**
     * Same handshake as createWebview: returns only after the view has been hidden (hide true) or
     * shown on the UI thread.
     */
    public static void hideWebview(final boolean hide) {
        webviewReady = false;
        Runnable setVisible = new Runnable() {
            @Override
            public void run() {
                synchronized (lockObject) {
                    WebViewTools.setWebViewVisible(!hide);
                    webviewReady = true;
                    lockObject.notify();
                }
            }
        };
        AppActivity.instance.runOnUiThread(setVisible);

        synchronized (lockObject) {
            while (!webviewReady) {
                try {
                    lockObject.wait();
                } catch (InterruptedException e) {
                    LogUtils.logException("CommonTools", e);
                }
            }
        }
    }

    public static void destroyWebview() {
        webviewReady = false;
        Runnable destroy = new Runnable() {
            @Override
            public void run() {
                synchronized (lockObject) {
                    WebViewTools.destroyWebView();
                    webviewReady = true;
                    lockObject.notify();
                }
            }
        };
        AppActivity.instance.runOnUiThread(destroy);

        // As in hideWebview, this returns only after the destroy has run on the UI thread.
        synchronized (lockObject) {
            while (!webviewReady) {
                try {
                    lockObject.wait();
                } catch (InterruptedException e) {
                    LogUtils.logException("CommonTools", e);
                }
            }
        }
    }
}
