package com.yanzhenjie.permission;

import java.util.List;

/**
 * Stand-in for the permission library's action: what runs with the granted or the denied
 * permissions.
 */
public interface a_2 {
    void a(List<String> permissions);
}
