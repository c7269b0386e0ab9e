package com.lorsalia.sp.pages.settingPassword.v;

import com.lorsalia.sp.base.BaseInterface;

/**
 * 设置密码
 */

public interface SettingPassView extends BaseInterface {

    // 修改密码
    void resultStr(String str);

}
