/*
 * Callbacks a screen implements to follow third-party authorization start, success and failure.
 */
package com.lorsalia.sp.utils.umeng.login.v;

import com.lorsalia.sp.pages.register.v.ThirdPartyLoginEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;

public interface LoginViewInterface {

    void startAuth();

    void auth(ThirdPartyLoginEntity data, SHARE_MEDIA type);

    void authFailed(String msg);

}
