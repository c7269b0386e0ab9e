/*
 * Fetches the common skill list from the server and sends a status update for one skill. Results
 * reach the caller only through the CommonCallBack: a parsed list, a known error code, any other
 * code and a malformed body each map to one callback outcome.
 */
package com.lorsalia.sp.pages.personalAssistant.commonSkill.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.personalAssistant.commonSkill.v.CommonSkillEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>通用功能-Model
 */
public class CommonSkillModel implements CommonSkillModelInterface {

    @Override
    public void modelSkillList(final CommonCallBack<List<CommonSkillEntity>> callBack) {
        // Only page 1, with at most 100 records, is requested, so any skills past the first 100
        // are not loaded.
        NetConnection.getReq(Url.GET_COMMON_SKILLS + "?pageNum=1&pageSize=100", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String json) {
                UI.logE("通用功能json=" + json);
                try {
                    // Code 200 expects a body like {"data":{"records":[...]}}; records is read as
                    // a string and handed to JsonParse to build the entity list.
                    if (code == 200) {
                        JSONObject object = new JSONObject(json);
                        JSONObject dataObj = object.getJSONObject("data");
                        String skillListData = dataObj.getString("records");
                        List<CommonSkillEntity> skillList = JsonParse.stringToList(skillListData, CommonSkillEntity.class);
                        callBack.requireSuccess(skillList);
                    } else if (code == 60006) {
                        // 60006 maps to a dedicated robot error; any other code passes the raw
                        // code and body through unchanged.
                        callBack.requireFailed(new SpException(SpError.ROBOT_DO_NOT_EXISTS));
                    } else {
                        callBack.requireFailed(new SpException(code, json));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON or lacks data or records is reported as success with
                    // an empty list, so the view shows no rows instead of an error.
                    callBack.requireSuccess(new ArrayList<>());
                }

            }
        });
    }

    @Override
    public void modelUpdateSkill(CommonSkillEntity skillEntity) {
        // The skill id is appended straight to the URL with an empty body, and no callback is
        // passed, so nothing here learns whether the update worked.
        NetConnection.putReqToJson(Url.UPDATE_COMMONE_SKILL_STATUS + skillEntity.getId(), "", null);
    }
}
