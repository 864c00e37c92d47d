package com.yanzhenjie.permission;

/**
 * Stand-in for the permission library's executor: b() goes on with the request, c() cancels it.
 */
public interface h {
    void b();

    void c();
}
