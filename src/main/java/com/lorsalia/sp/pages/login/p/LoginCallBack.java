/*
 * Adds a login-success callback on top of the shared CommonCallBack results.
 */
package com.lorsalia.sp.pages.login.p;

import com.lorsalia.sp.listener.CommonCallBack;

public interface LoginCallBack extends CommonCallBack {

    /**
     * 登录
     */
    void resultLoginSuccess();
}
