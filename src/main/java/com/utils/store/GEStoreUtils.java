/*
 * Forwards store and purchase calls to the static methods of com.utils.store.GPStore, which it
 * reaches only through reflection, so this class loads and runs whether or not that class is
 * present. Every forwarding method except shutdownStore first checks
 * ChannelUtils.isGooglePlayStore() and does nothing on other channels. Each reflective failure,
 * including a missing class or method, is caught and printed, so the call quietly does nothing.
 * Native setup and teardown bracket the store's life: initNativeBridge binds the native side, and
 * shutdownStore purges the store and then releases that side on the GL thread.
 */
package com.utils.store;

import android.content.Intent;

import com.pelmenix.gloryofthrones.AppActivity;
import com.pelmenix.gloryofthrones.ChannelUtils;

import java.lang.reflect.Method;

public class GEStoreUtils {
    public static void initNativeBridge() {
        initJNI();
    }

    private static native void initJNI();

    public static void initStore() {
        if(ChannelUtils.isGooglePlayStore()) {
            try {
                Class clazz = Class.forName("com.utils.store.GPStore");
                Method method = clazz.getMethod("initGPStore", new Class[]{});
                // invoke with a null receiver works because the looked-up method is static. The
                // empty Class array matches only a no-argument overload.
                method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Unlike the other entry points, this calls purge without the channel check and relies on the
     * catch to absorb a missing class.
     */
    public static void shutdownStore() {
        try {
            Class clazz = Class.forName("com.utils.store.GPStore");
            Method method = clazz.getMethod("purge", new Class[]{});
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // releaseJNI is queued on the GL view's thread rather than called here, so it runs after
        // any native work already queued there.
        AppActivity.instance.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                releaseJNI();
            }
        });
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if(ChannelUtils.isGooglePlayStore()) {
            try {
                Class clazz = Class.forName("com.utils.store.GPStore");
                Method method = clazz.getMethod("onActivityResult", new Class[]{int.class, int.class, Class.forName("android.content.Intent")});
                // The Object from invoke is unboxed to boolean. A null result throws, is caught
                // and falls through to false, which is also the result on any non-Google channel.
                return (boolean)method.invoke(null, requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static native void releaseJNI();

    public static void buy(String productID) {
        if(ChannelUtils.isGooglePlayStore()) {
            try {
                Class clazz = Class.forName("com.utils.store.GPStore");
                Method method = clazz.getMethod("buy", new Class[]{String.class});
                method.invoke(null, productID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void checkUnfinished() {
        if(ChannelUtils.isGooglePlayStore()) {
            try {
                Class clazz = Class.forName("com.utils.store.GPStore");
                Method method = clazz.getMethod("checkUnfinished", new Class[]{});
                method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void consumOrder(String google_Sign) {
        if(ChannelUtils.isGooglePlayStore()) {
            try {
                Class clazz = Class.forName("com.utils.store.GPStore");
                Method method = clazz.getMethod("consumOrder", new Class[]{String.class});
                method.invoke(null, google_Sign);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void SetProductID(String product) {
        if(ChannelUtils.isGooglePlayStore()) {
            try {
                Class clazz = Class.forName("com.utils.store.GPStore");
                Method method = clazz.getMethod("SetProductID", new Class[]{String.class});
                method.invoke(null, product);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
