/*
 * Fetches the block list from the server and turns each JSON entry into a ContactListEntity marked
 * as blocked. The result reaches the caller later, through the CommonCallBack from NetConnection's
 * response. Code 200 parses the "data" array, codes 10001 and 10002 give an empty list, and any
 * other code is a failure. Each entry's friend state is looked up in the local SpDaoUtils store.
 */
package com.lorsalia.sp.pages.my.blackList.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.utils.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListModel implements BlackListModelInterface {
    @Override
    public void requireBlackList(CommonCallBack<List<ContactListEntity>> callBack) {
        NetConnection.getReq(Url.ADD_BLACK, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String result) {
                try {
                    if (code == 200) {
                        JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
                        List<ContactListEntity> list = new ArrayList<>();
                        JSONObject jsonObject;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            ContactListEntity entity = new ContactListEntity();
                            entity.setNickname(jsonObject.getString("nickname"));
                            // Every entry in this response is a blocked user, so the flag is set
                            // without reading the JSON.
                            entity.setBlacked(true);
                            // The server's "blackName" becomes the parallel id. It must be set
                            // before the next line, which uses it as the local contact lookup key.
                            entity.setParallelId(jsonObject.getString("blackName"));
                            entity.setFriended(SpDaoUtils.getInstance().queryContact(entity.getParallelId()));
                            entity.setHeadImg(jsonObject.getString("headImg"));
                            list.add(entity);
                        }
                        callBack.requireSuccess(list);
                    } else if (code == 10001 || code == 10002) {
                        callBack.requireSuccess(new ArrayList<>());
                    } else {
                        callBack.requireFailed(new SpException(code, result));
                    }
                } catch (JSONException e) {
                    // A missing key or malformed body in any entry fails the whole call with one
                    // JSON_PARSE_ERROR; no partial list is delivered.
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }
}
