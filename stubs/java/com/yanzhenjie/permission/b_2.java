package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.util.List;

/**
 * Stand-in for the runtime-permission library's entry: a request for an activity, the settings
 * service, and the denied-for-good check.
 */
public class b_2 {
    public static g a(Activity activity) {
        return new g(activity);
    }

    public static i a(Context context) {
        return new i(context);
    }

    /**
     * True when any of the permissions is denied for good: the activity would show no rationale
     * for it.
     */
    public static boolean a(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
