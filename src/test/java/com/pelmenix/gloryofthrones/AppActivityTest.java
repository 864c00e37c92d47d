/*
 * Exercises AppActivity end to end through GameHarness. Each test launches the game from the
 * manifest; drives the lifecycle, dialogs, broadcasts, sensors or permission screens; and checks
 * either the engine calls found in the captured output or what Robolectric recorded, such as
 * started activities and services, toasts and wake locks. Static state such as
 * AppActivity.instance, AppActivity.handler and the tool classes' statics is read and set
 * directly. Most checks wait through waitFor or awaitEngine because the game starts and reaches
 * the engine on other threads.
 */
package com.pelmenix.gloryofthrones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.pririvo.GameApplication;
import com.utils.localnotification.NotificationHelper;
import com.utils.localnotification.NotificationService;
import com.utils.sdk.CommonSDK;
import com.utils.tools.CommonTools;
import com.utils.tools.DataTools;
import com.utils.tools.DeviceInfo;
import com.zeus.sdk.AresSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppActivityTest extends GameHarness {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartHandsLifecycleToAresAndStoresPushToken() {
        // Robolectric creates the application before the test runs, so both statics already point
        // at it before any activity starts.
        assertSame(app, GameApplication.m_gameApplication);
        assertSame(app, AresSDK.getInstance().getContext());
        startGame();
        // Clearing the token first lets the wait below show that the init call stores a fresh one,
        // which is then passed to the engine.
        CommonSDK.m_UmengPushToken = "";
        ((GameApplication) app).InitUmengSDK();
        waitFor(() -> CommonSDK.m_UmengPushToken.length() > 0);
        awaitEngine("CommonTools.RefreshFirebaseToken()");
    }

    @Test
    public void uncaughtExceptionGoesOnToPlatformHandler() throws InterruptedException {
        startGame();
        // Robolectric has no platform handler; this one records what Android's would end on.
        List<Throwable> crashes = new ArrayList<>();
        // The static is swapped through reflection so the exception ends in this list; the finally
        // block puts null back so later tests don't see the recorder.
        ReflectionHelpers.setStaticField(AppActivity.class, "platformExceptionHandler",
                (Thread.UncaughtExceptionHandler) (thread, e) -> crashes.add(e));
        try {
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("worker failed");
            });
            worker.start();
            // join returns only after the thread has died, by which time its uncaught exception
            // has been dispatched.
            worker.join();
        } finally {
            ReflectionHelpers.setStaticField(AppActivity.class, "platformExceptionHandler", null);
        }
        assertEquals("worker failed", crashes.get(0).getMessage());
    }

    @Test
    public void firstLaunchUnpacksGameDataThenStartsGame() {
        AppActivity game = startGame();
        // A ProgressDialog is shown while the data is unpacked on first launch.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        assertTrue(new File(game.getFilesDir(), "samplestudio/aow/en/AppOriginalData/version.txt").exists());
        // This saved flag is what lets a later launch skip the unpack, as laterLaunchStartsAtOnce
        // checks.
        assertTrue(DataTools.getPrefs().getBoolean("KEY_HAS_UNZIP_DATA", false));
        // The game view exists and sits in the game layout once the unpack has finished, which
        // startGame waited for.
        assertSame(game.getGameLayout(), game.glView.getParent());
        awaitEngine("GL2JNILib.init()");
    }

    @Test
    public void brokenGameDataShowsUnzipErrorWhoseOkFinishes() throws Exception {
        // A plain file at the first part of the data path makes the unpack fail.
        assertTrue(new File(app.getFilesDir(), "samplestudio").createNewFile());
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity game = controller.get();
        // The failure is reported later, so this polls until dialog 4 has been shown.
        waitFor(() -> Integer.valueOf(4).equals(shadowOf(game).getLastShownDialogId()));
        assertNull(game.glView);
        // Robolectric's showDialog asks the one-argument onCreateDialog, so dialog 4 is built here
        // the way Android's showDialog builds it.
        game.onCreateDialog(4, null).show();
        click(dialogWith(app.getString(R.string.dialog_msg_unzip_failed)), android.R.id.button1);
        assertTrue(game.isFinishing());
    }

    @Test
    public void laterLaunchStartsAtOnce() {
        startGame();
        destroy();
        // After a full first run has saved the unzip flag, create() alone yields a game view, with
        // no unpack to wait for.
        controller = Robolectric.buildActivity(AppActivity.class).create();
        assertNotNull(controller.get().glView);
        // true keeps the screen on, seen as a held wake lock; the request is handled on the main
        // looper, hence idle().
        CommonTools.Gelib_DisableIdleTimer(true);
        idle();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void lifecycleReachesEngineAndNotificationService() {
        // Not made visible: a view that leaves the window stops its GL thread, which may drop the
        // releases still queued on it.
        controller = Robolectric.buildActivity(AppActivity.class).create().start().postCreate(null).resume();
        activity = controller.get();
        waitFor(() -> activity.glView != null);
        // A pending local push must be handed to NotificationService when the activity stops.
        NotificationHelper.addLocalPush("Barracks ready", System.currentTimeMillis() + 60000);
        controller.pause();
        // The pause reaches the engine later, so the test waits for the logged call.
        awaitEngine("CommonTools.callLuaOnPause()");
        controller.stop();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        // The push text travels in the NOTIFICATION_CONTENTS string-array extra.
        assertEquals("Barracks ready", service.getStringArrayExtra("NOTIFICATION_CONTENTS")[0]);
        controller.restart().start().resume();
        awaitEngine("CommonTools.callLuaOnResume()");
        assertNotNull(shadowOf(app).getNextStoppedService());
        // Turning the screen off starts the service again.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNotNull(shadowOf(app).getNextStartedService());
        // Destroying must release every native bridge, including TextInput's release queued on the
        // GL thread, and clear AppActivity.instance.
        destroy();
        for (String part : new String[] {"CustomHttpConnection", "MovieEngine", "SoundEngine", "TextInput",
                "CommonTools", "NetTools", "NotificationHelper", "GEStoreUtils"}) {
            awaitEngine(part + ".releaseJNI()");
        }
        assertNull(AppActivity.instance);
    }

    @Test
    public void billingHelpOpensLocalizedUrlAndExitConfirmFinishes() {
        AppActivity game = startGame();
        game.onCreateDialog(5, null).show();
        // The negative button of the connection dialog opens the store's help page, localized to
        // the device's language and country, here en and us.
        click(dialogWith(app.getString(R.string.dialog_msg_cannot_connect)), android.R.id.button2);
        assertEquals("https://support.google.com/googleplay/?hl=en&co=us",
                shadowOf(game).getNextStartedActivity().getDataString());
        game.onCreateDialog(7, null).show();
        assertNotNull(dialogWith(app.getString(R.string.dialog_msg_payment_purchased)));
        game.onCreateDialog(1, null).show();
        // Confirming the exit dialog finishes the activity.
        click(dialogWith(app.getString(R.string.dialog_msg_exit_game)), android.R.id.button1);
        assertTrue(game.isFinishing());
    }

    @Test
    public void platformMessagesHoldWakeLockAndToastPayment() {
        startGame();
        // false releases the wake lock and true takes it again; each request needs idle() before
        // it takes effect.
        CommonTools.Gelib_DisableIdleTimer(false);
        idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        CommonTools.Gelib_DisableIdleTimer(true);
        idle();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The second argument is the message's object; 0 and 3 must produce two different toasts.
        AppActivity.handler.obtainMessage(8009, 0).sendToTarget();
        idle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        AppActivity.handler.obtainMessage(8009, 3).sendToTarget();
        idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accelerometerReachesEngineInInvertedG() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor must be registered with the shadow SensorManager before the game asks for it.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
        AppActivity game = startGame();
        game.enableAccelerometer(true, 60);
        shadowOf(game.getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {9.81f, 0f, -19.62f}).build());
        // Each axis reaches the engine divided by -9.81 and printed to four decimals: 9.81 becomes
        // -1.0000, 0 becomes -0.0000 and -19.62 becomes 2.0000.
        awaitEngine("GL2JNILib.accelerometerEvent(-1.0000, -0.0000, 2.0000)");
    }

    @Test
    public void permissionDeniedForGoodOffersSettings() {
        AppActivity game = startGame();
        // Denying the request started at launch shows the failure toast and a dialog whose
        // positive button opens this app's settings page.
        answerPermissions(permissionRequest, false);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.failure)));
        click(dialogWith("denied"), android.R.id.button1);
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.pelmenix.gloryofthrones", settings.getDataString());
    }

    @Test
    public void permissionRationaleContinuesToGrantedImeiOrCancelsToDenied() {
        AppActivity game = startGame();
        // With a rationale due, requestPermissions first shows an explanation dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        game.requestPermissions(Manifest.permission.READ_PHONE_STATE);
        // Its negative button gives up: a failure toast, and no "denied" dialog this time.
        click(dialogWith("needs these permissions"), android.R.id.button2);
        awaitPermissionAnswer();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.failure)));
        assertNull(dialogWith("denied"));

        // A device id is set before granting so the read after the grant has a known value to
        // compare.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        game.requestPermissions(Manifest.permission.READ_PHONE_STATE);
        click(dialogWith("needs these permissions"), android.R.id.button1);
        // The positive button starts the permission screen, which is answered here as granted.
        answerPermissions(shadowOf(game).getNextStartedActivity(), true);
        assertEquals("356938035643809", DeviceInfo.getImei());
    }

    @Test
    public void chargingOnlyWhileBatteryCharges() {
        startGame();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // The sticky broadcast is handled on the main looper, so idle() must run before the flag
        // is read; FULL counts as not charging.
        idle();
        assertTrue(CommonTools.IsChargingBattery());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        idle();
        assertFalse(CommonTools.IsChargingBattery());
    }

    @Test
    public void backClosesWebViewThenReachesEngine() {
        AppActivity game = startGame();
        // createWebview runs on a separate thread because it blocks until the UI thread has added
        // the view.
        onEngineThread(() -> CommonTools.createWebview("https://example.com/news", 0, 0, 375, 667));
        // The first back press only closes the web view and is not passed to the engine.
        game.onBackPressed();
        for (int i = 0; i < game.getGameLayout().getChildCount(); i++) {
            assertFalse(game.getGameLayout().getChildAt(i) instanceof WebView);
        }
        assertFalse(engineLog().contains("CommonTools.callLuaPressBack()"));
        game.onBackPressed();
        // With no web view left, the second back press reaches the engine.
        awaitEngine("CommonTools.callLuaPressBack()");
    }
}
