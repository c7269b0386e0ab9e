/*
 * Delivers a result with a success flag, an exception, or a progress value.
 */
package com.lorsalia.sp.listener;

/**
 * 网络请求回调
 */
public interface RequestListener {
    void response(boolean isSuccess, Object result);
    void failed(Exception e);
    void process(int p);
}
