package com.zeus.sdk;

/**
 * Stand-in: an Ares platform answer that carries data or an error.
 */
public interface DataCallback<T> {
    void onSuccess(T result);

    void onFailed(int errCode, String errMsg);
}
