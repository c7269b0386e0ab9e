/*
 * Declares the two code requests a presenter accepts: verifying a code, and submitting a
 * cancellation with a code.
 */
package com.lorsalia.sp.pages.provingCode.p;

public interface ProvingPreInterface {

    /**
     * 校验验证码是否正确
     */
    void requetCode(String code);

    /**
     * 提交注销
     */
    void requetSubmitCancelltion(String code);
}
