/*
 * Sends a do-not-disturb change for one chat to the server, then mirrors it in the local push SDK.
 * requireIsMessageShiled posts a JSON body. On HTTP 200 it updates either the single-chat or the
 * group push setting, chosen by Cache.ChatState, and then reports the result to the callback. Any
 * other code, and any network failure, goes to requireFailed.
 */
package com.lorsalia.sp.pages.chatDetails.m;

import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DefinedException;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.chatDetails.p.ChatDetailCallBack;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

public class ChatDetailModel implements ChatDetailModelInterface {
    @Override
    public void requireIsMessageShiled(final String chatUserName, final int status, final int type, final ChatDetailCallBack callBack) {
        // The body is built by hand, with status and type sent as quoted strings rather than
        // numbers.
        final String body = "{\"parallelId\":\"" + chatUserName + "\",\"status\":\"" + status + "\",\"type\":\"" + type + "\" }";
        NetConnection.postReqToString(Url.IS_MESSAGE_SHIELD, body, new NetConnection.MainCallBack() {

            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String data) {
                UI.logE("添加删除消息免打扰：" + code + body);
                if (code == 200) {
                    // A single chat uses Cache.fromUsername, the user the open chat is with; a
                    // chat with do-not-disturb on receives no push. The group path parses
                    // chatUserName as an int and throws NumberFormatException if it is not
                    // numeric.
                    if (Cache.ChatState == 0) {//单聊
                        UI.logE("cxsacdsacascsaca" + Cache.fromUsername);
                        // This call receives status == 0 while the group call receives status !=
                        // 0; status 1 passes false here but true to isShieldGroupPush.
                        DTClient.getInstance().pushManage().updateSingleChatPushStatus(status == 0, Cache.fromUsername, new DTCallBack() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onProgress(int i) {

                            }

                            @Override
                            public void onError(DefinedException e) {

                            }
                        });
                    } else {
                        DTClient.getInstance().groupManager().isShieldGroupPush(Integer.parseInt(chatUserName), status != 0, new DTCallBack() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onProgress(int i) {

                            }

                            @Override
                            public void onError(DefinedException e) {

                            }
                        });
                    }
                    // Reported as soon as the SDK calls are started, without waiting for their
                    // callbacks, which do nothing. Any status other than 0 counts as shielded.
                    callBack.resultIsMessageShield(chatUserName, status != 0);
                } else {
                    // The server's code is kept but its response text is replaced by the generic
                    // server-error message.
                    callBack.requireFailed(new SpException(code, SpError.SERVER_ERROR.Msg()));
                }
            }
        });
    }
}
