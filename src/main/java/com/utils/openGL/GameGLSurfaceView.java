/*
 * Sets up a GLES 2 surface whose renderer passes every size change to GL2JNILib.resize and every
 * frame to GL2JNILib.step, and does nothing when the surface is created. runOnGLThread and
 * queueRunnable are the same queueEvent call, and resumeRendering and pauseRendering wrap
 * GLSurfaceView's onResume and onPause, which the owning activity has to forward.
 */
package com.utils.openGL;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's view: a GLES 2 surface whose renderer hands size changes and frames to the engine.
 * Runnables given to it run on the GL thread, in order.
 */
public class GameGLSurfaceView extends GLSurfaceView {

    public GameGLSurfaceView(Context context) {
        super(context);
        // Must come before setRenderer, which GLSurfaceView allows only once per view.
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GL2JNILib.resize(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GL2JNILib.step();
            }
        });
    }

    public void runOnGLThread(Runnable runnable) {
        queueEvent(runnable);
    }

    public void queueRunnable(Runnable runnable) {
        queueEvent(runnable);
    }

    public void resumeRendering() {
        onResume();
    }

    public void pauseRendering() {
        onPause();
    }
}
