/*
 * Shows a dialog that cannot be cancelled and lists the permissions the user has permanently
 * denied. From it, the user can open the app's settings screen through AndPermission's
 * SettingService or decline. AppActivity calls it from its permission-denied callback when
 * AndPermission reports a permanent denial.
 */
package com.pelmenix.gloryofthrones;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

/**
 * 权限被永久拒绝弹出dialog，是否去设置中开启权限
 */
public  final class PermanentDenialDialog {
    /**
     * Used both to build the dialog and to resolve the permission names, so it must be able to
     * show a dialog; AppActivity passes itself.
     */
    private final Context context;

    public PermanentDenialDialog(Context context) {
        this.context = context;
    }

    /**
     * Each readable permission name goes on its own line of the message. Because the dialog cannot
     * be cancelled, one of its two buttons always settles the settings request.
     */
    public void showPermanentlyDeniedDialog(List<String> permissions) {
        List<String> permissionNames = Permission.transformText(context, permissions);
        String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", permissionNames));

        final SettingService request = AndPermission.permissionSetting(context);
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.execute();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }
}
