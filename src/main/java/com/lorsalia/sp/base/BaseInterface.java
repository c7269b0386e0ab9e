package com.lorsalia.sp.base;

import com.lorsalia.sp.error.SpException;

/**
 * MVP 中 View 的公共接口，请求失败时由 presenter 回调
 */
public interface BaseInterface {

    void failed(SpException e);
}
