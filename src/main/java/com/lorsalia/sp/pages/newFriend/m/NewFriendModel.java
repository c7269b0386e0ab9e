/*
 * Accepts a friend request by sending a JSON body through NetConnection.putReqToJson to
 * Url.FRIEND_LIST, then turns the reply into a callback. Transport failures are passed on as they
 * are. Reply status 200 reports success, and any other status reports an SpException.
 */
package com.lorsalia.sp.pages.newFriend.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

/**
 *@description 添加好友Model层
 *
 *===================================================
 */


public class NewFriendModel implements NewFriendModelInterface {

    @Override
    public void acceptFriendApply(String id, final CommonCallBack<Boolean> callBack) {
        // The JSON is built by string concatenation, so id goes in exactly as given; id "42"
        // yields {"parallelId":"42","sub":true}.
        String parms = "{\"parallelId\":\"" + id + "\",\"sub\":true}";
        UI.logE("同意添加好友=" + parms);
        NetConnection.putReqToJson(Url.FRIEND_LIST, parms, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int status, String result) {
                // Status 200 reports true. Statuses 10001 and 20006 map to the user-not-exist and
                // user-added errors. Any other status is wrapped together with the raw result
                // text.
                if (status == 200) {
                    callBack.requireSuccess(true);
                } else if (status == 10001) {
                    callBack.requireFailed(new SpException(SpError.USER_NOT_EXIST_ERROR));
                } else if (status == 20006) {
                    callBack.requireFailed(new SpException(SpError.USER_ADDED_ERROR));
                } else {
                    callBack.requireFailed(new SpException(status, result));
                }
            }
        });
    }

}
