/*
 * The game's single screen. On creation it sets a portrait layout and takes a dim wake lock, then
 * either starts the OpenGL game at once or waits while data is unzipped. During that wait, a
 * static handler turns progress messages into dialog updates and finally starts the game.
 * Lifecycle callbacks pause and resume native rendering, sound, video, sensors and the wake lock,
 * and pass the events on to CommonSDK. The static instance field is how the handler and the
 * permission callbacks reach the activity, so initActivity sets it and destroyGame clears it. A
 * non-null glView means startGame has run, and pause and resume skip the game work until then.
 */
package com.pelmenix.gloryofthrones;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.utils.input.TextInput;
import com.utils.localnotification.NotificationHelper;
import com.utils.network.CustomHttpConnection;
import com.utils.network.NetTools;
import com.utils.openGL.GL2JNILib;
import com.utils.openGL.GameGLSurfaceView;
import com.utils.sdk.CommonSDK;
import com.utils.sdk.appsflyer.appsFlyerTrack;
import com.utils.store.GEStoreUtils;
import com.utils.tools.CommonTools;
import com.utils.tools.DataTools;
import com.utils.tools.DeviceInfo;
import com.utils.tools.LogUtils;
import com.utils.uploadpic.BaseTakePhotoActivity;
import com.utils.video.MovieEngine;
import com.utils.video.SoundEngine;
import com.utils.view.CustomRelativeLayout;
import com.utils.view.WebViewTools;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the process-wide default uncaught exception handler in onCreate, and passes
 * every crash on to the handler captured when the class loaded.
 */
public class AppActivity extends BaseTakePhotoActivity implements Thread.UncaughtExceptionHandler {
    static {
        // Runs once, when the class is first initialized, so the native library is loaded before
        // onCreate or any GL2JNILib call on this class.
        System.loadLibrary("ws");
    }
    /**
     * Set in initActivity and cleared in destroyGame; the static handler and the permission denial
     * callback reach the activity only through this field.
     */
    public static AppActivity instance = null;

    /** The default handler before any activity set itself in its place. */
    private static Thread.UncaughtExceptionHandler platformExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Stays null until startGame runs; onPause and onResume test it to decide whether there is a
     * game to pause or resume.
     */
    public GameGLSurfaceView glView = null;

    private CustomRelativeLayout gameLayout = null;

    private Bitmap backgroundBitmap = null;

    private Rationale permissionRationale;
    private PermanentDenialDialog permanentDenialDialog;

    /**
     * Dispatches on msg.what: 8000 to 8003 drive the unzip dialog and the game start, 8004 and
     * 8005 take and drop the wake lock, 8009 shows a payment toast, and 8006 to 8008 are accepted
     * and do nothing.
     */
    public static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8000:
                {
                    // This creates the dialog that 8002 updates; an 8002 that arrives before it is
                    // ignored by updateUnzipProgress.
                    instance.showUnzipProgress();
                    break;
                }

                case 8001:
                {
                    instance.dismissUnzipProgress();
                    // Dialog 4 is the unzip-failed error, whose OK button finishes the activity.
                    instance.showDialog(4);
                    break;
                }

                case 8002:
                {
                    // arg1 carries the progress number that is formatted into the dialog message.
                    instance.updateUnzipProgress(msg.arg1);
                    break;
                }

                case 8003:
                {
                    instance.dismissUnzipProgress();
                    // When needsUnzip has started extraction, this is the path by which the game
                    // starts.
                    instance.startGame();
                    break;
                }

                case 8004: {
                    instance.acquireWakeLock();
                    break;
                }

                case 8005: {
                    instance.releaseWakeLock();
                    break;
                }

                case 8006: {
                    break;
                }

                case 8007: {
                    break;
                }

                case 8008: {
                    break;
                }

