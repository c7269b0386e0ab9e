/*
 * Issues the card page's three network requests through NetConnection and turns each reply into a
 * FriendCardCallBack call: a user's profile, one page of that user's published items of one type,
 * and the list of card modules. Status codes choose the outcome: 200 parses the JSON's data field,
 * a few codes get special handling, and any other code becomes an SpException carrying the code
 * and raw body. Transport failures from NetConnection are passed straight on. Published-item
 * results carry the requested type back so the caller can tell which list they belong to.
 */
package com.lorsalia.sp.pages.friendCard.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.friendCard.p.FriendCardCallBack;
import com.lorsalia.sp.pages.friendCard.v.PublishInfoEntity;
import com.lorsalia.sp.pages.friendCard.v.VisitingCardEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  名片首页 FriendCardModel
 */

public class FriendCardModel implements FriendCardModelInterface {

    private static final String TAG = "FriendCardModel";
    @Override
    public void requireUserDetail(String parallelId, final FriendCardCallBack callBack) {
        // The id goes into the path, e.g. id 42 gives FRIEND_INFO + "42" + "/details".
        String url = Url.FRIEND_INFO + parallelId + "/details";
        UI.logE("requireUserDetail=" + url);
        NetConnection.getReqSelfAdaption(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String json) {
                UI.logE(TAG,"获取用户名片json="+json);
                try {
                    // 200 parses data into a ContactListEntity; 10001 becomes a user-not-exist
                    // error, 504 a connect timeout, and any other code an error with the raw body.
                    // A 200 reply without a data field fails JSON parsing.
                    if (code == 200) {
                        JSONObject object = new JSONObject(json);
                        String data = object.getString("data");
                        ContactListEntity entity = JsonParse.stringToObject(data, ContactListEntity.class);
                        callBack.detail(entity);
                    } else if (code == 10001) {
                        callBack.requireFailed(new SpException(code, SpError.USER_NOT_EXIST_ERROR.Msg()));
                    }  else if (code == 504){
                        callBack.requireFailed(new SpException(SpError.CONNECT_TIME_OUT));
                    }else {
                        callBack.requireFailed(new SpException(code, json));
                    }
                } catch (JSONException e) {
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }

    @Override
    public void requireRpublishInfo(int parallelId, final int type, int pageNum, final FriendCardCallBack callBack) {
        // Page size is fixed at 5; e.g. parallelId 7, type 3 and page 2 append
        // pageNum=2&pageSize=5&parallelId=7&type=3 to GET_PUBLISH_INFO.
        String url = Url.GET_PUBLISH_INFO+"pageNum="+pageNum+"&pageSize=5&parallelId="+parallelId+"&type="+type;
        UI.logE("用户发布信息url="+url);
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                UI.logE("异常="+e.toString());
                callBack.publishFailed(e,type);
            }

            @Override
            public void onResponse(int code, String json) {
                UI.logE("用户发布信息："+code+ json);
                if (code == 200) {
                    try {
                        JSONObject object = new JSONObject(json);
                        String data = "";
                        // A missing data field is not an error here: data stays empty and an empty
                        // list is delivered, just as for code 10001 below.
                        try {
                            data = object.getString("data");
                        }catch (JSONException e){

                        }
                        if(StringUtil.isEmpty(data)) {
                            callBack.publishInfo(new ArrayList<PublishInfoEntity>(),type);
                        }else {
                            List<PublishInfoEntity> list = JsonParse.stringToList(data, PublishInfoEntity.class);
                            callBack.publishInfo(list,type);
                        }
                    } catch (JSONException e) {
                        // Only an unparseable body reaches this, since a missing data field is
                        // caught above.
                        callBack.publishFailed(new SpException(SpError.JSON_PARSE_ERROR),type);
                    }
                } else if (code == 10001) {
                    callBack.publishInfo(new ArrayList<PublishInfoEntity>(),type);
                } else {
                    callBack.publishFailed(new SpException(code, json),type);
                }
            }
        });
    }

    @Override
    public void requirVisitingCard(final FriendCardCallBack callBack) {
        NetConnection.getReq(Url.VISITING_CARD, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String json) {
                UI.logE("查询好友名片页模块：" + code + json);
                // Only 200 is handled specially; failures go to requireFailed rather than
                // publishFailed, since no type is involved.
                if (code == 200) {
                    try {
                        JSONObject object = new JSONObject(json);
                        String data = object.getString("data");
                        List<VisitingCardEntity> list = JsonParse.stringToList(data, VisitingCardEntity.class);
                        callBack.visitingCard(list);
                    } catch (JSONException e) {
                        callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                    }
                } else {
                    callBack.requireFailed(new SpException(code, json));
                }
            }
        });
    }
}
