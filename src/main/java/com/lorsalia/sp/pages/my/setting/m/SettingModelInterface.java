/*
 * Model contract for logging out, answering through a Boolean callback.
 */
package com.lorsalia.sp.pages.my.setting.m;

import com.lorsalia.sp.listener.CommonCallBack;

public interface SettingModelInterface {

    // 退出登录
    void quitLogin(CommonCallBack<Boolean> callBack);
}
