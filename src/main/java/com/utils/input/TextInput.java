/*
 * Bridges the engine's native text input: init runs its native setup on the caller's thread, while
 * release queues the native teardown on the game view's GL thread.
 */
package com.utils.input;

import com.pelmenix.gloryofthrones.AppActivity;

/**
 * Text input for the engine. isActive tells CustomRelativeLayout that text input is on, for the
 * back key and the layout's height.
 */
public class TextInput {
    public static boolean isActive = false;

    public static void init() {
        initJNI();
    }

    /**
     * The native release runs on the GL thread, like the other bridges'.
     */
    public static void release() {
        // AppActivity.instance and its glView must already be set, or this throws before anything
        // is queued.
        AppActivity.instance.glView.runOnGLThread(new Runnable() {
            public void run() {
                releaseJNI();
            }
        });
    }

    private static native void initJNI();

    private static native void releaseJNI();
}
