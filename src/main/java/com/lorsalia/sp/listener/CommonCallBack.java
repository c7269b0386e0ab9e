/*
 * Generic callback: a typed success result, an SpException failure, or a progress value.
 */
package com.lorsalia.sp.listener;

import com.lorsalia.sp.error.SpException;

public interface CommonCallBack<T> {
    void requireSuccess(T result);
    void requireFailed(SpException e);
    void processing(int process); // 正在进行中的过程/百分比
}
