package com.lorsalia.sp.pages.settingPassword.v;

import com.lorsalia.sp.base.BaseInterface;

/**
 * resultStr is called only on success. Errors arrive through failed.
 */
public interface SettingPassViewInterface extends BaseInterface {
    void resultStr(String data);
}
