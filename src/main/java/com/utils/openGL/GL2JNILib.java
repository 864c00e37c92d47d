/*
 * Declares the native engine calls the Java side makes; none has a Java body, so each goes
 * straight into the loaded library.
 */
package com.utils.openGL;

/**
 * Entry points of the game engine (libws). AppActivity loads the library before any call here.
 */
public class GL2JNILib {
    public static native void init();

    /**
     * The surface took a new size, in pixels.
     */
    public static native void resize(int width, int height);

    /**
     * Draws one frame.
     */
    public static native void step();

    public static native void accelerometerEvent(float x, float y, float z);
}
