package com.zeus.sdk.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zeus.sdk.param.AresToken;
import com.zeus.sdk.param.PayParams;
import com.zeus.sdk.param.UserExtraData;

import java.util.UUID;

/**
 * Stand-in for the Ares platform's account and billing service, which can't be reached here.
 * Every answer comes later on the main thread, as the real service's would. A payment is never
 * made here, so pay answers unpaid (11) unless a test's own call to answerPaid says otherwise.
 */
public class AresPlatform {
    public static final int INIT_SUCCESS = 1;
    public static final int LOGIN_SUCCESS = 4;
    public static final int PAY_SUCCESS = 10;
    public static final int PAY_FAILED = 11;

    private static final AresPlatform instance = new AresPlatform();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AresInitListener listener;
    private UserExtraData extraData;
    private boolean answerPaid = false;

    public static AresPlatform getInstance() {
        return instance;
    }

    public void init(Activity activity, final AresInitListener initListener) {
        listener = initListener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                initListener.onInitResult(INIT_SUCCESS, "init success");
            }
        });
    }

    /**
     * Each login is a new session: a user id and a token of its own.
     */
    public void login(Activity activity) {
        final AresToken token = new AresToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginResult(LOGIN_SUCCESS, token);
            }
        });
    }

    public void logout() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLogout();
            }
        });
    }

    public void exitSDK(final AresExitListener exitListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                exitListener.onGameExit();
            }
        });
    }

    public void submitExtraData(UserExtraData data) {
        extraData = data;
    }

    public UserExtraData getExtraData() {
        return extraData;
    }

    public void pay(Activity activity, final PayParams params) {
        final int code = answerPaid ? PAY_SUCCESS : PAY_FAILED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPayResult(code, params.getOrderID());
            }
        });
    }

    /**
     * For tests only: makes the next payments answer paid (10) or unpaid (11).
     */
    public void answerPaid(boolean paid) {
        answerPaid = paid;
    }
}
