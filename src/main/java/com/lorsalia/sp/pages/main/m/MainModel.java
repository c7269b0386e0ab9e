/*
 * Loads profile data for a batch of contact IDs from the server on a background thread and reports
 * the outcome through a CommonCallBack. fetchBatchUserInfo hands the work to syncRequest, which
 * queues one Runnable on the normal thread pool. That task joins the IDs into a single query
 * string and sends one GET request. It then turns the HTTP code and JSON body into either a list
 * of ContactListEntity or an SpException.
 */
package com.lorsalia.sp.pages.main.m;

import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.ThreadPool;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainModel implements MainModelInterface {

    private static final String TAG = MainModel.class.getSimpleName();

    @Override
    public void fetchBatchUserInfo(String[] users, CommonCallBack<List<ContactListEntity>> callBack) {
        syncRequest(users, callBack);
    }

    private void syncRequest(final String[] users, final CommonCallBack<List<ContactListEntity>> callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // An absent or empty ID array still counts as success, with an empty list, and no
                // request is made; this callback runs on the pool thread.
                if (users == null || users.length == 0) {
                    callBack.requireSuccess(new ArrayList<ContactListEntity>());
                    return;
                }
                StringBuilder sb = new StringBuilder();
                // With users {"a","me","b"} and Cache.currentUser "me", the loop skips "me" and
                // the builder ends as "a,b,".
                for (String parallelId : users) {
                    //不能包含当前登录用户
                    if (parallelId.equals(Cache.currentUser)) {
                        continue;
                    }
                    sb.append(parallelId).append(",");
                }
                if (sb.length() > 0) {
                    // Removes the trailing comma left by the loop, turning "a,b," into "a,b"; the
                    // length check keeps this off an empty builder.
                    sb.deleteCharAt(sb.length() - 1);
                    // All remaining IDs go into one comma-separated parallels query parameter,
                    // placed after FRIEND_INFO plus "list".
                    String url = Url.FRIEND_INFO + "list?parallels=" + sb.toString();
                    UI.logE("批量获取数据url=" + url);
                    NetConnection.getReq(url, new NetConnection.MainCallBack() {
                        @Override
                        public void onFailed(SpException e) {
                            callBack.requireFailed(e);
                        }

                        @Override
                        public void onResponse(int code, String response) {
                            UI.logE(TAG, "批量获取用户资料=" + response);
                            try {
                                if (code == 200) {
                                    JSONObject jResponse = new JSONObject(response);
                                    // A 200 response must carry a "data" field; getString throws
                                    // JSONException when it is missing, and the catch below
                                    // handles it.
                                    String data = jResponse.getString("data");
                                    List<ContactListEntity> result = JsonParse.stringToList(data, ContactListEntity.class);
                                    callBack.requireSuccess(result);
                                } else if (code == 10001) {
                                    //有部分编号的信息，无法获取服务器
                                    callBack.requireFailed(new SpException(SpError.USER_NOT_EXIST_ERROR));
                                } else {
                                    // Any code other than 200 or 10001 is reported as
                                    // JSON_PARSE_ERROR, the same error a malformed body gives.
                                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                                }
                            } catch (JSONException e) {
                                callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                            }
                        }
                    });
                } else {
                    // Reached when every ID equalled the current user, for example {"me"};
                    // reported as success with an empty list.
                    callBack.requireSuccess(new ArrayList<ContactListEntity>());
                }
            }
        };
        // fetchBatchUserInfo returns once the task is handed to the pool, so results arrive only
        // through the callback.
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }
}
