/*
 * Presenter entry point that the view calls with the entered password text.
 */
package com.lorsalia.sp.pages.settingPassword.p;

public interface SettingPreInterface {

    void uploadPassword(String password);
}
