/*
 * Login operations on the model. The shown implementation reports through LoginCallBack, with
 * resultLoginSuccess on success and requireFailed on failure; modelThirdPartyLogin may instead
 * report an existing binding through BindingThirdPartyCallBack.
 */
package com.lorsalia.sp.pages.login.m;

import com.lorsalia.sp.listener.BindingThirdPartyCallBack;
import com.lorsalia.sp.pages.login.p.LoginCallBack;
import com.lorsalia.sp.pages.register.v.ThirdPartyLoginEntity;

public interface LoginModelInterface {
    void login(String phone, String code,int type,boolean isModify, LoginCallBack callBack);

    void modelThirdPartyLogin(ThirdPartyLoginEntity entity,LoginCallBack callBack,BindingThirdPartyCallBack callBack1);

    void modelJgClickLogin(ThirdPartyLoginEntity bean, LoginCallBack callBack);

    void refreshToken(LoginCallBack callBack);
    void fetchUserInfo( LoginCallBack callBack);
}
