package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the permission library's names: the readable name of each permission, the
 * system's label where it has one, else the last part of the permission's name.
 */
public class e {
    public static List<String> a(Context context, List<String> permissions) {
        PackageManager pm = context.getPackageManager();
        List<String> names = new ArrayList<String>();
        for (String permission : permissions) {
            String name = permission.substring(permission.lastIndexOf('.') + 1);
            try {
                CharSequence label = pm.getPermissionInfo(permission, 0).loadLabel(pm);
                if (label != null && label.length() > 0 && !label.toString().equals(permission)) {
                    name = label.toString();
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
