/*
 * Callbacks the proving presenter uses to report a correct code or a completed cancellation.
 */
package com.lorsalia.sp.pages.provingCode.v;

import com.lorsalia.sp.base.BaseInterface;

public interface ProvingViewInterface extends BaseInterface {

    /**
     * 验证码是否正确
     */
    void resultCode();

    /**
     * 结果提交注销
     */
    void resultSumbitCancelltion();
}