                case 8009: { // payment result
                    // obj must be an Integer; 0 shows the success toast and any other value shows
                    // the failure toast.
                    int ret = (Integer)msg.obj;
                    if (ret == 0) {
                        Toast.makeText(AppActivity.instance, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppActivity.instance, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    };

    /**
     * Read once by needsUnzip, which resets it to false after using it.
     */
    private static boolean skipUnzipCheck = false;
    /**
     * Written by batteryReceiver and read through isCharging.
     */
    private static boolean charging = false;
    private Sensor accelerometer;
    private SensorEventListener sensorListener;

    private SensorManager sensorManager;
    /**
     * The last state requested through enableAccelerometer; setSensorsActive(true) applies it
     * again on resume.
     */
    private boolean accelerometerEnabled;

    /**
     * Used for dialog ids 5 and 6. OK only dismisses the dialog, while "learn more" opens the help
     * URL built by createHelpListener.
     */
    private AlertDialog buildBillingErrorDialog(int titleId, int messageId) {
        return new AlertDialog.Builder(this).setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId)
                .setCancelable(false).setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.learn_more, createHelpListener()).create();
    }

    /**
     * Substitutes tokens only when at least one is present. For example, locale en_US turns
     * "%lang%" into "en" and "%region%" into "us", and a locale with no country such as "fr" also
     * gives "fr" for the region.
     */
    private String replaceLocaleTokens(String s) {
        if (s.contains("%lang%") || s.contains("%region%")) {
            Locale locale = Locale.getDefault();
            s = s.replace("%lang%", locale.getLanguage().toLowerCase())
                    .replace("%region%",
                            locale.getCountry().length() == 0 ? locale.getLanguage().toLowerCase()
                                    : locale.getCountry().toLowerCase());
        }
        return s;
    }

    /**
     * Used for dialog ids 2 to 4. It cannot be cancelled, and its only button finishes the
     * activity.
     */
    private AlertDialog buildErrorDialog(int messageId) {
        return new AlertDialog.Builder(this).setTitle(R.string.sorry)
                .setIcon(android.R.drawable.stat_notify_sdcard_usb).setMessage(messageId)
                .setPositiveButton(R.string.ok, createFinishListener()).setCancelable(false)
                .create();
    }

    private class AccelerometerListener implements SensorEventListener {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            /* Can be safely ignored in default implementation */
        }

