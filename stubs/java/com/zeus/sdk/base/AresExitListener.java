package com.zeus.sdk.base;

/**
 * Stand-in: the Ares platform's answer to exitSDK.
 */
public interface AresExitListener {
    void onGameExit();
}
