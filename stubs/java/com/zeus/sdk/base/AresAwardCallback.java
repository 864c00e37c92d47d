package com.zeus.sdk.base;

/**
 * Stand-in: the Ares platform's answer to gotoMarket.
 */
public interface AresAwardCallback {
    void onAward(String result);
}
