/*
 * Base for the game tests. Before each test it swaps System.out for an in-memory stream so every
 * line the engine prints can be searched, and it restores the real stream afterwards. Helpers
 * launch and tear down AppActivity, answer the permission library's screen, find and click shown
 * dialogs, and wait on conditions by idling the main looper in 10 ms steps, since the game starts
 * and reports to the engine from other threads. startGame, or a test's own assignment of
 * controller, must come before destroy.
 */
package com.pelmenix.gloryofthrones;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric and reads what reaches the engine: the stand-in libws prints
 * each call through System.out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    private PrintStream stdout;
    /**
     * ByteArrayOutputStream's methods are synchronized, so engineLog can read it while other
     * threads write.
     */
    protected final ByteArrayOutputStream engine = new ByteArrayOutputStream();
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    /** The permission library's request screen that the launch started for the phone state. */
    protected Intent permissionRequest;

    @Before
    public void captureEngine() {
        stdout = System.out;
        // JUnit makes a new instance per test, so each test starts with an empty buffer.
        System.setOut(new PrintStream(engine, true));
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    /** Launches AppActivity from the manifest and waits until the game has started. */
    protected AppActivity startGame() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // setup() returns before the game view exists, so this polls for it.
        waitFor(() -> activity.glView != null);
        // The first activity started at launch is taken as the permission request, which tests
        // later pass to answerPermissions.
        permissionRequest = shadowOf(activity).getNextStartedActivity();
        return activity;
    }

    /** Answers the permission library's request screen as the user would: all granted or all denied. */
    protected static void answerPermissions(Intent request, boolean grant) {
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // The permissions the screen actually requested set the array size, and all are answered
        // alike.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting in the shadow too makes later permission checks agree with the answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        screen.onRequestPermissionsResult(1, asked, results);
        awaitPermissionAnswer();
    }

    /** The permission library answers 250 ms after the request ends. */
    protected static void awaitPermissionAnswer() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    protected void destroy() {
        // Pause and stop come before destroy, the order Android follows.
        controller.pause().stop().destroy();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, five seconds at most. */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor("", condition);
    }

    protected static void waitFor(String message, BooleanSupplier condition) {
        // Each round idles the main looper, then sleeps 10 ms so other threads can progress; after
        // 500 rounds the assert below reports the message.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(message, condition.getAsBoolean());
    }

    protected String engineLog() {
        return engine.toString();
    }

    /** Waits until the engine has received the call, e.g. "CommonTools.callLuaOnPause()". */
    protected void awaitEngine(String call) {
        // The message is built at the call, so a failure shows the log as it was when waiting
        // began.
        waitFor(call + " not in:\n" + engineLog(), () -> engineLog().contains(call));
    }

    /** Runs an engine call that blocks on the UI thread, as the engine's own thread would. */
    protected static void onEngineThread(Runnable call) {
        Thread thread = new Thread(call);
        thread.start();
        // Waiting lets waitFor's idle() run the UI work the call blocks on; the last idle()
        // handles what it posted before ending.
        waitFor(() -> !thread.isAlive());
        idle();
    }

    /** The showing dialog whose message holds the text, or null. */
    protected static Dialog dialogWith(String text) {
        idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // Dialogs that are dismissed or have no standard message view are skipped; the first
            // match wins.
            if (dialog.isShowing() && message != null && message.getText().toString().contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** Clicks button1 (positive), button2 (negative) of a dialog. */
    protected static void click(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        idle();
    }
}
