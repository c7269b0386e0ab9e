/*
 * Fetches one user's profile from the server by id and reports the result through a
 * SearchCallBack. requireUser sends a GET request, and the response handler turns the status code
 * into either a parsed UserEntity or an SpException. Transport failures reported by NetConnection
 * are passed to the caller unchanged.
 */
package com.lorsalia.sp.pages.search.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.friendCard.v.UserEntity;
import com.lorsalia.sp.pages.search.p.SearchCallBack;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;

import org.json.JSONObject;

public class SearchModel implements SearchModelInterface {
    @Override
    public void requireUser(String parallelId, final SearchCallBack callBack) {
        // The request path is FRIEND_INFO + id + "/info", so the id "12345678" gives FRIEND_INFO +
        // "12345678/info".
        NetConnection.getReq(Url.FRIEND_INFO + parallelId + "/info", new NetConnection.MainCallBack() {
            @Override
            public void onResponse(int code, String response) {
                try {
                    if(code == 200) {
                        JSONObject object = new JSONObject(response);
                        // The body's "data" field holds the user as a JSON string, which is parsed
                        // into a UserEntity.
                        UserEntity user = JsonParse.stringToObject(
                                object.getString("data"), UserEntity.class);
                        callBack.resultSearchedUser(user);
                    } else if(code == 10000 || code == 10001) {
                        callBack.requireFailed(new SpException(SpError.USER_NOT_EXIST_ERROR));
                    } else if(code == 504) {
                        callBack.requireFailed(new SpException(SpError.CONNECT_TIME_OUT));
                    } else {
                        // Any other code passes the raw code and response body into the exception.
                        callBack.requireFailed(new SpException(code, response));
                    }
                } catch (Exception e) {
                    // This catch also covers exceptions thrown inside the callback calls above,
                    // and all of them are reported as a JSON parse error.
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }

            @Override
            public void onFailed(SpException failedMsg) {
                callBack.requireFailed(failedMsg);
            }
        });
    }
}
