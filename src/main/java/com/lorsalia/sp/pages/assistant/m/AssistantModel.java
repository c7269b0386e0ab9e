/*
 * Talks to the assistant backend and turns its JSON into message entities for an
 * AssistantCallback. modelWelcome loads the robot configuration, falling back to a cached or
 * default copy, and checks the personal assistant status when pickup is switched on;
 * getPersonalAssist claims one. modelAnswer sends a question, parseJson and parsePageData build
 * text, points, jump or paged entries, and modelDictionary keeps the suggestion chips in
 * lastDictionaries, adding or dropping a leading next-page chip. lastDictionaries is created in
 * modelAnswer, so the parsing and dictionary methods rely on modelAnswer having run first.
 */
package com.lorsalia.sp.pages.assistant.m;

import android.net.Uri;

import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.App;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.assistant.p.AssistantCallback;
import com.lorsalia.sp.pages.assistant.v.AssistIntegralEntity;
import com.lorsalia.sp.pages.assistant.v.AssistMessage;
import com.lorsalia.sp.pages.assistant.v.AssistMessageEntity;
import com.lorsalia.sp.pages.assistant.v.AssistSpecialOperationEntity;
import com.lorsalia.sp.pages.assistant.v.Dictionaries;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistantModel implements AssistantModelInterface {

    /**
     * Intent of the last paged answer; used when a later page carries no query, and a change of
     * intent clears the suggestion chips.
     */
    private String lastIntentStr;
    /**
     * Suggestion chips shared across answers; modelDictionary hands this same instance to the
     * callback rather than a copy.
     */
    private List<Dictionaries> lastDictionaries;
    /**
     * Query from the first page of a paged answer with braces percent-encoded, returned with each
     * answer; plain say answers reset it to empty, other paths keep the previous value.
     */
    private String resultQuery;
    /**
     * Prompt saved by modelWelcome and reported once the pickup status arrives.
     */
    private String receivePersonalAssist;
    /**
     * Sent to the chat endpoint and used in parsePageData to decide whether a next-page chip is
     * offered.
     */
    private int pageSize = 5;

    /**
     * Returns the cached robot config; on first use it builds defaults from string resources with
     * pickup switched off and caches them for the current user, so the next call reads them back.
     */
    private Map<String, String> getCacheWelcome() {
        Map<String, String> map = new HashMap<>();
        String cache = SpDaoUtils.getInstance().queryCacheToDB("KEY_SQL_ROBOT_ASSISTANT_CONFIG_CONTENT", true);
        if (StringUtil.isEmpty(cache)) {
            map.put("robotName", UI.getString(R.string.assistant));
            map.put("robotWelcome", UI.getString(R.string.robot_default_welcome));
            map.put("robotAvatar", "");
            map.put("getDefaultPromptForPersonalAssistant", UI.getString(R.string.personal_assistant_waiting_to_receive));
            map.put("personalAssistantPickupSwitchStatus", "false");
            String json = JsonParse.mapToString(map);
            SpDaoUtils.getInstance().insertCacheToDB("KEY_SQL_ROBOT_ASSISTANT_CONFIG_CONTENT", json, Cache.currentUser);
        } else {
            map = JsonParse.stringToMap(cache);
        }
        return map;
    }

    @Override
    public void modelWelcome(final AssistantCallback callback) {
        NetConnection.getReq(Url.GET_ROBOT_CONFIG_CONTENT, new NetConnection.MainCallBack() {
            @Override
            public void onResponse(int code, String content) {
                UI.logE("获取的配置项=" + content);
                try {
                    // Any non-200 code, missing data key or bad JSON falls back to the cached
                    // config; a non-empty payload replaces the cache first.
                    if (code == 200) {
                        JSONObject jsonObject = new JSONObject(content);
                        String jsonStr = jsonObject.getString("data");
                        Map<String, String> map;
                        if (StringUtil.isEmpty(jsonStr)) {
                            map = getCacheWelcome();
                        } else {
                            SpDaoUtils.getInstance().insertCacheToDB("KEY_SQL_ROBOT_ASSISTANT_CONFIG_CONTENT", jsonStr, Cache.currentUser);
                            map = JsonParse.stringToMap(jsonStr);
                        }
                        callback.resultRoboData(map);
                        // 获取智能助理状态
                        boolean isReceive = Boolean.valueOf(map.get("personalAssistantPickupSwitchStatus"));
                        if (isReceive) {
                            receivePersonalAssist = map.get("getDefaultPromptForPersonalAssistant");
                            getPersonalAssistStatus(callback);
                        }
                    } else {
                        Map<String, String> map = getCacheWelcome();
                        callback.resultRoboData(map);
                    }
                } catch (JSONException e) {
                    Map<String, String> map = getCacheWelcome();
                    callback.resultRoboData(map);
                }
            }
            @Override
            public void onFailed(SpException e) {
                Map<String, String> map = getCacheWelcome();
                callback.resultRoboData(map);
            }
        });
        // Apart from whatever the request delivers, the callback also receives an empty map here.
        Map<String, String> map = new HashMap<>();
        callback.resultRoboData(map);
    }

    /**
     * 获取智能助理是否领取成功
     */
    private void getPersonalAssistStatus(final AssistantCallback callback) {
        NetConnection.getReq(Url.GET_ROBOT_STATE, new NetConnection.MainCallBack() {
            @Override
            public void onResponse(int code, String content) {
                UI.logE("获取机器人领取状态:" + code + content);
                try {
                    // Non-200 answers and unreadable JSON report an empty prompt as received
                    // (true); the saved prompt is only passed on with a readable status.
                    if (code == 200) {
                        JSONObject jsonObject = new JSONObject(content);
                        boolean isSuccess = jsonObject.getBoolean("data");
                        callback.resultPersonalAssistStatus(receivePersonalAssist, isSuccess);
                    } else {
                        callback.resultPersonalAssistStatus("", true);
                    }
                } catch (JSONException e) {
                    callback.resultPersonalAssistStatus("", true);
                }

            }
            @Override
            public void onFailed(SpException e) {}
        });
    }

    @Override
    public void getPersonalAssist(final AssistantCallback callback) {
        NetConnection.getReq(Url.COLLECT_PERSONAL_ASSISTANT, new NetConnection.MainCallBack() {
            @Override
            public void onResponse(int code, String content) {
                UI.logE("领取个人助理：" + code + content);
                // On 200 the claimed id is read from data; codes 60001 and 60007 map to their own
                // errors, and anything else keeps the raw code and body.
                if (code == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int id = jsonObject.getInt("data");
                        callback.resultGetPersonalAssist(id);
                    } catch (JSONException e) {
                        callback.requireFailed(new SpException(code, content));
                    }
                } else if (code == 60001) {
                    callback.requireFailed(new SpException(SpError.ROBOT_FAILED_TO_RECEIVE));
                } else if (code == 60007) {
                    callback.requireFailed(new SpException(SpError.ROBOT_ALREADY_EXISTS));
                } else {
                    callback.requireFailed(new SpException(code, content));
                }
            }
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }
        });
    }

    @Override
    public synchronized void modelAnswer(final String address, final String content, final String questionUuid,
                            final String receiverId, final int pageNum, final AssistantCallback callback) {
        final List<AssistMessageEntity> list = new ArrayList<>();
        // Empty input never reaches the server: a not-understood reply is returned at once with an
        // empty query.
        if (StringUtil.isEmpty(content)) {
            list.add(createAssistMessage(UI.getString(R.string.not_listen_understand), questionUuid));
            callback.resultAnswer(list, "");
            return;
        }
        // Created lazily here; parseJson and modelDictionary use it without a null check.
        if (lastDictionaries == null) lastDictionaries = new ArrayList<>();
        // Uri.encode with % allowed leaves existing escapes intact, so a query stored as %7ba%7d
        // is sent as %7ba%7d rather than %257ba%257d; receiverId and address are appended
        // unencoded.
        String url = Url.ROBOT_CHAT + "?pageNum=" + pageNum + "&pageSize=" + pageSize + "&query="
                + Uri.encode(content, "%") + "&uuid=" + receiverId + "&address=" + address;
        UI.logE("智能助理聊天url=" + url);
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onResponse(int code, String contentJson) {
                UI.logE("智能助理聊天接口=" + contentJson);
                // Any exception while parsing, not only JSONException, becomes the time-out reply;
                // the query passed on is whatever the last parse left in resultQuery.
                try {
                    if (code == 200) {
                        list.addAll(parseJson(questionUuid, contentJson, callback));
                    } else {
                        list.add(createAssistMessage(UI.getString(R.string.service_unavailable), questionUuid));
                    }
                } catch (Exception e) {
                    list.add(createAssistMessage(UI.getString(R.string.assistant_time_out), questionUuid));
                }
                callback.resultAnswer(list, resultQuery);
            }
            @Override
            public void onFailed(SpException e) {
                // A network error gets its own reply; a connect time-out and every other failure
                // share the time-out text.
                if (e.getErrorCode() == SpError.NET_ERROR.Code()) {
                    list.add(createAssistMessage(UI.getString(R.string.assistant_not_net), questionUuid));
                } else if (e.getErrorCode() == SpError.CONNECT_TIME_OUT.Code()) {
                    list.add(createAssistMessage(UI.getString(R.string.assistant_time_out), questionUuid));
                } else {
                    list.add(createAssistMessage(UI.getString(R.string.assistant_time_out), questionUuid));
                }
                callback.resultAnswer(list, "");
            }
        });
    }

    /**
     * A reply with say is a plain answer that may load chips for its skill and slot. Without say,
     * or when skill or slotName is missing but a result is present, the data is read by its mark
     * instead. Parse errors inside the mark branches propagate to modelAnswer.
     */
    private List<AssistMessageEntity> parseJson(String questionUuid, String json, AssistantCallback callback) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        JSONObject object = jsonObject.getJSONObject("data");
        List<AssistMessageEntity> list = new ArrayList<>();
        String mark;

        JSONObject resultObject = null;
        try {
            // result is optional; when it is absent, resultObject stays null and decides below
            // whether missing skill data counts as an error.
            resultObject = object.getJSONObject("result");
        } catch (JSONException ignore) {}
        try {
            String say = object.getString("say");
            try {
                String slotName = object.getString("slotName");
                String skill = object.getString("skill");
                if (!StringUtil.isEmpty(skill)) {
                    // Only the last underscore-separated part is kept; for example, a_b_c becomes
                    // c.
                    String[] array = skill.split("_");
                    skill = array[array.length - 1];
                }
                if (StringUtil.isEmpty(skill) || StringUtil.isEmpty(slotName)) {
                    lastDictionaries.clear();
                    callback.resultDictionary(lastDictionaries);
                } else {
                    modelDictionary(false, false, skill, slotName, callback);
                }
            } catch (Exception e) {
                if (resultObject != null) {
                    // Rethrown so that the outer catch handles the structured result by its mark.
                    throw new JSONException("");
                } else {
                    lastDictionaries.clear();
                    callback.resultDictionary(lastDictionaries);
                }
            }
            String proStr;
            // In debug builds the skill is prefixed to the text, so a missing skill there also
            // sends control to the mark handling.
            if (App.isDebug) {
                proStr = object.getString("skill") + "; " + say;
            } else {
                proStr = say;
            }
            list.add(createAssistMessage(proStr, questionUuid));
            resultQuery = "";
        } catch (JSONException e) {
            try {
                // A missing mark becomes empty and falls into the default personal-content case.
                mark = object.getString("mark");
            } catch (JSONException e1) {
                mark = "";
            }
            String say = "";
            try {
                say = object.getString("say");
            } catch (JSONException ignore) {}
            switch (mark) {
                case "CHECK_POINTS":      // 积分
                    // Points arrive as one type-4 entry after the say text; an empty content array
                    // or no result gives the unavailable reply. modelDictionary then removes any
                    // leading next-page chip.
                    if (resultObject != null) {
                        JSONArray jsonArray = resultObject.getJSONArray("content");
                        if (jsonArray.length() == 0) {
                            list.add(createAssistMessage(UI.getString(R.string.service_unavailable), questionUuid));
                        } else {
                            list.add(createAssistMessage(say, questionUuid));
                            List<AssistIntegralEntity> integralList = JsonParse.stringToList(jsonArray.toString(), AssistIntegralEntity.class);
                            AssistMessageEntity entity = new AssistMessageEntity();
                            entity.setContentType(4);
                            entity.setIntegralList(integralList);
                            list.add(entity);
                        }
                    } else {
                        list.add(createAssistMessage(UI.getString(R.string.service_unavailable), questionUuid));
                    }
                    modelDictionary(true, false, "", "", callback);
                    break;
                case "RECOMMENDED_POINTS":        // 商城
                    parsePageData(resultObject, say, 3, list, questionUuid, callback);
                    break;
                case "JUMP_PATH":         // 页面跳转
                    // Jump answers become a type-1 message carrying the target type and url from
                    // result.content; without a result it stays a plain text reply.
                    AssistMessageEntity assistMessage = createAssistMessage(say, questionUuid);
                    if (resultObject != null) {
                        JSONObject json_content = resultObject.getJSONObject("content");
                        assistMessage.setContentType(1);
                        String type = json_content.getString("type");
                        String path = json_content.getString("url");
                        assistMessage.setSpecialOperate(new AssistSpecialOperationEntity(type, path));
                    }
                    list.add(assistMessage);
                    break;
                default:            // 个人
                    parsePageData(resultObject, say, 2, list, questionUuid, callback);
                    break;
            }
        }

        return list;
    }

    /**
     * 处理分页数据
     */
    private void parsePageData(JSONObject resultObject, String say, int type, List<AssistMessageEntity> list,
                               String questionUuid, AssistantCallback callback) throws JSONException {
        // With no result only the say text is shown; a zero total gives the no-content reply
        // without touching the chips.
        if (resultObject == null) {
            list.add(createAssistMessage(say, questionUuid));
            return;
        }
        int count = resultObject.getInt("total");
        if (count == 0) {
            list.add(createAssistMessage(UI.getString(R.string.assistant_not_have_baby), questionUuid));
        } else {
            String q = "";
            JSONArray jsonArray = resultObject.getJSONArray("content");
            int pageNum = resultObject.getInt("pageNum");
            // Only page 1 carries the say text and the query; later pages add an empty text entry
            // and leave q empty, so the intent falls back to lastIntentStr.
            if (pageNum == 1) {
                list.add(createAssistMessage(say, questionUuid));
                q = resultObject.getString("query");
                // Braces become %7b and %7d; because modelAnswer lets % through Uri.encode, these
                // survive if the query is sent back as content.
                resultQuery = q.replaceAll("\\{", "%7b");
                resultQuery = resultQuery.replaceAll("\\}", "%7d");
            } else {
                list.add(createAssistMessage("", questionUuid));
            }

            String intent;
            try {
                JSONObject object = new JSONObject(q);
                intent = object.getString("intent");
            } catch (JSONException e) {
                intent = lastIntentStr;
            }

            // These intents override the caller's type, so shop and second-hand results use types
            // 9 and 10 even from the default branch.
            if ("SECOND_HAND_PRODUCTS".equals(intent)) {
                type = 10;
            }
            if ("SHOP_BROWSE_PRODUCTS".equals(intent)) {
                type = 9;
            }

            int contentNum = jsonArray.length();
            String data = jsonArray.toString();
            UI.logE("data数据=" + data);
            List<ContentEntity> contentList = JsonParse.stringToList(data, ContentEntity.class);
            UI.logE("data数据是否解析=" + contentList.toString());
            // Type 2 adds one entry per item; types 3, 9 and 10 add a single entry holding the
            // whole list.
            if (type == 2) {
                for (ContentEntity entity : contentList) {
                    // 设置内容
                    AssistMessageEntity messageEntity = new AssistMessageEntity();
                    messageEntity.setContentType(type);
                    messageEntity.setResult(entity);
                    list.add(messageEntity);
                }
            } else if (type == 3 || type == 9 || type == 10) {
                AssistMessageEntity messageEntity = new AssistMessageEntity();
                messageEntity.setContentType(type);
                messageEntity.setIntegralShopList(contentList);
                list.add(messageEntity);
            } else {
                return;
            }

            // A next page is offered only for a full page with more items beyond it: with pageSize
            // 5 and total 12, page 2 (5 items, 12 > 10) gives true, while page 3 (2 items) gives
            // false.
            boolean next = contentNum == pageSize && count > pageSize && count > pageNum * pageSize;
            try {
                JSONObject object = new JSONObject(q);
                String intentStr = object.getString("intent");
                // A new intent clears the old chips before the next-page chip is set; on later
                // pages q is empty, parsing fails and lastIntentStr is kept.
                if (!StringUtil.isEmpty(lastIntentStr) && !intentStr.equals(lastIntentStr)) {
                    lastDictionaries.clear();
                }
                lastIntentStr = intentStr;
            } catch (JSONException ignore) {}
            // 字典点击
            modelDictionary(true, next, "", "", callback);
        }
    }

    /**
     * Builds a plain text entry (content type 1), received from the assistant and tied to the
     * question it answers.
     */
    private AssistMessageEntity createAssistMessage(String content, String questionUuid) {
        AssistMessageEntity entity = new AssistMessageEntity();
        entity.setContentType(1);
        AssistMessage assistMessage = new AssistMessage(content, DTConstant.Direct.RECEIVE);
        assistMessage.setQuestionUuid(questionUuid);
        entity.setAssistMessage(assistMessage);
        return entity;
    }

    private void modelDictionary(final boolean isFromPage, final boolean isHaveNextPage, final String skill,
                                 final String slotName, final AssistantCallback callback) {
        // Paged results only adjust the leading next-page chip, recognised by its text, and return
        // the shared list; other calls clear the list and load chips for the skill and slot.
        if (isFromPage) {
            if (isHaveNextPage) {
                if (lastDictionaries.size() == 0) {
                    Dictionaries dictionaries = new Dictionaries();
                    dictionaries.setSlotValue(UI.getString(R.string.next_page));
                    lastDictionaries.add(dictionaries);
                } else {
                    if (!lastDictionaries.get(0).getSlotValue().equals(UI.getString(R.string.next_page))) {
                        Dictionaries dictionaries = new Dictionaries();
                        dictionaries.setSlotValue(UI.getString(R.string.next_page));
                        lastDictionaries.add(0, dictionaries);
                    }
                }
            } else {
                if (lastDictionaries.size() > 0) {
                    Dictionaries dictionaries;
                    dictionaries = lastDictionaries.get(0);
                    if (dictionaries.getSlotValue().equals(UI.getString(R.string.next_page))) {
                        lastDictionaries.remove(0);
                    }
                }
            }
            callback.resultDictionary(lastDictionaries);
            return;
        } else {
            lastDictionaries.clear();
        }
        // 获取字典列表
        String url = Url.ROBOT_DICTIONARIES + "?pageNo=1&pageSize=10&skill=" + skill + "&slotName=" + slotName;
        UI.logE("获取字典列表url=" + url);
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onResponse(int code, String content) {
                UI.logE("获取字典列表json=" + content);
                try {
                    if (code == 200) {
                        JSONObject jsonObject = new JSONObject(content);
                        JSONArray array = jsonObject.getJSONArray("data");
                        if (array.length() == 0) {
                            callback.resultDictionary(new ArrayList<Dictionaries>());
                            return;
                        }
                        JSONObject object = array.getJSONObject(0);
                        JSONObject result = object.getJSONObject("result");
                        int totalCount = result.getInt("totalCount");
                        if (totalCount == 0) {
                            callback.resultDictionary(new ArrayList<Dictionaries>());
                            return;
                        }
                        JSONArray contentArray = result.getJSONArray("slotValues");
                        List<Dictionaries> list = JsonParse.stringToList(contentArray.toString(), Dictionaries.class);
                        // Fetched chips are appended to the shared list, but the callback gets the
                        // fetched list itself; empty, non-200, unreadable or failed replies report
                        // a new empty list and leave the shared list cleared.
                        lastDictionaries.addAll(list);
                        callback.resultDictionary(list);
                    } else {
                        callback.resultDictionary(new ArrayList<Dictionaries>());
                    }
                } catch (JSONException e) {
                    callback.resultDictionary(new ArrayList<Dictionaries>());
                }
            }
            @Override
            public void onFailed(SpException e) {
                callback.resultDictionary(new ArrayList<Dictionaries>());
            }
        });
    }

}
