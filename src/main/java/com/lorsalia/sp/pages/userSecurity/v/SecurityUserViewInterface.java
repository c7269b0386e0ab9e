/*
 * Callbacks the presenter uses to report security results to the screen, each named after the
 * request that finished.
 */
package com.lorsalia.sp.pages.userSecurity.v;

import com.lorsalia.sp.base.BaseInterface;

public interface SecurityUserViewInterface extends BaseInterface {

    void resultCheckCode();

    void resultTokenSendCode();

    void resultBindNewMobile();

    void clientAuthorized(String action);

    void unclientAuthorized(String action);

    void hasBind(String wechat);
}
