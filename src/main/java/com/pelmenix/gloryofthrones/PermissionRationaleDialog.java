package com.pelmenix.gloryofthrones;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.yanzhenjie.permission.e;
import com.yanzhenjie.permission.f;
import com.yanzhenjie.permission.h;

import java.util.List;

/**
 重写获取权限解释的接口实现
 */
public final class PermissionRationaleDialog
        implements f {

    /**
     * Each name returned by e.a goes on its own line of the message. The dialog cannot be
     * cancelled, so one of its two buttons must be pressed.
     */
    @Override
    public void a(Context context, List<String> permissions, final h callback) {
        String message = context.getString(R.string.message_permission_rationale, TextUtils.join("\n", e.a(context, permissions)));
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Keep continue.
                        callback.b();
                    }
                })
                .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every dismissal goes through a button, so one callback call always
                        // follows.
                        callback.c();
                    }
                })
                .show();
    }
}
