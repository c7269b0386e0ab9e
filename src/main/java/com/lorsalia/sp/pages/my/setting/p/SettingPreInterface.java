/*
 * Presenter contract the settings screen calls to start logging out.
 */
package com.lorsalia.sp.pages.my.setting.p;

public interface SettingPreInterface {

    // 退出登录
    void quitLogin();
}
