package com.zeus.sdk.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zeus.sdk.AresSDK;
import com.zeus.sdk.DataCallback;
import com.zeus.sdk.base.AresAwardCallback;

/**
 * Stand-in for the Ares SDK's tools. Settings come from the manifest's meta-data; QQ and the
 * market are reached with their intents; redemption codes need the Ares server, which is not
 * here, so they always fail.
 */
public class SdkTools {
    public static final int ERROR_NO_SERVER = -1;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Context context() {
        return AresSDK.getInstance().getContext();
    }

    /**
     * The meta-data value as text, or null when it is absent.
     */
    private static String metaData(String key) {
        try {
            ApplicationInfo info = context().getPackageManager().getApplicationInfo(
                    context().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null || metaData.get(key) == null ? null : String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isTestEnv() {
        return "test".equals(metaData("GameGateway"));
    }

    public static String getChannelName() {
        return metaData("CHANNEL_TYPE");
    }

    public static boolean swichState(String key) {
        return "true".equals(metaData(key));
    }

    /**
     * Starts the intent when an app takes it; false when none does.
     */
    private static boolean start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context().getPackageManager()) == null) {
            return false;
        }
        context().startActivity(intent);
        return true;
    }

    public static boolean skipQQChat(String key) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + key)));
    }

    public static boolean joinQQGroup(String key) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key)));
    }

    /**
     * Opens this app's store page; the callback hears whether a store took it.
     */
    public static void gotoMarket(final AresAwardCallback callback) {
        final boolean started = start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context().getPackageName())));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAward(String.valueOf(started));
            }
        });
    }

    public static void useRedemptionCode(final String code, final DataCallback<String> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(ERROR_NO_SERVER, "no redemption server for code " + code);
            }
        });
    }
}
