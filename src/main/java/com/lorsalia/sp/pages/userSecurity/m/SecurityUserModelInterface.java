/*
 * Contract for the account-security network calls; each method reports its outcome asynchronously
 * through the given CommonCallBack, as an action string on success or an SpException on failure.
 */
package com.lorsalia.sp.pages.userSecurity.m;

import com.lorsalia.sp.listener.BindingThirdPartyCallBack;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.register.v.ThirdPartyLoginEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;

public interface SecurityUserModelInterface {

    void securitySendCodeModel(String mobile, int type, CommonCallBack<String> callBack);

    void securityCheckedModel(String code, int type, CommonCallBack<String> callBack);

    void securityUpdataPhoneModel(String verifyCode, String mobile, CommonCallBack<String> callBack);

    /**
     * The extra listener may be null; when set, it is told about status 20015 through hasBind.
     */
    void clientAuthorized(ThirdPartyLoginEntity loginInfo, SHARE_MEDIA platform, CommonCallBack<String> callBack, BindingThirdPartyCallBack bindingThirdPartyCallBack);

    void unclientAuthorized(int type, CommonCallBack<String> callBack);
}
