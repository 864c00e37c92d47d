/*
 * Implements AndPermission's Rationale: when the library needs to explain a request, it calls
 * showRationale with the pending permissions and an executor. The positive button resumes the
 * request through execute, and the negative button abandons it through cancel. AppActivity creates
 * one instance in onCreate and passes it to every request.
 */
package com.pelmenix.gloryofthrones;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 重写获取权限解释的接口实现
 */
public final class PermissionRationaleDialog
        implements Rationale {

    /**
     * Each name returned by Permission.transformText goes on its own line of the message. The
     * dialog cannot be cancelled, so one of its two buttons must be pressed.
     */
    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor callback) {
        // The joined names fill the single format argument of the rationale string resource.
        String message = context.getString(R.string.message_permission_rationale, TextUtils.join("\n", Permission.transformText(context, permissions)));
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Keep continue.
                        callback.execute();
                    }
                })
                .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                    }
                })
                .show();
    }
}
