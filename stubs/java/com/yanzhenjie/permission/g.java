package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the permission library's request. Start reads each permission's state on the
 * device; when some are denied and a rationale is set that the activity would show, the
 * rationale decides whether to go on. The answer is always posted to the main thread, never given
 * inside start.
 */
public class g {
    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<String> permissions = new ArrayList<String>();
    private f rationale;
    private a_2 granted;
    private a_2 denied;

    g(Activity activity) {
        this.activity = activity;
    }

    public g a(String... permissions) {
        this.permissions = Arrays.asList(permissions);
        return this;
    }

    public g a(f rationale) {
        this.rationale = rationale;
        return this;
    }

    public g a(a_2 granted) {
        this.granted = granted;
        return this;
    }

    public g b(a_2 denied) {
        this.denied = denied;
        return this;
    }

    public void a() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<String> missing = deniedOf(permissions);
                if (!missing.isEmpty() && rationale != null && wouldShowRationale(missing)) {
                    rationale.a(activity, missing, new h() {
                        @Override
                        public void b() {
                            answer();
                        }

                        @Override
                        public void c() {
                            call(denied, permissions);
                        }
                    });
                } else {
                    answer();
                }
            }
        });
    }

    /**
     * The granted and the denied permissions, each to its action.
     */
    private void answer() {
        List<String> missing = deniedOf(permissions);
        List<String> given = new ArrayList<String>(permissions);
        given.removeAll(missing);
        call(granted, given);
        call(denied, missing);
    }

    private static void call(a_2 action, List<String> list) {
        if (action != null && !list.isEmpty()) {
            action.a(list);
        }
    }

    private List<String> deniedOf(List<String> list) {
        List<String> missing = new ArrayList<String>();
        for (String permission : list) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private boolean wouldShowRationale(List<String> list) {
        for (String permission : list) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
