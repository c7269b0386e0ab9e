/*
 * Backs the personal-assistant chat screen by calling its server endpoints and handing results to
 * a PersonalAssistCallback. It loads the assistant's configuration, sends a question and turns the
 * reply into an ordered list of message entities, fetches further pages of search results, and
 * loads common phrases. A question from modelAnswer resets the shared paging state (queryString,
 * currentPage and the candidate list), parseResponse fills that state in, and modelNextPage reads
 * it, so a question must be asked before a next page is requested. Knowledge details go through an
 * AddContentPresenter that reports back to this object as its AddContentViewInterface, using the
 * callback stored by modelknowledgeIsExist.
 */
package com.lorsalia.sp.pages.personalAssistant.chat.m;

import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.addContent.p.AddContentPresenter;
import com.lorsalia.sp.pages.addContent.v.AddContentViewInterface;
import com.lorsalia.sp.pages.addContent.v.FormListEntity;
import com.lorsalia.sp.pages.assistant.v.AppRobotEntity;
import com.lorsalia.sp.pages.assistant.v.AssistMessage;
import com.lorsalia.sp.pages.assistant.v.AssistMessageEntity;
import com.lorsalia.sp.pages.assistant.v.CandidateKnowledgeRobotEntity;
import com.lorsalia.sp.pages.assistant.v.FormRobotEntity;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.p.PersonalAssistCallback;
import com.lorsalia.sp.pages.personalAssistant.chat.v.AssistInfoEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.CommonLanguageEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalAssistModel implements PersonalAssistModelInterface, AddContentViewInterface{

    private String queryString = "";//查询准备查看"下一页"初始的query
    private List<CandidateKnowledgeRobotEntity> candidateKnowledgeRobotEntities;//候选知识列表
    /**
     * Page size for search results, used both in the next-page URL and in the test for whether a
     * "next page" entry is shown.
     */
    private int pageSize = 5;
    /**
     * One-based page of the current search results: modelAnswer resets it to 1 and modelNextPage
     * moves it forward.
     */
    private int currentPage = 1;
    /**
     * Created on first use by modelknowledgeIsExist, with this object as the presenter's view.
     */
    private AddContentPresenter AddContentPresenter;
    /**
     * Callback of the latest modelknowledgeIsExist call, used by failed and knowledgeDetails; a
     * later call replaces it.
     */
    private PersonalAssistCallback mCallback;

    @Override
    public void modelConfigWelcome(String accessCode, boolean isAsk, PersonalAssistCallback callback) {
        // Goes straight to modelAssistInfo.
        modelAssistInfo(accessCode, isAsk, callback);
    }

    /**
     * 查询个人助理访问code信息
     *
     * @param accessCode 访问码
     * @param callback   结果
     */
    private void modelAssistInfo(String accessCode, final boolean isAsk, final PersonalAssistCallback callback) {
        // With isAsk true the path gains "info/" before the access code, so the request goes to
        // the base URL plus "info/" plus accessCode; otherwise to the base URL plus accessCode.
        NetConnection.getReq(Url.GET_PERSONAL_ASSIST_INFO + (isAsk ? "info/" : "") + accessCode, new NetConnection.MainCallBack() {

            @Override
            public void onFailed(SpException e) {
                if (callback != null) {
                    callback.requireFailed(e);
                }
            }

            @Override
            public void onResponse(int respCode, String response) {
                UI.logE("查询个人助理信息：" + respCode + response);
                if (respCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        AssistInfoEntity assistInfoEntity = JsonParse.stringToObject(jsonObject.getString("data"), AssistInfoEntity.class);
                        // Values that StringUtil.isEmpty reports as empty are set to "" before the
                        // entity reaches the callback.
                        if (StringUtil.isEmpty(assistInfoEntity.getNickname())) {
                            assistInfoEntity.setNickname("");
                        }
                        if(StringUtil.isEmpty(assistInfoEntity.getWelcomes())){
                            assistInfoEntity.setWelcomes("");
                        }
                        if (callback != null) {
                            callback.resultConfig(assistInfoEntity);
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.requireFailed(new SpException(SpError.JSON_PARSE_ERROR.Code(), e.toString()));
                        }
                    }
                } else {
                    if (callback != null) {
                        // A non-200 reply becomes an SpException carrying the HTTP code and the
                        // raw body.
                        callback.requireFailed(new SpException(respCode, response));
                    }
                }
            }
        });
    }

    /**
     * 正常的问答
     *
     * @param question
     * @param msgUuid
     * @param robotId
     * @param address
     * @param candidateId
     * @param knowledgeId
     * @param uuid
     * @param callback
     */
    @Override
    public void modelAnswer(final String question, final String msgUuid, String robotId, String address, int candidateId, int knowledgeId, String uuid, final PersonalAssistCallback callback){

        // The candidate list is created once and reused; each question clears it, resets the page
        // and query, and pushes the same emptied list to the callback so earlier candidates
        // disappear before the answer arrives.
        if(candidateKnowledgeRobotEntities == null) {
            candidateKnowledgeRobotEntities = new ArrayList<>();
        }
        candidateKnowledgeRobotEntities.clear();
        currentPage = 1;
        queryString = "";
        callback.resultCandidateList(candidateKnowledgeRobotEntities);

        final List<AssistMessageEntity> list = new ArrayList<>();
        //没有问题，不走下面接口
        if (StringUtil.isEmpty(question)) {
            // An empty question gets a local "not understood" reply and sends no request; the
            // callback must be non-null here.
            list.add(createAssistMessage(UI.getString(R.string.not_listen_understand), msgUuid));
            callback.resultAnswer(list);
            return;
        }

        // Request body for the robot chat; every argument is sent as given, including the
        // candidate and knowledge ids.
        Map<String, Object> map = new HashMap<>();
        map.put("address", address);
        map.put("candidateId", candidateId);
        map.put("knowledgeId", knowledgeId);
        map.put("question", question);
        map.put("robotId", robotId);
        map.put("uuid", uuid);
        String body = JsonParse.mapToString(map);
        UI.logE("机器人聊天body=" + body);
        NetConnection.postReqToString(Url.PERSONAL_ROBOT_CHAT, body, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                // A network error gets its own message; time-outs and every other failure share
                // the time-out text.
                if (e.getErrorCode() == SpError.NET_ERROR.Code()) {
                    list.add(createAssistMessage(UI.getString(R.string.assistant_not_net), msgUuid));
                } else if (e.getErrorCode() == SpError.CONNECT_TIME_OUT.Code()) {
                    list.add(createAssistMessage(UI.getString(R.string.assistant_time_out), msgUuid));
                } else {
                    list.add(createAssistMessage(UI.getString(R.string.assistant_time_out), msgUuid));
                }
                callback.resultAnswer(list);
            }

            @Override
            public void onResponse(int respCode, String response) {
                UI.logE("机器人聊天=" + response);
                try {
                    if (respCode == 200) {
                        JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                        parseResponse(msgUuid, jsonObject, callback);
                    } else {
                        // A non-200 status is sent into the JSON catch so it gets the same
                        // time-out reply as a malformed body.
                        throw new JSONException("");
                    }
                } catch (JSONException e) {
                    list.add(createAssistMessage(UI.getString(R.string.assistant_time_out), msgUuid));
                    callback.resultAnswer(list);
                }
            }
        });
    }

    /**
     * 解析个人助理接口的返回值
     *
     * @param jsonObject
     * @param callback
     * @throws JSONException
     */
    private void parseResponse(final String msgUuid, JSONObject jsonObject, PersonalAssistCallback callback) throws JSONException {
        // Builds the reply in a fixed order: text answer, voice, image, video, application, form,
        // hyperlink, then search results. The text answer is always added, even when "answer" is
        // missing, and then carries id -1. Media entries get fresh UUIDs, while the text answer
        // keeps the question's msgUuid.
        String message = "";
        int id;
        int total=0;
        List<AssistMessageEntity> entities = new ArrayList<>();
        try {
            message = jsonObject.getString("answer");
            id = jsonObject.getInt("id");
        } catch (JSONException e) {
            id = -1;
        }
        entities.add(createAssistMessage(message,msgUuid,DTConstant.MessageType.TXT,id));

        try {
            // The message is cleared before each media lookup, so a missing audioUrl, imgUrl or
            // videoUrl adds no entry. When the URL is present but "id" is not, the id from the
            // block before is kept.
            message = "";
            message = jsonObject.getString("audioUrl");
            id = jsonObject.getInt("id");
        } catch (JSONException e) {
        }
        if (!StringUtil.isEmpty(message)) {
            entities.add(createAssistMessage(message, AssistMessage.getUUID(),DTConstant.MessageType.VOICE,id));
        }
        try {
            message = "";
            message = jsonObject.getString("imgUrl");
            id = jsonObject.getInt("id");
        } catch (JSONException e) {
        }
        if (!StringUtil.isEmpty(message)) {
            entities.add(createAssistMessage(message, AssistMessage.getUUID(),DTConstant.MessageType.IMG,id));
        }
        try {
            message = "";
            message = jsonObject.getString("videoUrl");
            id = jsonObject.getInt("id");
        } catch (JSONException e) {
        }
        if (!StringUtil.isEmpty(message)) {
            entities.add(createAssistMessage(message, AssistMessage.getUUID(),DTConstant.MessageType.VIDEO,id));
        }

        // 小程序（应用）
        AppRobotEntity appRobotEntity = null;
        try {
            // A missing "application" key leaves the entity null, so no application message is
            // added.
            appRobotEntity = JsonParse.stringToObject(jsonObject.getString("application"), AppRobotEntity.class);
            id = jsonObject.getInt("id");
        } catch (JSONException je) {
            UI.logE("没有应用");
        }
        if (appRobotEntity != null) {
            appRobotEntity.setKnowledgeId(id);
            // An application with identifier "addFriend" is given status false before display.
            if (appRobotEntity.getIdentifier().equals("addFriend")) {
                appRobotEntity.setStatus(false);
            }
            AssistMessageEntity robotApp = new AssistMessageEntity();
            // The outer content type tells the list which kind of entry this is: 8 for an
            // application, 7 for a form, 2 for a search result and 1 for a plain message.
            robotApp.setContentType(8);// 应用消息
            robotApp.setRobotApp(appRobotEntity);
            entities.add(robotApp);
        }

        // 表单
        FormRobotEntity formRobotEntity = null;
        try {
            formRobotEntity = JsonParse.stringToObject(jsonObject.getString("form"), FormRobotEntity.class);
            id = jsonObject.getInt("id");
        } catch (JSONException je) {
            UI.logE("没有表单");
        }
        if (formRobotEntity != null) {
            AssistMessageEntity robotformItem = new AssistMessageEntity();
            robotformItem.setContentType(7);// 表单消息
            formRobotEntity.setKnowledgeId(id);
            robotformItem.setRobotForm(formRobotEntity);
            entities.add(robotformItem);
        }

        try {
            message = jsonObject.getString("hyperlinkUrl");
            id = jsonObject.getInt("id");
        } catch (JSONException e) {
        }
        if (!StringUtil.isEmpty(message)) {
            // The hyperlink is shown as a text message with its own UUID.
            entities.add(createAssistMessage(message, AssistMessage.getUUID(),DTConstant.MessageType.TXT,id));
        }
        JSONObject jsonObject2 = null;
        try {
            jsonObject2 = jsonObject.getJSONObject("searchedTransUsers");
            // The query is appended to the next-page URL in modelNextPage, so it is URL-encoded
            // here.
            queryString = encodeQuery(jsonObject2.getString("query"));
            // If candidateKnowledgeList is missing, the exception skips the reading of total,
            // which stays 0, but queryString is already set and the search results are still
            // parsed.
            String candidateKnowledgeList = jsonObject.getString("candidateKnowledgeList");
            if(!StringUtil.isEmpty(candidateKnowledgeList)){
                List<CandidateKnowledgeRobotEntity> candidateKnowledgeRobotEntityList = JsonParse.stringToList(candidateKnowledgeList, CandidateKnowledgeRobotEntity.class);
                candidateKnowledgeRobotEntities.addAll(candidateKnowledgeRobotEntityList);
            }
            total= jsonObject2.getInt("total");
        } catch (JSONException e) {
        }
        // Without searchedTransUsers there are no search results and no candidate-list callback.
        // When it is present, the candidate list is reported before the full answer.
        if (jsonObject2 != null) {
            List<AssistMessageEntity> contentList = parseSearchResult(jsonObject2);
            final int size = contentList.size();
            entities.addAll(contentList);
            callBackCandidateKnowLedgeList(size, total, callback);
        }

        callback.resultAnswer(entities);
    }

    /**
     * 判断是否需要显示"下一页"，并回调候选知识列表
     * @param size
     * @param total
     * @param callback
     */
    private void callBackCandidateKnowLedgeList(int size, int total, PersonalAssistCallback callback) {
        // Example with pageSize 5: five results, total 12 and currentPage 1 give 12 > 5 and 12 >
        // 5, so a next page is shown. At currentPage 3, 12 > 15 fails, so it is not. Fewer than
        // five results never show it.
        boolean needNextPage =(size == pageSize && total > pageSize && total > currentPage * pageSize);
        if(needNextPage){
            // The "next page" entry is a sentinel with id -1 kept at index 0. It is recognised by
            // its name, added only when not already there, and removed when no longer needed.
            if(candidateKnowledgeRobotEntities.size() == 0) {
                CandidateKnowledgeRobotEntity candidateKnowledgeRobotEntity = new CandidateKnowledgeRobotEntity();
                candidateKnowledgeRobotEntity.setName(UI.getString(R.string.next_page));
                candidateKnowledgeRobotEntity.setId(-1);
                candidateKnowledgeRobotEntities.add(candidateKnowledgeRobotEntity);
            }else if(!candidateKnowledgeRobotEntities.get(0).getName().equals(UI.getString(R.string.next_page))) {
                CandidateKnowledgeRobotEntity candidateKnowledgeRobotEntity = new CandidateKnowledgeRobotEntity();
                candidateKnowledgeRobotEntity.setName(UI.getString(R.string.next_page));
                candidateKnowledgeRobotEntity.setId(-1);
                candidateKnowledgeRobotEntities.add(0, candidateKnowledgeRobotEntity);
            }
        }else {
            if(candidateKnowledgeRobotEntities.size() >  0 && candidateKnowledgeRobotEntities.get(0).getName().equals(UI.getString(R.string.next_page))){
                candidateKnowledgeRobotEntities.remove(0);
            }
        }
        callback.resultCandidateList(candidateKnowledgeRobotEntities);
    }

    /**
     * 解析搜索问答结果
     *
     * @param jsonObject
     * @return
     */
    private List<AssistMessageEntity> parseSearchResult(JSONObject jsonObject) {
        List<AssistMessageEntity> messageList = new ArrayList<>();
        String content = "";
        try {
            // A missing "content" key gives an empty list, so the result adds no entries.
            content = jsonObject.getString("content");
        } catch (JSONException je) {
            return messageList;
        }
        if (!StringUtil.isEmpty(content)) {
            List<ContentEntity> contentEntities = JsonParse.stringToList(content, ContentEntity.class);
            for (ContentEntity con : contentEntities) {
                AssistMessageEntity robotResult = new AssistMessageEntity();
                // Each ContentEntity in the content array becomes its own search-result entry.
                robotResult.setContentType(2);// 搜索结果
                robotResult.setResult(con);
                messageList.add(robotResult);
            }
        }
        return messageList;
    }

    /**
     * The query is appended raw to the next-page URL, so it is encoded as UTF-8 here. UTF-8 is a
     * charset every Java platform supports, so the fallback to the unencoded query is not expected
     * to run.
     */
    private String encodeQuery(String query) {
        try {
            return URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return query;
        }
    }

    private AssistMessageEntity createAssistMessage(String content, String msgUuid) {
        // Shortcut for a plain text reply with no knowledge id (-1).
        return createAssistMessage(content,msgUuid, DTConstant.MessageType.TXT,-1);
    }

    private AssistMessageEntity createAssistMessage(String content, String msgUuid, int contentType,int knowledgeId) {
        AssistMessageEntity robotMessage = new AssistMessageEntity();
        // The outer type marks a plain message; the media type (TXT, VOICE, IMG, VIDEO) lives on
        // the inner AssistMessage, which is marked as received and linked to the question through
        // msgUuid.
        robotMessage.setContentType(1);// 普通消息
        AssistMessage message = new AssistMessage(content, DTConstant.Direct.RECEIVE,contentType);
        message.setQuestionUuid(msgUuid);
        message.setKnowledgeId(knowledgeId);

        robotMessage.setAssistMessage(message);
        return robotMessage;
    }

    /**
     * 查询"常用语"列表
     *
     * @param pageCurrent
     * @param pageSize
     * @param RobotId
     * @param callback
     */
    @Override
    public void modelCommonLanguage(final int pageCurrent, final int pageSize, int RobotId, final PersonalAssistCallback callback) {
        // Page number, page size and robot id go in the query string, for example
        // pageNum=1&pageSize=10&robotId=3; the phrases are read from data.records.
        String url = Url.GET_COMMON_LANGUAGE + "/common/words?pageNum=" + pageCurrent + "&pageSize=" + pageSize + "&robotId=" + RobotId;

        NetConnection.getReq(url, new NetConnection.MainCallBack() {

            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int respCode, String response) {
                UI.logE("常用语:" + respCode + response);
                if (respCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String data = jsonObject.getJSONObject("data").getString("records");
                        List<CommonLanguageEntity> list = JsonParse.stringToList(data, CommonLanguageEntity.class);
                        callback.resultCommonLanguage(list);
                    } catch (JSONException e) {
                        callback.requireFailed(new SpException(SpError.JSON_PARSE_ERROR.Code(), e.toString()));
                    }
                } else {
                    callback.requireFailed(new SpException(respCode, response));
                }
            }
        });
    }

    @Override
    public void modelNextPage(final String msgUuid, final PersonalAssistCallback callback) {
        // The page advances before the request is sent; a failure rolls it back.
        currentPage++;
        // queryString was URL-encoded in parseResponse, and pageSize is the field, so the next
        // page asks for rows pageSize*(currentPage-1)+1 onward of the same query.
        String url = Url.PERSONAL_ROBOT_NEXT_PAGE  +"?pageNum=" + currentPage
                + "&pageSize=" + pageSize
                +"&query=" + queryString;
        UI.logE("换一批url=" + url);
        final List<AssistMessageEntity> list = new ArrayList<>();
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                currentPage--;
                list.add(createAssistMessage(UI.getString(R.string.assistant_time_out), msgUuid));
                callback.resultAnswer(list);
            }

            @Override
            public void onResponse(int respCode, String response) {
                UI.logE("换一批json=" + respCode + response);
                if (respCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                        List<AssistMessageEntity> contentList = parseSearchResult(jsonObject);
                        // An empty text reply tied to msgUuid goes first, so the new batch is
                        // attached to the question that asked for it.
                        list.add(createAssistMessage("", msgUuid));
                        list.addAll(contentList);
                        // Here the answer goes out before the candidate list, the reverse of
                        // parseResponse.
                        callback.resultAnswer(list);
                        int total=0;
                        try{
                            // A missing total stays 0, which hides the "next page" entry.
                            total =jsonObject.getInt("total");
                        }catch (JSONException e){}
                        callBackCandidateKnowLedgeList(contentList.size(), total,callback);
                    } catch (JSONException e) {
                        // A 200 reply that fails to parse shows the not_have_baby text, and the
                        // page number is not rolled back on this path.
                        list.add(createAssistMessage(UI.getString(R.string.assistant_not_have_baby), msgUuid));
                        callback.resultAnswer(list);
                    }
                } else {
                    currentPage--;
                    list.add(createAssistMessage(UI.getString(R.string.assistant_not_have_baby), msgUuid));
                    callback.resultAnswer(list);
                }
            }
        });
    }

    @Override
    public void modelknowledgeIsExist(int id , final PersonalAssistCallback callback) {
        // The request is sent before the callback is stored; the result arrives later through
        // knowledgeDetails or failed.
        if (AddContentPresenter == null) {
            AddContentPresenter = new AddContentPresenter(this);
        }
        AddContentPresenter.requireKnowledgeDetails(id);
        this.mCallback = callback;
    }

    @Override
    public void failed(SpException e) {
        // Forwards presenter failures to the stored callback, which must already have been set by
        // modelknowledgeIsExist.
        mCallback.requireFailed(e);
    }




    @Override
    public void rusultFormList(List<FormListEntity> entities, int currentkPage) {

    }

    @Override
    public void rusultSceneList(List<String> list) {

    }

    @Override
    public void rusultWordSoltInfo(List<String> list) {

    }

    @Override
    public void rusultApplicationInfo(List<String> list) {

    }

    @Override
    public void rusultAddAllContent() {

    }

    /**
     * Passes the knowledge detail loaded by the presenter to the callback stored by
     * modelknowledgeIsExist.
     */
    @Override
    public void knowledgeDetails(ContentLibraryEntity entity) {
        //得到知识详情后
        mCallback.resultknowledgeDetails(entity);
    }

}
