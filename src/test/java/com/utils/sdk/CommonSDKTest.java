/*
 * Checks CommonSDK and ChannelUtils, which choose the SDK behavior from the CHANNEL_TYPE
 * meta-data. The default manifest channel routes activity lifecycle calls to AresSDK and hands out
 * the Umeng push token. The gates are read again on every call, so changing the meta-data mid-test
 * switches channels with no restart.
 */
package com.utils.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.pelmenix.gloryofthrones.ChannelUtils;
import com.pelmenix.gloryofthrones.GameHarness;
import com.zeus.sdk.AresSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class CommonSDKTest extends GameHarness {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the live meta-data Bundle inside the package manager's record, so a put here is seen
     * by later reads through the package manager.
     */
    private Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    @Test
    public void yunbuChannelGetsLifecycleAndPushToken() {
        startGame();
        assertTrue(engineLog().contains("YunbuSDK.initJNI()"));
        List<String> calls = AresSDK.getInstance().getCalls();
        // Cleared so that only the pause and resume below are recorded.
        calls.clear();
        controller.pause().resume();
        assertEquals(List.of("onPause", "onResume"), calls);
        CommonSDK.m_UmengPushToken = "device-token";
        // On the default channel the Umeng token is what GetGcmToken returns.
        assertEquals("device-token", CommonSDK.GetGcmToken());
        assertEquals("", CommonSDK.GetGoogleADID());
        CommonSDK.CallPhone("5550100");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // DIAL only opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
        CommonSDK.Call_Exit();
        // Exit is passed to the engine as a back press.
        awaitEngine("CommonTools.callLuaPressBack()");
    }

    @Test
    public void channelGatesFollowChannelType() {
        startGame();
        // The default manifest channel enables Yunbu and Umeng only.
        assertTrue(ChannelUtils.hasYunbu() && ChannelUtils.hasUmeng());
        assertFalse(ChannelUtils.hasGoogle() || ChannelUtils.hasFacebook() || ChannelUtils.hasCafe());
        metaData().putString("CHANNEL_TYPE", "GOOGLE_PLAY_STORE");
        assertTrue(ChannelUtils.hasGoogle() && ChannelUtils.hasGooglePlus() && ChannelUtils.hasFacebook()
                && ChannelUtils.hasAdjust());
        assertFalse(ChannelUtils.hasYunbu() || ChannelUtils.hasUmeng() || ChannelUtils.hasCafe());
        CommonSDK.m_UmengPushToken = "device-token";
        // On the Google Play channel the Umeng token is no longer handed out, even though it is
        // still set.
        assertEquals("", CommonSDK.GetGcmToken());
        metaData().putString("CHANNEL_TYPE", "ONESTORE");
        assertTrue(ChannelUtils.hasCafe());
        assertFalse(ChannelUtils.hasGoogle() || ChannelUtils.hasYunbu());
    }
}
