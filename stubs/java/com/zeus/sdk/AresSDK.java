package com.zeus.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Ares channel platform SDK's lifecycle entry (a sign-in, billing and analytics
 * service that can't run here). It keeps the application context for the other stand-ins and
 * the names of the lifecycle calls it receives, in order.
 */
public class AresSDK {
    private static final AresSDK instance = new AresSDK();

    private Context context;
    private final List<String> calls = new ArrayList<String>();

    public static AresSDK getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public List<String> getCalls() {
        return calls;
    }

    private void record(String call) {
        calls.add(call);
    }

    public void attachBaseContext(Application application, Context base) {
        context = base;
        record("attachBaseContext");
    }

    public void onCreate(Application application) {
        context = application;
        record("onCreate(Application)");
    }

    public void onConfigurationChanged(Application application, Configuration newConfig) {
        record("onConfigurationChanged(Application)");
    }

    public void onLowMemory() {
        record("onLowMemory");
    }

    public void onTerminate() {
        record("onTerminate");
    }

    public void onTrimMemory(int level) {
        record("onTrimMemory");
    }

    public void onCreate() {
        record("onCreate");
    }

    public void onStart() {
        record("onStart");
    }

    public void onResume() {
        record("onResume");
    }

    public void onPause() {
        record("onPause");
    }

    public void onStop() {
        record("onStop");
    }

    public void onRestart() {
        record("onRestart");
    }

    public void onDestroy() {
        record("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        record("onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        record("onConfigurationChanged");
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionResult");
    }
}