        public void onSensorChanged(SensorEvent event) {
            // convert "m/s^2" to "g-force" (0.101936795 = 1 / 9.80665), with the axes inverted

            GL2JNILib.accelerometerEvent(event.values[0] * -0.101936795f,
                    event.values[1] * -0.101936795f, event.values[2] * -0.101936795f);
        }
    }

    /**
     * The string resource is a format with one argument, so a progress of 42 is formatted into it
     * as 42. It does nothing while no dialog is showing.
     */
    private void updateUnzipProgress(int progress) {
        if (unzipProgressDialog != null) {
            unzipProgressDialog.setMessage(String.format(
                    getString(R.string.dialog_msg_unzipping_file), progress));
        }
    }

    private ProgressDialog unzipProgressDialog = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Keeps acquire and release paired: a second acquire while the lock is held, or a release
     * while it is not, does nothing.
     */
    private boolean wakeLockHeld = false;

    private ScreenOffReceiver screenOffReceiver = null;

    public static boolean isCharging() {
        return charging;
    }

    /**
     * Set by onEnterBackground and cleared by resumeGame, so the notification service is started
     * only once for each stretch in the background.
     */
    public boolean inBackground = false;

    private DialogInterface.OnClickListener createFinishListener() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        };
    }

    private DialogInterface.OnClickListener createHelpListener() {
        // The URL is resolved when the listener is built, not when the button is pressed.
        final Uri helpUrl = Uri.parse(replaceLocaleTokens(getString(R.string.google_billing_help_url)));
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(Intent.ACTION_VIEW, helpUrl);
                startActivity(intent);
            }
        };
    }

    /**
     * Must run before needsUnzip and startGame, because startGame adds its view to gameLayout and
     * the handler reaches the activity through instance.
     */
    private void initActivity() {
        instance = this;

        gameLayout = findViewById(R.id.gameLayout);

        PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "MyWakeTag");

        // Keeps the screen dimly on while data may be unzipping; startGame releases the lock once
        // the window keep-screen-on flag takes over.
        acquireWakeLock();

        DataTools.initDefaults();
    }

    private void acquireWakeLock() {
        if (null != wakeLock && !wakeLockHeld) {
            wakeLockHeld = true;
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (null != wakeLock && wakeLockHeld) {
            wakeLockHeld = false;
            wakeLock.release();
        }
    }

    private boolean firstResume = true;

    /**
     * Returns true only when no extraction was started, and onCreate then starts the game itself.
     * When extraction does start, it returns false and the game waits for message 8003. Both the
     * skip flag and a "test" GameGateway force an extraction and clear the flag. Otherwise,
     * extraction starts after a version upgrade, when the unzip preference is false (for example
     * on a first install), or when the data path is missing.
     */
    private boolean needsUnzip() {
        if (skipUnzipCheck || "test".equals(ChannelUtils.getMetaData("GameGateway"))) {
            DataTools.startDataUnzip();
            skipUnzipCheck = false;
            return false;
        }

        boolean popupProgress = true;
        File testFile = new File(DataTools.originalDataPath);
        if (DataTools.isVersionUpgraded()
                || DataTools.getPrefs().getBoolean("KEY_HAS_UNZIP_DATA", false) == false
                || !testFile.exists()) {
            DataTools.startDataUnzip();
            popupProgress = false;
        }
        return popupProgress;
    }

    private void showUnzipProgress() {
        unzipProgressDialog = new ProgressDialog(this);
        unzipProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        unzipProgressDialog.setTitle(R.string.dialog_title_unzipping_file);
        // Called after the dialog field is assigned, so the first message shows 0.
        updateUnzipProgress(0);
        unzipProgressDialog.setCancelable(false);
        unzipProgressDialog.show();
    }

    private void dismissUnzipProgress() {
        if (unzipProgressDialog != null) {
            unzipProgressDialog.dismiss();
            unzipProgressDialog = null;
        }
    }

    /**
     * The view is attached before GL2JNILib.init. The sensor fields are set here, before any later
     * resume reaches setSensorsActive, and the screen-off receiver is registered only once the
     * game exists.
     */
    private void startGame() {
        LogUtils.logVerbose("AppActivity", "startGame");

        hideSystemUi();
        glView = new GameGLSurfaceView(this);
        gameLayout.addView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        GL2JNILib.init();

        keepScreenOn();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        enableHardwareAcceleration();

        sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorListener = new AccelerometerListener();

        registerScreenOffReceiver();

        releaseWakeLock();

        // Replaces the layout background with plain black once the game view covers it.
        gameLayout.setBackgroundDrawable(null);
        gameLayout.setBackgroundColor(Color.BLACK);

        System.gc();
    }

    private void keepScreenOn() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Called in onCreate after startGame may already have run; initAnalytics is the last step.
     */
    private void initSdks() {
        DeviceInfo.init();

        CommonTools.initNativeBridge();

        CustomHttpConnection.init();

        NotificationHelper.init();

        NetTools.initAll();

        MovieEngine.initPlayer();

        SoundEngine.init();

        TextInput.init();

        initAnalytics();
    }

    private void initAnalytics() {
        appsFlyerTrack.init();
        GEStoreUtils.initNativeBridge();
        CommonSDK.init();
    }

    /**
     * Reads the flag by reflection. If the lookup fails, the value stays -1 and no window flag is
     * set.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void enableHardwareAcceleration() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int acceleratedFlag = -1;
            try {
                Field cf = WindowManager.LayoutParams.class
                        .getField("FLAG_HARDWARE_ACCELERATED");
                acceleratedFlag = cf.getInt(null);
            } catch (Exception e) {
                LogUtils.logException("AppActivity", e);
            }

            if (acceleratedFlag != -1) {
                LogUtils.logError("AppActivity", "Enabled Hardware Acceleration, acceleratedFlag: "
                        + acceleratedFlag);
                getWindow().setFlags(acceleratedFlag, acceleratedFlag);
            }
        }
    }

    /**
     * Reached only from onResume when glView exists. It re-enables the accelerometer only if it
     * was last enabled.
     */
    private void resumeGame() {
        inBackground = false;
        NotificationHelper.stopNotificationService();
        MovieEngine.resume();
        SoundEngine.resumeAll();
        glView.resumeRendering();
        CommonTools.notifyLuaResume();
        setSensorsActive(true);
    }

    /**
     * Reached from onStop and from the screen-off broadcast. Because of the guard, the
     * notification service starts on the first of these and not again until resumeGame.
     */
    private void onEnterBackground() {
        if (!inBackground) {
            inBackground = true;
            NotificationHelper.startNotificationService();
        }
    }

    /**
     * Safe to reach with parts never started: the screen-off receiver's unregister is null-guarded,
     * and onCreate always registers the battery receiver.
     */
    private void destroyGame() {
        if (wakeLock != null) {
            wakeLock = null;
        }

        unregisterScreenOffReceiver();
        unregisterReceiver(batteryReceiver);

        sensorListener = null;
        sensorManager = null;
        accelerometer = null;

        try {
            CustomHttpConnection.release();
            MovieEngine.release();
            SoundEngine.release();
            TextInput.release();
            DeviceInfo.release();
            DataTools.clearPrefs();
            CommonTools.releaseNativeBridge();
            NetTools.releaseAll();
            NotificationHelper.release();
            GEStoreUtils.shutdownStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The static handler stays for the next activity in this process; only its pending
        // messages, which would reach this one, are dropped.
        instance = null;
        glView = null;
        handler.removeCallbacksAndMessages(null);

        gameLayout = null;

        // Takes the decor view's first child and removes every view under it, which detaches the
        // GL view and the layout.
        ViewGroup viewGroup = (ViewGroup)((ViewGroup)getWindow().getDecorView()).getChildAt(0);
        viewGroup.destroyDrawingCache();
        viewGroup.removeAllViews();

        System.gc();
    }

    /**
     * Paired with unregisterScreenOffReceiver in destroyGame, which skips the call when startGame
     * never ran.
     */
    private void registerScreenOffReceiver() {
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter f = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, f);
    }

    private void unregisterScreenOffReceiver() {
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    protected void showToast(@StringRes final int message) {
        Toast.makeText(this,message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Always unregisters first, so registering never adds the listener twice. It needs
     * sensorManager, which startGame sets.
     */
    protected void setAccelerometerListening(boolean isListening) {
        sensorManager.unregisterListener(sensorListener);
        if (isListening) {
            sensorManager.registerListener(sensorListener, accelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Records the requested state after applying it, so a later resume applies the same state
     * again.
     */
    public void enableAccelerometer(boolean isEnabled, float updateInterval) {
        LogUtils.logVerbose("AppActivity", "enableAccelerometer " + isEnabled + ": "
                + updateInterval + " Hz");
        setAccelerometerListening(isEnabled);
        accelerometerEnabled = isEnabled;
    }

    /**
     * The rationale and denial dialogs are created at the end of onCreate, so this must be called
     * after that.
     */
    public void requestPermissions(String... permissions) {
        AndPermission.with(this)
                .permission(permissions)
                .rationale(permissionRationale)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // The granted callback looks only at the first granted permission:
                        // READ_PHONE_STATE reads the IMEI, and GET_ACCOUNTS reports success to
                        // CommonSDK.
                        if ("android.permission.READ_PHONE_STATE".equals(permissions.get(0))) {
                            DeviceInfo.readImei();
                        } else if ("android.permission.GET_ACCOUNTS".equals(permissions.get(0))) {
                            CommonSDK.GP_GetAccountPermissionCallback(true);
                        }
                    }
                }).onDenied(new Action() {
            @Override
            public void onAction(@NonNull List<String> permissions) {
                showToast(R.string.failure);
                // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                if (AndPermission.hasAlwaysDeniedPermission(instance, permissions)) {
                    permanentDenialDialog.showPermanentlyDeniedDialog(permissions);
                }
            }
        })
                .start();
    }

    public CustomRelativeLayout getGameLayout() {
        return gameLayout;
    }

    /**
     * Pausing always stops the accelerometer, while resuming restores whatever enableAccelerometer
     * last asked for.
     */
    protected void setSensorsActive(boolean isActive) {
        if (isActive) {
            setAccelerometerListening(accelerometerEnabled);
        } else {
            setAccelerometerListening(false);
        }
    }

    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onEnterBackground();
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state at
     * once. Any status other than charging, including full, sets charging to false.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            }

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                charging = true;
            } else {
                charging = false;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The store gets the result first; only when it does not consume it do super and CommonSDK
        // receive it.
        if (!GEStoreUtils.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            CommonSDK.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A web view that handles back takes priority; otherwise CommonSDK runs its exit flow, and
     * super is not called, so the activity does not finish here.
     */
    public void onBackPressed() {
        if (WebViewTools.handleBack()) {
            return;
        }

        CommonSDK.Call_Exit();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.logError("AppActivity", "AppActivity onConfigurationChanged");
        CommonSDK.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The order matters: initActivity comes before needsUnzip and startGame, and the battery
     * receiver registered here is the one destroyGame unregisters.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initActivity();
        if (needsUnzip()) {
            instance.startGame();
        }

        initSdks();

        CommonSDK.onCreate(savedInstanceState);

        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // The previous default handler was captured at class load, so crashes still reach it
        // through uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this);

        permissionRationale = new PermissionRationaleDialog();
        permanentDenialDialog = new PermanentDenialDialog(this);
    }

    /**
     * Maps ids 1 to 7 to the exit confirmation, the SD card, space and unzip errors, the two
     * billing errors and the purchased notice; any other id goes to super.
     */
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dlg = null;
        switch (id) {
            case 1: {
                dlg = new AlertDialog.Builder(this).setMessage(R.string.dialog_msg_exit_game)
                        .setPositiveButton(R.string.yes, createFinishListener())
                        .setNegativeButton(R.string.no, null).create();
                break;
            }

            case 2: {
                dlg = buildErrorDialog(R.string.dialog_msg_need_mount_sd);
                break;
            }

            case 3: {
                dlg = buildErrorDialog(R.string.dialog_msg_sd_space_not_enough);
                break;
            }

            case 4: {
                dlg = buildErrorDialog(R.string.dialog_msg_unzip_failed);
                break;
            }

            case 5: {
                dlg = buildBillingErrorDialog(R.string.dialog_title_cannot_connect,
                        R.string.dialog_msg_cannot_connect);
                break;
            }

            case 6: {
                dlg = buildBillingErrorDialog(R.string.dialog_title_billing_not_supported,
                        R.string.dialog_msg_billing_not_supported);
                break;
            }

            case 7: {
                dlg = new AlertDialog.Builder(this)
                        .setMessage(R.string.dialog_msg_payment_purchased)
                        .setPositiveButton(R.string.ok, null).setCancelable(false).create();
                break;
            }

            default: {
                dlg = super.onCreateDialog(id, args);
            }
        }
        return dlg;
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the receivers are unregistered while the activity is
        // still alive.
        destroyGame();
        super.onDestroy();

        CommonSDK.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        CommonSDK.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Drops the wake lock whether or not the game has started; the game subsystems pause only
        // once glView exists.
        releaseWakeLock();
        if (glView != null) {
            MovieEngine.pause();
            SoundEngine.pauseAll();
            CommonTools.notifyLuaPause();
            glView.pauseRendering();
            setSensorsActive(false);
        }
        super.onPause();

        CommonSDK.onPause();
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        CommonSDK.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        CommonSDK.onRestart();
    }

    @Override
    protected void onResume() {
        // Only clears the flag; nothing else here depends on it.
        if (firstResume) {
            firstResume = false;
        }
        acquireWakeLock();
        if (glView != null) {
            resumeGame();
        }
        super.onResume();

        CommonSDK.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        CommonSDK.onStart();
    }

    @Override
    protected void onStop() {
        // Enters the background state on every stop, independently of the screen-off broadcast.
        onEnterBackground();
        super.onStop();

        CommonSDK.onStop();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onWindowFocusChanged(boolean isHasFocus) {
        super.onWindowFocusChanged(isHasFocus);
        hideSystemUi();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.i("AAA","uncaughtException   " +  e);
        // Handed on to the platform's handler, which ends the crashed process.
        if (platformExceptionHandler != null) {
            platformExceptionHandler.uncaughtException(t, e);
        }
    }
}
