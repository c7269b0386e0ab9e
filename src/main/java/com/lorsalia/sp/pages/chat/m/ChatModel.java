/*
 * Handles robot chat requests to the server. modelRobotChat first fetches the other party's
 * assistant info by ppId and stores it in Cache.otherRobotInfo, then forwards the message through
 * sendMessage when the status is 1. sendMessage posts text messages as a JSON body to the robot
 * chat endpoint and reports the outcome along with the original entity. robotCandidateWords
 * fetches the candidate words for a chat partner and hands the parsed list to the callback. Every
 * result arrives through NetConnection's MainCallBack.
 */
package com.lorsalia.sp.pages.chat.m;

import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.chat.DTTextMessageBody;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.assistant.v.CandidateKnowledgeRobotEntity;
import com.lorsalia.sp.pages.chat.p.RobotChatCallBack;
import com.lorsalia.sp.pages.chat.v.ChatMessageEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.AssistInfoEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import java.util.List;

import org.json.JSONObject;

public class ChatModel implements ChatModelInterface {
    @Override
    public void modelRobotChat(final ChatMessageEntity entity, final String ppId, final String person, final RobotChatCallBack callback) {
        // For ppId 42 the address is COLLECT_PERSONAL_ASSISTANT followed by /42.
        final String url = Url.COLLECT_PERSONAL_ASSISTANT + "/" + ppId;
        UI.logE("modelRobotChat url=" + url);
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onResponse(int code, String bean) {
                UI.logE("modelRobotChat json = " + bean);
                if (code == 200) {
                    try {
                        JSONObject json = new JSONObject(bean);
                        // The assistant info sits under the data key, and getString returns that
                        // nested object as JSON text for JsonParse.
                        String data = json.getString("data");
                        AssistInfoEntity role = JsonParse.stringToObject(data, AssistInfoEntity.class);
                        // Cache.otherRobotInfo is overwritten before the status check, whatever
                        // the status turns out to be.
                        Cache.otherRobotInfo = role;
                        // Status 1 is the only value that leads on to sendMessage.
                        if (role.getStatus() == 0) {
                            //对方没有展示
                        } else if (role.getStatus() == 1) {
                            //正常的
                            sendMessage(entity, ppId, person, callback);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // A failure to fetch the assistant info reports the send as failed, along with the
            // unsent entity.
            @Override
            public void onFailed(SpException exception) {
                if (callback != null) {
                    callback.resultRobotChat(false, entity);
                }
            }
        });
    }

    /**
     * 发送消息
     * @param entity 消息
     * @param ppId 对方ppid
     * @param person 对方key
     * @param callback 回执
     */
    private void sendMessage(final ChatMessageEntity entity, String ppId, String person, final RobotChatCallBack callback) {
        // Only TXT messages are sent, because the body reads its text through a cast to
        // DTTextMessageBody.
        if (entity.getMessage().getMessageType() == DTConstant.MessageType.TXT) {
            // JSONObject.quote escapes the text and wraps it in quotes, so a message like He said
            // "hi" becomes "He said \"hi\"" and the body stays valid JSON.
            String body = "{\"address\":\"北京\",\"question\":" + JSONObject.quote(((DTTextMessageBody) entity.getMessage().getMessageBody()).getTxtContent()) + ",\"toParallelId\":\"" + ppId + "\",\"uuid\":\"" + person + "\"}";
            UI.logE("机器人消息body=" + body);
            NetConnection.postReqToString(Url.CHAT_ROBOT_CHAT, body, new NetConnection.MainCallBack() {
                @Override
                public void onFailed(SpException exception) {
                    if (callback != null) {
                        callback.resultRobotChat(false, entity);
                    }
                }

                @Override
                public void onResponse(int code, String bean) {
                    // Any HTTP response reaches the callback, with isSuccess true only for 200. A
                    // network failure in onFailed calls back with isSuccess false.
                    boolean isSuccess = (code == 200);
                    if (callback != null) {
                        callback.resultRobotChat(isSuccess, entity);
                    }
                }
            });
        }
    }

    /**
     * Loads the candidate words for the chat with ppId; the callback is reached only when the
     * response is 200 and its data parses.
     */
    @Override
    public void robotCandidateWords(String ppId, String person, final RobotChatCallBack callback) {
        // For ppId 42 the address is SINGLE_CHAT_LIST + 42/candidate, so SINGLE_CHAT_LIST itself
        // has to supply the separator before the id.
        String url = Url.SINGLE_CHAT_LIST + ppId + "/candidate";
        UI.logE("单聊词槽url=" + url);
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onResponse(int code, String bean) {
                UI.logE("单聊词槽json=" + bean);
                if (code == 200) {
                    try{
                        JSONObject object = new JSONObject(bean);
                        String data = object.getString("data");
                        // The data key holds a JSON array, which is parsed into a list of
                        // CandidateKnowledgeRobotEntity.
                        List<CandidateKnowledgeRobotEntity> list = JsonParse.stringToList(data, CandidateKnowledgeRobotEntity.class);
                        callback.resultChatCandidateList(list);
                    }catch (Exception e){
                    }
                }
            }

            @Override
            public void onFailed(SpException exception) {
            }
        });
    }
}
