/*
 * Talks to the profile and assistant endpoints. Each method sends a request through NetConnection
 * and maps the HTTP status onto the caller's callback. The two field-update methods build bodies
 * by hand from parallel key and value arrays. On 200 they echo those arrays back instead of
 * parsing the response. The list lookups parse a data field into RobotSceneEntity lists, and the
 * avatar upload returns the first URL the server reports.
 */
package com.lorsalia.sp.pages.settingRemarks.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.settingRemarks.p.ChangedMyInfoCallBack;
import com.lorsalia.sp.pages.settingRemarks.v.RobotSceneEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingRemarksModel implements SettingModelInterface {

    private static final String TAG = SettingRemarksModel.class.getSimpleName();

    @Override
    public void requireUpdateName(String remarks, int parallelId, final CommonCallBack<Integer> callBack) {
        //拼装好友备注名参数

        StringBuilder sb = new StringBuilder();
        // For parallelId 42 and remarks Tom, the body is {"parallelId":42,"remarks":"Tom"}. The id
        // is a bare number, and the remark is quoted and escaped.
        sb.append("{\"parallelId\":")
                .append(parallelId)
                .append(",")
                .append("\"remarks\":")
                .append(JSONObject.quote(remarks))
                .append("}");

        UI.logE(TAG, "修改好友备注=" + sb.toString());

        // 修改名字
        NetConnection.putReqToJson(Url.UPDATA_REMARKS, sb.toString(), new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);

            }

            @Override
            public void onResponse(int stateCode, String responseStr) {
                // Success passes -1 rather than any value from the response, which is not parsed.
                if (stateCode == 200) {

                    callBack.requireSuccess(-1);

                } else {
                    callBack.requireFailed(new SpException(stateCode, responseStr));
                }
            }
        });
    }

    @Override
    public void motifyMyInfo(final String[] keys, final Object[] values, final ChangedMyInfoCallBack callBack) {

        // Null arrays, no values or mismatched lengths return without a request and without
        // calling the callback, so the caller is never notified.
        if (keys == null || values == null || values.length == 0 || keys.length != values.length) {
            return;
        }

        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append("{");
        for (int i = 0; i < keys.length; i++) {
            // Every value becomes a JSON string through String.valueOf. Keys {nickname, sex} with
            // values {Ann, 1} give {"nickname":"Ann","sex":"1"}, and a null value becomes the
            // quoted string null.
            bodyBuilder.append("\"")
                    .append(keys[i])
                    .append("\"")
                    .append(":")
                    .append(JSONObject.quote(String.valueOf(values[i])))
                    .append(",");
        }
        // At least one pair is present, so the builder ends with a comma. Removing it lets the
        // closing brace follow the last value.
        if (bodyBuilder.length() > 1) bodyBuilder.deleteCharAt(bodyBuilder.length() - 1);
        bodyBuilder.append("}");
        UI.logE("修改个人资料body=" + bodyBuilder.toString());
        NetConnection.putReqToJson(Url.USER_DATA, bodyBuilder.toString(), new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);

            }

            @Override
            public void onResponse(int stateCode, String responseStr) {
                // On 200, the submitted keys and values are handed back rather than server data.
                // Status 504 maps to a connection timeout, and 10000 maps to the nickname update
                // error whatever keys were sent.
                if (stateCode == 200) {
                    callBack.myInfo(keys, values);
                } else if (stateCode == 504) {
                    callBack.requireFailed(new SpException(SpError.CONNECT_TIME_OUT));
                } else if (stateCode == 10000) {
                    callBack.requireFailed(new SpException(SpError.UPDATE_NICK_ERROR));
                } else {
                    callBack.requireFailed(new SpException(stateCode, responseStr));
                }
            }
        });
    }

    @Override
    public void motifyAssistInfo(final String[] keys, final Object[] values, final ChangedMyInfoCallBack callBack) {
        // Uses the same silent early return as motifyMyInfo, so the callback is never invoked.
        if (keys == null || values == null || values.length == 0 || keys.length != values.length) {
            return;
        }

        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append("{");

        for (int i = 0; i < keys.length; i++) {
            bodyBuilder.append("\"")
                    .append(keys[i])
                    .append("\"")
                    .append(":");

            // Only Integer values are written as bare JSON numbers; Long, Boolean and every other
            // type are quoted. So {status, 1} gives "status":1 while {nickname, Bo} gives
            // "nickname":"Bo".
            if (values[i] instanceof Integer) {
                bodyBuilder.append(values[i]);
            } else {
                bodyBuilder.append(JSONObject.quote(String.valueOf(values[i])));
            }

            bodyBuilder.append(",");
        }
        // 删除最后一个逗号
        if (bodyBuilder.length() > 1) bodyBuilder.deleteCharAt(bodyBuilder.length() - 1);

        bodyBuilder.append("}");
        UI.logE("修改个人助理状态" + Url.COLLECT_PERSONAL_ASSISTANT + bodyBuilder.toString());

        NetConnection.putReqToJson(Url.COLLECT_PERSONAL_ASSISTANT, bodyBuilder.toString(), new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);

            }

            @Override
            public void onResponse(int stateCode, String responseStr) {
                UI.logE("修改个人助理状态" + stateCode + responseStr);
                // Success echoes the submitted arrays to personalAssistInfo.
                if (stateCode == 200) {

                    callBack.personalAssistInfo(keys, values);

                } else if (stateCode == 10000) {
                    // For status 10000, the first matching check decides the error: keys[0]
                    // against nickname, welcomes and answer1, then keys[1] for answer2 and keys[2]
                    // for answer3, with length checks guarding those indexes. For {welcomes,
                    // answer2} the welcome error wins, for {x, answer2} the answer error is used,
                    // and no match falls back to the raw code and body.
                    if (keys[0].equals("nickname")) {
                        callBack.requireFailed(new SpException(SpError.PLEASE_ENTER_CORRECT_NIKENAME));
                    } else if (keys[0].equals("welcomes")) {
                        callBack.requireFailed(new SpException(SpError.PLEASE_ENTER_CORRECT_WELCOME));
                    } else if (keys[0].equals("answer1")) {
                        callBack.requireFailed(new SpException(SpError.PLEASE_ENTER_CORRECT_ANSWER));
                    } else if (keys.length > 1 && keys[1].equals("answer2")) {
                        callBack.requireFailed(new SpException(SpError.PLEASE_ENTER_CORRECT_ANSWER));
                    } else if (keys.length > 2 && keys[2].equals("answer3")) {
                        callBack.requireFailed(new SpException(SpError.PLEASE_ENTER_CORRECT_ANSWER));
                    } else {
                        callBack.requireFailed(new SpException(stateCode, responseStr));
                    }

                } else {
                    callBack.requireFailed(new SpException(stateCode, responseStr));
                }
            }
        });
    }

    @Override
    public void motifySceneList(final ChangedMyInfoCallBack callBack) {
        NetConnection.getReq(Url.GET_ROBOT_SCENE_LIST, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                // Every failure path, whether a transport error, a non-200 code or a JSON error,
                // delivers an empty list instead of calling requireFailed. A caller therefore
                // cannot tell an error from an empty scene list.
                callBack.resultRobotSceneList(new ArrayList<>());
            }

            @Override
            public void onResponse(int stateCode, String responseStr) {
                UI.logE("机器人场景列表" + stateCode + responseStr);
                if (stateCode == 200) {
                    try {

                        JSONObject jsonObject = new JSONObject(responseStr);
                        // The list is read from the top-level data field. A missing field throws
                        // JSONException and ends in the empty list.
                        List<RobotSceneEntity> dataList = JsonParse.stringToList(jsonObject.getString("data"), RobotSceneEntity.class);

                        callBack.resultRobotSceneList(dataList);

                    } catch (JSONException e) {
                        callBack.resultRobotSceneList(new ArrayList<>());
                    }
                } else callBack.resultRobotSceneList(new ArrayList<>());
            }
        });
    }

    @Override
    public void motifyIndustryList(final ChangedMyInfoCallBack callBack) {

        NetConnection.getReq(Url.GET_ROBOT_INDUSTRY_LIST, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                // Unlike the scene list, errors here go to requireFailed.
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int stateCode, String responseStr) {
                UI.logE("机器人行业列表" + stateCode + responseStr);
                if (stateCode == 200) {
                    try {

                        // The industry list sits one level deeper, under data.industry, and is
                        // parsed into the same RobotSceneEntity type as the scenes.
                        JSONObject jsonObject = new JSONObject(responseStr).getJSONObject("data");

                        List<RobotSceneEntity> dataList = JsonParse.stringToList(jsonObject.getString("industry"), RobotSceneEntity.class);

                        callBack.resultIndustryList(dataList);
                    } catch (JSONException e) {
                        // Parse failures carry the JSON_PARSE_ERROR code, with the exception text
                        // as the message.
                        callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR.Code(), e.toString()));
                    }
                } else callBack.requireFailed(new SpException(stateCode, responseStr));
            }
        });

    }

    /**
     * robotId is appended directly to the endpoint path, and url is the file argument to
     * uploadingFile rather than a body field.
     */
    @Override
    public void modifyPersonalAssistHeadImg(String url, String robotId, final ChangedMyInfoCallBack callBack) {

        /**
         * 注意这里的参数（url）和普通参数是不一样的，表示上传图片
         */
        NetConnection.uploadingFile(Url.SAVE_ROBOT_HEAD_IMG + robotId, url, new NetConnection.MainCallBack() {

            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);

            }

            @Override
            public void onResponse(int stateCode, String responseStr) {
                UI.logE("上传个人助理头像json=" + responseStr);
                // One try covers the whole parse. A missing data or urls field ends in
                // SERVER_ERROR, as does an empty urls array.
                try {
                    if (stateCode == 200) {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        JSONArray urls = jsonObject.getJSONObject("data").getJSONArray("urls");

                        if (urls == null || urls.length() == 0) {
                            callBack.requireFailed(new SpException(SpError.SERVER_ERROR));
                            return;
                        }

                        // Only the first URL is used; any others in the array are ignored.
                        String headImgUrl = urls.getString(0);

                        callBack.personalAssistHeadImg(headImgUrl);
                    } else {
                        callBack.requireFailed(new SpException(stateCode, responseStr));
                    }
                } catch (JSONException e) {
                    callBack.requireFailed(new SpException(SpError.SERVER_ERROR));
                }
            }
        });
    }
}
