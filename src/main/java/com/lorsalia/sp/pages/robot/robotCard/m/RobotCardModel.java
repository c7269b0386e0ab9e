/*
 * Fetches a robot's profile and one page of its knowledge questions by HTTP GET through
 * NetConnection, and hands the parsed entities to a RobotCardCallBack. Both methods read the
 * "data" member of the JSON envelope and convert it with JsonParse. Robot-info failures carry an
 * SpException. Every knowledge-list failure, whether from the network, the status code or parsing,
 * reports requireFailed(null), which RobotCardPresenter treats as the signal to roll back its page
 * counter.
 */
package com.lorsalia.sp.pages.robot.robotCard.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.robot.robotCard.p.RobotCardCallBack;
import com.lorsalia.sp.pages.robot.robotCard.v.RobotCardQuestionEntity;
import com.lorsalia.sp.pages.robot.robotCard.v.RobotInfoEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotCardModel implements RobotCardModelInterface {


    @Override
    public void modelRobotInfo(String robotId, final RobotCardCallBack callBack) {
        // The robot ID is appended straight onto the base URL, with no separator or encoding added
        // here.
        NetConnection.getReq(Url.FETCH_ROBOT_INFO + robotId, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String result) {
                if (code == 200){
                    try {
                        JSONObject robotInfoJson = new JSONObject(result);
                        // A body without a "data" key throws JSONException, which is reported
                        // below with the status code and the raw body.
                        String robotResult = robotInfoJson.getString("data");
                        RobotInfoEntity robotInfoEntity = JsonParse.stringToObject(robotResult, RobotInfoEntity.class);
                        callBack.resultRobotInfo(robotInfoEntity);
                    } catch (JSONException e) {
                        callBack.requireFailed(new SpException(code, result));
                    }
                }else if (code == 60006){
                    // 机器人不存在
                    callBack.requireFailed(new SpException(SpError.ROBOT_DO_NOT_EXISTS));
                }else {
                    callBack.requireFailed(new SpException(code,result));
                }
            }
        });
    }


    /**
     * 请求机器人知识列表
     * @param robotId                   机器人ID
     * @param pageSize                  一页多少条数据
     * @param pageNum                   当前第几页
     * @param callBack                  callBack
     */
    @Override
    public void modelRobotKnowledgeList(String robotId, int pageSize, int pageNum, final RobotCardCallBack callBack) {
        // Parameters are joined without encoding; for example pageNum 2, pageSize 10 and robotId
        // r1 give "?pageNum=2&pageSize=10&robotId=r1".
        String url = Url.FETCH_ROBOT_KNOWLEDGE_LIST + "?pageNum=" + pageNum + "&pageSize=" + pageSize + "&robotId=" + robotId;
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                // The network exception is not passed on: on null, RobotCardPresenter undoes its
                // page increment and shows no error.
                callBack.requireFailed(null);
            }

            @Override
            public void onResponse(int code, String result) {
                if (code == 200){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Expects the page under data.records; a missing level throws and is also
                        // reported as null.
                        String response = jsonObject.getJSONObject("data").getString("records");
                        List<RobotCardQuestionEntity> list =
                                JsonParse.stringToList(response, RobotCardQuestionEntity.class);
                        callBack.resultKnowledgeList(list);
                    } catch (JSONException e) {
                        callBack.requireFailed(null);
                    }
                }else {
                    callBack.requireFailed(null);
                }
            }
        });
    }
}
