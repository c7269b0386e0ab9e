/*
 * Entry point the view uses to submit a phone-number change appeal.
 */
package com.lorsalia.sp.pages.updataPhone.p;

import com.lorsalia.sp.pages.updataPhone.v.UpdataPhoneInfo;

public interface UpdataBindPhonePresenterInterface {

    /** 提交信息到服务器更换手机号 */
    void requestUpdataMobileInfo(UpdataPhoneInfo info);
}
