/*
 * Declares the model call that checks whether the account can be cancelled.
 */
package com.lorsalia.sp.pages.cancellation.m;

import com.lorsalia.sp.listener.CommonCallBack;

public interface CancellationModelInterface {
    /**
     * 校验是否是可用户可以注销
     */
    void checkCancellation(CommonCallBack<String> callBack);
}
