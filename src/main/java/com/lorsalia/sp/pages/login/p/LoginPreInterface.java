package com.lorsalia.sp.pages.login.p;

import com.lorsalia.sp.pages.register.v.ThirdPartyLoginEntity;

/**
 * Login actions the view asks for. Every method returns void, and in LoginPresenter each outcome
 * reaches the view through LoginViewInterface callbacks.
 */
public interface LoginPreInterface {

    /**
     * 密码登录
     * @param phone 手机号
     * @param password 密码
     * @param isFinishLogin 传给登录接口的标记
     */
    void psdLogin(String phone, String password, boolean isFinishLogin);

    /**
     * 验证码登录
     * @param phone 手机号
     * @param code 验证码
     * @param isFinishLogin 传给登录接口的标记
     */
    void codeLogin(String phone, String code, boolean isFinishLogin);

    /**
     * 刷新token
     */
    void refreshTokenLogin();

    /**
     * token 7天内无刷新，判断是否过期
     * @param token token
     */
    void withinTimeLogin(String token);

    /**
     * 第三方登录到平行ID
     */
    void requireThirdPartyLogin(ThirdPartyLoginEntity entity);

    /**
     * from jiguang login
     */
    void requireJgOnClickLogin(ThirdPartyLoginEntity entity);
}
