/*
 * Reads values from the application's manifest meta-data and answers channel questions by
 * comparing the CHANNEL_TYPE entry with fixed strings. Each feature check reduces to one of three
 * store tests: Google Play, Yunbu or OneStore. Every call queries the package manager again
 * through the application object held by GameApplication.
 */
package com.pelmenix.gloryofthrones;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pririvo.GameApplication;

public class ChannelUtils {
    private static final PlatformChannel channel = PlatformChannel.GooglePlay;

    private static boolean channelCheckEnabled = true;

    /**
     * Returns null when the package lookup fails or the key is absent; the exception is only
     * printed.
     */
    public static String getMetaData(String key) {
        ApplicationInfo info;
        String mgsVal = null;
        try {
            info = GameApplication.m_gameApplication.getPackageManager().getApplicationInfo(
                    GameApplication.m_gameApplication.getPackageName(), PackageManager.GET_META_DATA);
            mgsVal = info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mgsVal;
    }

    /**
     * The literal is compared first, so a missing CHANNEL_TYPE yields false rather than an
     * exception.
     */
    public static boolean isGooglePlayStore() {
        return "GOOGLE_PLAY_STORE".equals(getMetaData("CHANNEL_TYPE"));
    }

    public static boolean isYunbuChannel() {
        return "YUNBU".equals(getMetaData("CHANNEL_TYPE"));
    }

    public static boolean isOneStore() {
        return "ONESTORE".equals(getMetaData("CHANNEL_TYPE"));
    }

    /**
     * Performs the same test as isYunbuChannel.
     */
    public static boolean isYunbuStore() {
        return "YUNBU".equals(getMetaData("CHANNEL_TYPE"));
    }

    public static boolean isGooglePlayOrYunbu() {
        return (isGooglePlayStore() || isYunbuChannel());
    }

    /**
     * Each method from here to hasAdjust is true exactly when the channel is the Google Play
     * store.
     */
    public static boolean isGooglePlayPayment() {
        return isGooglePlayStore();
    }

    public static boolean isGooglePlayBilling() {
        return isGooglePlayStore();
    }

    public static boolean hasFacebook() {
        return isGooglePlayStore();
    }

    public static boolean hasGooglePlus() {
        return isGooglePlayStore();
    }

    public static boolean hasGoogle() {
        return isGooglePlayStore();
    }

    public static boolean hasAdjust() {
        return isGooglePlayStore();
    }

    /**
     * Yunbu and Umeng follow the Yunbu channel, and Cafe follows OneStore.
     */
    public static boolean hasYunbu() {
        return isYunbuChannel();
    }

    public static boolean hasUmeng() {
        return isYunbuChannel();
    }

    public static boolean hasCafe() {
        return isOneStore();
    }
}
