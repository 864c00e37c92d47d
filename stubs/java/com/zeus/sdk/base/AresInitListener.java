package com.zeus.sdk.base;

import com.zeus.sdk.param.AresToken;

/**
 * Stand-in: the Ares platform's answers to init, login, logout, pay and account switch.
 */
public interface AresInitListener {
    void onInitResult(int stateCode, String msg);

    void onLoginResult(int stateCode, AresToken data);

    void onLogout();

    void onPayResult(int stateCode, String msg);

    void onSwitchAccount(AresToken data);
}
