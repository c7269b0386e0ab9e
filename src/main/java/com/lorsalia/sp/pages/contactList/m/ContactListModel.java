/*
 * Fetches the friend list with a GET request and turns the response code into a callback result.
 * Code 10002 gives an empty list, 200 gives the parsed "data" array, 504 gives a connect-timeout
 * error, and any other code gives an error carrying the code and raw body. The body is parsed as
 * JSON before the code is checked, so a body that is not JSON yields a parse error whatever the
 * code.
 */
package com.lorsalia.sp.pages.contactList.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表 数据处理层Model
 */

public class ContactListModel implements ContactListModelInterface {

    private static final String TAG = ContactListModel.class.getSimpleName();

    @Override
    public void contactListModel(final CommonCallBack<List<ContactListEntity>> callBack) {

        NetConnection.getReq(Url.FRIEND_LIST, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                // Network failures go straight to the callback without touching local data.
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String json) {

                UI.logE(TAG, "好友列表+" + json);
                JSONObject object;

                try {
                    object = new JSONObject(json);

                    if (code == 10002) {
                        // 暂无好友信息
                        List<ContactListEntity> list = new ArrayList<>();
                        callBack.requireSuccess(list);
                    } else if (code == 200) {
                        // Stored contacts are cleared before parsing. The presenter's success
                        // handler then inserts each returned friend, so the local table ends up
                        // matching this response.
                        SpDaoUtils.getInstance().clearContacts();
                        List<ContactListEntity> list = JsonParse.stringToList(object.getString("data"), ContactListEntity.class);
                        callBack.requireSuccess(list);
                    } else if (code == 504) {
                        callBack.requireFailed(new SpException(SpError.CONNECT_TIME_OUT));
                    } else {
                        callBack.requireFailed(new SpException(code, json));
                    }
                } catch (JSONException e) {
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }

            }
        });
    }
}
