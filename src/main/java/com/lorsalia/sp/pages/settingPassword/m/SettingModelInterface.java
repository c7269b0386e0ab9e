/*
 * Contract for submitting a new password, with the result delivered asynchronously through the
 * callback.
 */
package com.lorsalia.sp.pages.settingPassword.m;

import com.lorsalia.sp.listener.CommonCallBack;

public interface SettingModelInterface {

    void settingModel(String newPassword, CommonCallBack<String> builder);

}
