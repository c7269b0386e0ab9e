/*
 * Fetches one user's profile over the network and turns the reply code into either a UserEntity or
 * an SpException on the given callback. requireUser builds the request path and
 * NetConnection.getReq performs the call. The anonymous MainCallBack then routes every outcome to
 * resultSearchedUser or requireFailed.
 */
package com.lorsalia.sp.pages.search.common.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.friendCard.v.UserEntity;
import com.lorsalia.sp.pages.search.common.p.SearchCallBack;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;

import org.json.JSONObject;

public class SearchModel implements SearchModelInterface{
    @Override
    public void requireUser(String userId, final SearchCallBack callBack) {
        // The id sits between the FRIEND_INFO prefix and an "/info" suffix, so a null id becomes
        // the text "null" inside the path.
        String path = Url.FRIEND_INFO + userId + "/info";
        NetConnection.getReq(path, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String msg) {
                try{
                    if (code == 200){
                        JSONObject object = new JSONObject(msg);
                        // Only the "data" field is parsed, and a body without it or with malformed
                        // JSON throws into the catch below.
                        String data = object.getString("data");
                        UserEntity userEntity = JsonParse
                                .stringToObject(data, UserEntity.class);
                        callBack.resultSearchedUser(userEntity);
                    } else if (code == 10000 || code == 10001){
                        callBack.requireFailed(new SpException(SpError.USER_NOT_EXIST_ERROR));
                    } else if (code == 504){
                        callBack.requireFailed(new SpException(SpError.CONNECT_TIME_OUT));
                    } else {
                        callBack.requireFailed(
                                new SpException(code, msg)
                        );
                    }
                }catch (Exception e){
                    // Any exception inside the try, including one thrown by the callback itself,
                    // is reported as JSON_PARSE_ERROR.
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }
}
