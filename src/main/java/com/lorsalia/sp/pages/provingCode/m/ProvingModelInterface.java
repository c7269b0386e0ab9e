/*
 * Code-based requests: checking a verification code and submitting a cancellation, each answering
 * through a CommonCallBack.
 */
package com.lorsalia.sp.pages.provingCode.m;

import com.lorsalia.sp.listener.CommonCallBack;

public interface ProvingModelInterface {
    //判断验证码是否正确
    void checkCode(String code, CommonCallBack<String> callBack);
    //提交注销申请
    void submitCancelltion(String code, CommonCallBack<String> callBack);
}
