package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the permission library's rationale: it explains the permissions, then goes on
 * (h.b) or cancels (h.c).
 */
public interface f {
    void a(Context context, List<String> permissions, h executor);
}
