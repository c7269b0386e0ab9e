/*
 * Contract for sending a phone-number change appeal and reporting the server's reply through a
 * callback.
 */
package com.lorsalia.sp.pages.updataPhone.m;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.updataPhone.v.UpdataPhoneInfo;

public interface UpdataBindPhoneModelInterface {

    /** 提交信息到服务器更换手机号 */
    void updataMobileSubmitInfo(UpdataPhoneInfo info, CommonCallBack<String> json);

}
