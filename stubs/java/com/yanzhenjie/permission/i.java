package com.yanzhenjie.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Stand-in for the permission library's settings service: a() opens this app's details page in
 * Settings, b() cancels.
 */
public class i {
    private final Context context;

    i(Context context) {
        this.context = context;
    }

    public void a() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    public void b() {
    }
}
