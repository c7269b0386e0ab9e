/*
 * Wraps the four member-home network requests (member info, task list, claim task, claim reward)
 * and turns each reply into exactly one MemberHomeCallback call. Each request goes through
 * NetConnection with an anonymous MainCallBack: onFailed passes the SpException straight on, and
 * onResponse branches on the returned code. For code 200 it parses the "data" field of the JSON
 * body. Other codes and JSON errors become requireFailed with an SpException. getTask and getAward
 * also change the TaskListBean passed in before they report success, so the caller's own item
 * already shows the new state.
 */
package com.lorsalia.sp.pages.member.home.m;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.member.home.p.MemberHomeCallback;
import com.lorsalia.sp.pages.member.home.v.GetAwardEntity;
import com.lorsalia.sp.pages.member.home.v.MemberInfoEntity;
import com.lorsalia.sp.pages.member.home.v.MemberTaskEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHomeModel implements MemberHomeModelInterface {
    @Override
    public void memberInfo(final MemberHomeCallback callback) {
        // Transport failures reach onFailed and are forwarded unchanged; any reply reaches
        // onResponse with its code and raw body.
        NetConnection.getReq(Url.GET_MEMBER_INFO, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String json) {
                UI.logE("获取会员信息：" + code + ";" + json);
                try {
                    if (code == 200) {
                        JSONObject object = new JSONObject(json);
                        // The entity is read from the string under the "data" key, not from the
                        // whole body.
                        MemberInfoEntity mie = JsonParse.stringToObject(object.getString("data"), MemberInfoEntity.class);
                        callback.memberInfoSuccess(mie);
                    } else {
                        // For a non-200 code, both the code and the raw body go into the
                        // exception, so the view can see what the server sent.
                        callback.requireFailed(new SpException(code, json));
                    }
                } catch (JSONException e) {
                    // This covers a body that isn't JSON and a body with no "data" key.
                    callback.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }

    @Override
    public void memberTaskList(Integer taskTypeId, final MemberHomeCallback callback) {
        String url = Url.GET_MEMBER_TASK_LIST;
        // A null id asks for every task group with no filter; for example, id 3 gives
        // GET_MEMBER_TASK_LIST + "?taskTypeId=3".
        if (taskTypeId != null) {
            url = url + "?taskTypeId=" + taskTypeId;
        }
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String json) {
                UI.logE("任务列表json=" + json);
                try {
                    if (code == 200) {
                        JSONObject object = new JSONObject(json);
                        List<MemberTaskEntity> list;
                        // The inner catch takes any exception from reading or parsing "data",
                        // including a missing key. A malformed or absent list therefore gives an
                        // empty list rather than an error. Only an unparsable body reaches the
                        // outer JSONException handler.
                        try {
                            list = JsonParse.stringToList(object.getString("data"), MemberTaskEntity.class);
                        } catch (Exception e) {
                            list = null;
                        }
                        // The callback is never handed null, so memberTaskSuccess can call size()
                        // on the list without a check.
                        callback.memberTaskSuccess(list != null ? list : new ArrayList<MemberTaskEntity>());
                    } else {
                        // Unlike memberInfo, a non-200 code here is reported as OTHER_ERROR, and
                        // the code and body are dropped.
                        callback.requireFailed(new SpException(SpError.OTHER_ERROR));
                    }

                } catch (JSONException e) {
                    callback.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }

    @Override
    public void getTask(final MemberTaskEntity.TaskListBean item, final MemberHomeCallback callback) {
        // The item id is appended directly to GET_TASK_OF_MEMBER, and the POST body is an empty
        // string.
        NetConnection.postReqToString(Url.GET_TASK_OF_MEMBER + item.getId(), "", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String json) {
                UI.logE("领取任务json=" + json);
                try {
                    if (code == 200) {
                        JSONObject object = new JSONObject(json);
                        // The new endTime and status 0 are written into the caller's item, so the
                        // list the view shows changes without a refetch. Status 0 is a value for
                        // which the presenter's changeTaskStatus sends no request.
                        object = object.getJSONObject("data");
                        item.setEndTime(object.getString("endTime"));
                        item.setTaskStatus(0);
                        callback.getTaskSuccess();
                    } else if (code == 10001) {
                        // Code 10001 is reported with the_task_unavailable text in place of the
                        // server body.
                        callback.requireFailed(new SpException(code, UI.getString(R.string.the_task_unavailable)));
                    } else if (code == 50037){
                        // For code 50037 the body is parsed again. A resp_msg containing
                        // "satisfied" selects the grade message, and any other text selects the
                        // claim-limit message. A missing resp_msg throws a JSONException, which
                        // the catch below handles.
                        if (new JSONObject(json).getString("resp_msg").contains("satisfied")) {
                            callback.requireFailed(new SpException(code, UI.getString(R.string.grade_can_not_do_it)));
                        } else {
                            callback.requireFailed(new SpException(code, UI.getString(R.string.get_times_exceed_of_the_limit)));
                        }
                    } else {
                        callback.requireFailed(new SpException(code, json));
                    }
                } catch (JSONException e) {
                    callback.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }

    @Override
    public void getAward(final MemberTaskEntity.TaskListBean item, final MemberHomeCallback callback) {
        // The URL is GET_AWARD + id + "/reward"; for example, item 7 posts to GET_AWARD +
        // "7/reward".
        NetConnection.postReqToString(Url.GET_AWARD + item.getId() + "/reward", "", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String json) {
                UI.logE("领取奖励json=" + json);
                try {
                    if (code == 200) {
                        JSONObject object = new JSONObject(json);
                        GetAwardEntity entity = JsonParse.stringToObject(object.getString("data"), GetAwardEntity.class);
                        // Status 2 is set before the callback fires, so a later changeTaskStatus
                        // on this item sends no second reward request.
                        item.setTaskStatus(2);
                        callback.getAwardSuccess(entity);
                    } else if (code == 10001) {
                        callback.requireFailed(new SpException(code, UI.getString(R.string.the_task_unavailable)));
                    } else {
                        callback.requireFailed(new SpException(code, json));
                    }
                } catch (JSONException e) {
                    callback.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }
}
