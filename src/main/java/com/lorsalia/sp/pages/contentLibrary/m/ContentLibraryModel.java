/*
 * Sends the content library's network requests and turns each reply into a call on the
 * ContentLibraryCallback passed in. Each method builds a URL from a Url constant plus ids from its
 * arguments and issues one request through NetConnection. A status of 200 leads to a result
 * method, any other status is wrapped with its body in an SpException for requireFailed, and
 * failures reported through onFailed are passed on unchanged. Delete, status and share calls do
 * not parse the reply; they hand back the entity they were given, the last two after changing it
 * in place.
 */
package com.lorsalia.sp.pages.contentLibrary.m;

import android.net.Uri;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.contentLibrary.p.ContentLibraryCallback;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.CommonLanguageEntity;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentLibraryModel implements ContentLibraryModelInterface {


    @Override
    public void modelExampleData(int commonId, ContentLibraryCallback callback) {
        // For commonId 7 the request goes to GET_COMMON_LANGUAGE + "/7/example". The reply's data
        // member is read as a string and parsed into a list, and each item is flagged as an
        // example before the list reaches resultExampleData; a body that is not a JSON object or
        // lacks data ends in requireFailed with JSON_PARSE_ERROR.
        NetConnection.getReq(Url.GET_COMMON_LANGUAGE + "/" + commonId + "/example", new NetConnection.MainCallBack() {
            @Override
            public void onResponse(int state, String responseString) {
                UI.logE("示例=" + responseString);
                try {
                    if (state == 200) {
                        JSONObject jsonObject = new JSONObject(responseString);
                        //获取data中全部的内容
                        String data = jsonObject.getString("data");
                        List<ContentLibraryEntity> contentLibraryEntities = JsonParse.stringToList(data, ContentLibraryEntity.class);
                        for (ContentLibraryEntity example : contentLibraryEntities) {
                            example.setExample(true);
                        }
                        callback.resultExampleData(contentLibraryEntities);
                    } else {
                        callback.requireFailed(new SpException(state, responseString));
                    }

                } catch (JSONException e) {
                    callback.requireFailed(new SpException(SpError.JSON_PARSE_ERROR.Code(), e.toString()));
                }
            }

            @Override
            public void onFailed(com.lorsalia.sp.error.SpException e) {
                callback.requireFailed(e);
            }
        });
    }


    @Override
    public void modelDeleteExample(ContentLibraryEntity example, ContentLibraryCallback callback) {
        // Both the example's id and its robotId go into the path: id 5 and robotId 2 give
        // GET_COMMON_LANGUAGE + "/5/2/example", deleted with an empty body.
        String url = Url.GET_COMMON_LANGUAGE + "/" + example.getId() + "/" + example.getRobotId() + "/example";
        UI.logE("删除知识库示例 url" + url);
        NetConnection.toDelete(url, "", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(com.lorsalia.sp.error.SpException e) {

                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int state, String responseString) {
                // The reply body is only logged; the same example object that was passed in goes
                // to resultContentWasDeleted, the callback that modelDeleteContent also uses.
                if (state == 200) {
                    UI.logE("删除知识库示例=" + responseString);
                    callback.resultContentWasDeleted(example);
                } else {
                    callback.requireFailed(new SpException(state, responseString));

                }
            }
        });
    }

    @Override
    public void modelContentList(String content, int page, int pageSize, int mTYpe, ContentLibraryCallback callback) {
        String url;
        // The keyword parameter is added only when StringUtil.isEmpty judges content non-empty,
        // and Uri.encode escapes it: content "a b" with page 1, pageSize 20 and mTYpe 3 gives
        // ?keyword=a%20b&pageNum=1&pageSize=20&robotId=3. mTYpe is always sent as robotId.
        if (StringUtil.isEmpty(content)) {
            //获取所有内容
            url = Url.GET_CONTENT_LIBRARY_LIST + "?pageNum=" + page + "&pageSize=" + pageSize + "&robotId=" + mTYpe;
        } else {
            //获取查询到的内容
            url = Url.GET_CONTENT_LIBRARY_LIST + "?keyword=" + Uri.encode(content) + "&pageNum=" + page + "&pageSize=" + pageSize + "&robotId=" + mTYpe;
        }
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(com.lorsalia.sp.error.SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int state, String responseString) {
                UI.logE("分页获取内容库列表:" + state + responseString);
                if (state == 200) {

                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // Here data must be an object whose records member holds the page's items;
                        // a missing data or records member raises JSONException and ends in
                        // JSON_PARSE_ERROR.
                        JSONObject data = jsonObject.getJSONObject("data");

                        String records = data.getString("records");
                        List<ContentLibraryEntity> list = JsonParse.stringToList(records, ContentLibraryEntity.class);
                        callback.resultContentLibraryList(list);
                    } catch (JSONException e) {
                        callback.requireFailed(new SpException(SpError.JSON_PARSE_ERROR.Code(), e.toString()));
                    }
                } else {

                    callback.requireFailed(new SpException(state, responseString));
                }
            }
        });
    }

    @Override
    public void modelDeleteContent(ContentLibraryEntity contentLibraryEntity, ContentLibraryCallback callback) {
        // Same pattern as modelDeleteExample but against GET_CONTENT_LIBRARY_LIST without the
        // /example suffix: id 5 and robotId 2 give GET_CONTENT_LIBRARY_LIST + "/5/2".
        String url = Url.GET_CONTENT_LIBRARY_LIST + "/" + contentLibraryEntity.getId() + "/" + contentLibraryEntity.getRobotId();

        UI.logE("删除知识库内容 url" + url);

        NetConnection.toDelete(url, "", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(com.lorsalia.sp.error.SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int state, String responseString) {
                if (state == 200) {
                    UI.logE("删除知识库内容 ===code:" + state + responseString);
                    callback.resultContentWasDeleted(contentLibraryEntity);
                } else {
                    callback.requireFailed(new SpException(state, responseString));
                }

            }
        });

    }

    @Override
    public void modelUpdateCommonLanguageStatus(int requestType, Object object, int page, ContentLibraryCallback callback) {
        int id;
        // Only the id is needed, from either entity type; any other object, including null, fails
        // at once with UNLAWFUL_PARAMETER and no request is sent.
        if (object instanceof ContentLibraryEntity) {
            id = ((ContentLibraryEntity) object).getId();
        } else if (object instanceof CommonLanguageEntity) {
            id = ((CommonLanguageEntity) object).getId();
        } else {
            callback.requireFailed(new SpException(SpError.UNLAWFUL_PARAMETER));
            return;
        }
        // The path carries page, then id, then requestType: page 1, id 9 and requestType 1 give
        // GET_COMMON_LANGUAGE + "/common/words/1/9/1", sent through putReqToJson with an empty
        // body.
        NetConnection.putReqToJson(Url.GET_COMMON_LANGUAGE + "/common/words/" + page + "/" +
                id + "/" + requestType, "", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(com.lorsalia.sp.error.SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int state, String responseString) {
                UI.logE("更新常用语：" + state + responseString);
                if (state == 200) {
                    // Only a ContentLibraryEntity is updated locally, storing requestType as text
                    // (1 becomes "1"); a CommonLanguageEntity is passed back unchanged.
                    if (object instanceof ContentLibraryEntity) {
                        ContentLibraryEntity item = (ContentLibraryEntity) object;
                        item.setIsHighFrequencyQuestion(String.valueOf(requestType));
                    }

                    // The boolean is true only when requestType is 1; any other value, such as 0,
                    // reports false.
                    callback.resultUpdateCommonLanguageStatus((requestType == 1), object);
                } else {
                    callback.requireFailed(new SpException(state, responseString));
                }
            }
        });
    }

    @Override
    public void modelContentShare(ContentLibraryEntity contentLibraryEntity, ContentLibraryCallback callback) {
        // The id is appended straight after UPDATE_SHARE_STATUS with no separator added here,
        // followed by a slash and robotId.
        String url = Url.UPDATE_SHARE_STATUS + contentLibraryEntity.getId() + "/" + contentLibraryEntity.getRobotId();
        UI.logE("更新训练共享状态=" + url);
        NetConnection.postReqToString(url, "", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(com.lorsalia.sp.error.SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int i, String s) {
                if (i == 200) {
                    // The reply body is not read: on 200 the share flag is flipped from its
                    // current local value, so two successful calls in a row restore it. The audit
                    // state is reset to "0" and the audit time becomes DateUtils.getMillisecond
                    // formatted as yyyy.MM.dd HH:mm:ss.
                    contentLibraryEntity.setShareStatus(!contentLibraryEntity.isShareStatus());
                    contentLibraryEntity.setAuditState("0");
                    //获取时间
                    String dateAndTimeString = DateUtils.getDateAndTime(DateUtils.getMillisecond(), "yyyy.MM.dd HH:mm:ss");
                    contentLibraryEntity.setAuditTime(dateAndTimeString);
                    callback.resultUpdatedShareStatus(contentLibraryEntity);
                } else {
                    callback.requireFailed(new SpException(i, s));
                }
            }
        });
    }
}
