/*
 * Requests the security screen can make of its presenter; each returns at once, and the result
 * reaches the view later through its callbacks.
 */
package com.lorsalia.sp.pages.userSecurity.p;

import com.lorsalia.sp.pages.register.v.ThirdPartyLoginEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;

public interface SecurityUserPreInterface {

    void requireSendTokenCode(String authToken, int type);

    void requireCheckCode(String verifyCode, int type);

    void requireBindNewMobile(String verifyCode, String mobile);

    void clientAuthorized(ThirdPartyLoginEntity loginInfo, SHARE_MEDIA platform);

    void unclientAuthorized(int type);
}
