/*
 * Forwards each lifecycle callback to the AresSDK singleton after the superclass call, keeps
 * itself in a static field, and registers for Umeng push. onCreate sets m_gameApplication before
 * InitUmengSDK, which uses it to find the current process name. Registration happens only in the
 * main process or the ":channel" process. On success the device token goes into CommonSDK and,
 * when the game activity and its GL view exist, a token refresh is queued on the GL thread.
 */
package com.pririvo;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.CallSuper;
import android.text.TextUtils;

import com.pelmenix.gloryofthrones.AppActivity;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.utils.sdk.CommonSDK;
import com.utils.tools.CommonTools;
import com.zeus.sdk.AresSDK;

import java.util.List;

public class GameApplication extends Application {

    private static final String TAG = "GameApplication";
    private static final boolean DEBUG = true;

    /**
     * Null until onCreate runs.
     */
    public static Application m_gameApplication;

    /**
     * Scans the running app processes for a matching pid; returns null when the service or list is
     * unavailable or no entry matches.
     */
    private static String getProcessName(Context context, int pid) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            if (runningApps != null) {
                for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                    if (procInfo.pid == pid) {
                        return procInfo.processName;
                    }
                }
            }
        }
        return null;
    }

    public void InitUmengSDK() {
        PushAgent m_pushAgent = PushAgent.getInstance(this);

        // Depends on m_gameApplication already being set, so this must run after onCreate assigns
        // it.
        String processName = getProcessName(m_gameApplication, android.os.Process.myPid());

        // A process named package plus ":push", or one whose name cannot be found, skips
        // registration.
        if (!TextUtils.isEmpty(processName) && (
                processName.equals(m_gameApplication.getPackageName()) ||
                        processName.equals(m_gameApplication.getPackageName() + ":channel")
        )) {

            m_pushAgent.register(new IUmengRegisterCallback() {

                @Override
                public void onSuccess(final String deviceToken) {
                    // Stored before the activity check, so the token is kept even when the refresh
                    // below is skipped.
                    CommonSDK.m_UmengPushToken = deviceToken;
                    // 注册成功会返回device token
                    if (AppActivity.instance != null && AppActivity.instance.glView != null) {
                        // The refresh runs on the GL renderer thread rather than on the thread
                        // delivering the push callback.
                        AppActivity.instance.glView.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonTools.RefreshFirebaseToken();
                            }
                        });
                    }
                }

                // Failure is ignored, leaving any earlier token in place.
                @Override
                public void onFailure(String s, String s1) {

                }
            });
        }
    }

    @CallSuper
    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before InitUmengSDK, which reads this field.
        m_gameApplication = this;
        AresSDK.getInstance().onCreate(this);

        InitUmengSDK();
    }

    @CallSuper
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AresSDK.getInstance().onConfigurationChanged(this, newConfig);
    }

    @CallSuper
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AresSDK.getInstance().onLowMemory();
    }

    @CallSuper
    @Override
    public void onTerminate() {
        super.onTerminate();
        AresSDK.getInstance().onTerminate();
    }

    @CallSuper
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        AresSDK.getInstance().onTrimMemory(level);
    }

    /**
     * Android calls this before onCreate, so AresSDK receives the base context before its own
     * onCreate.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AresSDK.getInstance().attachBaseContext(this, base);
    }
}
