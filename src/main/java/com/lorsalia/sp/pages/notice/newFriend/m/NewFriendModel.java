/*
 * Accepts a pending friend application on the server. It builds a small JSON body and sends it
 * through NetConnection.putReqToJson to the friend-list URL. It then turns the returned code into
 * either a success or a typed SpException on the caller's CommonCallBack.
 */
package com.lorsalia.sp.pages.notice.newFriend.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

public class NewFriendModel implements NewFriendModelInterface {

    @Override
    public void acceptFriendApply(String parallelId, final CommonCallBack<Boolean> callBack) {
        // Example: a parallelId of abc gives the body {"parallelId":"abc","sub":true}.
        String httpBody = "{\"parallelId\":\""+parallelId+"\",\"sub\":true}";
        UI.logE("同意添加好友="+httpBody);
        NetConnection.putReqToJson(Url.FRIEND_LIST, httpBody, new NetConnection.MainCallBack() {
            @Override
            public void onResponse(int code, String response) {
                // Only code 200 counts as success. Codes 10001 and 20006 map to named SpError
                // values, and any other code carries the raw response text. Transport failures in
                // onFailed are passed through unchanged.
                if (code == 200) {
                    callBack.requireSuccess(true);
                }else if (code == 10001) {
                    callBack.requireFailed(new SpException(SpError.USER_NOT_EXIST_ERROR));
                }else if (code == 20006) {
                    callBack.requireFailed(new SpException(SpError.USER_ADDED_ERROR));
                }else {
                    callBack.requireFailed(new SpException(code, response));
                }

            }

            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

        });
    }
}
