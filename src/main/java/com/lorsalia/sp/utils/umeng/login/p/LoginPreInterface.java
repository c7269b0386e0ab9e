/*
 * Declares the third-party account actions a presenter offers: signing in through a platform and
 * unbinding it.
 */
package com.lorsalia.sp.utils.umeng.login.p;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface LoginPreInterface {

    void umLogin(SHARE_MEDIA type);

    void unbind(SHARE_MEDIA type);

}
