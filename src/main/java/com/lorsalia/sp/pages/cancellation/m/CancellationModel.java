/*
 * Asks the server whether the current account may be cancelled and turns the reply into a
 * CommonCallBack result. A network failure passes its SpException on unchanged. A 200 hands the
 * raw JSON body to requireSuccess. Any other status is wrapped in a new SpException that holds
 * that code and the body, so the caller can branch on the code.
 */
package com.lorsalia.sp.pages.cancellation.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

public class CancellationModel implements CancellationModelInterface {


    @Override
    public void checkCancellation(final CommonCallBack<String> callBack) {
        NetConnection.getReq(Url.GET_CHECK_WHETHER_CANCELLATION, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String jsonString) {
                UI.logE("校验是否可以注销" + code + "json:" + jsonString);
                if (code == 200) {
                    callBack.requireSuccess(jsonString);
                } else {
                    SpException exception = new SpException(code, jsonString);
                    callBack.requireFailed(exception);
                }
            }
        });
    }
}
