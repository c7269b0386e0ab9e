/*
 * Fetches one page of robot commodities by keyword with a GET request and turns the reply into
 * RobotCommodityEntity objects for a RobotShopCallBack. Results and errors both go back through
 * the callback, and nothing is kept between calls.
 */
package com.lorsalia.sp.pages.robot.robotShop.home.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.robot.robotShop.home.p.RobotShopCallBack;
import com.lorsalia.sp.pages.robot.robotShop.home.v.RobotCommodityEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分身铺
 */
public class RobotShopModel implements RobotShopModelInterface {

    /**
     * 获取分身商品列表
     * @param keyword   关键词
     * @param pageNum   第几页
     * @param pageSize  分页大小
     * @param callBack
     */
    @Override
    public void modelRobotShopList(String keyword, int pageNum, int pageSize, RobotShopCallBack callBack) {
        // The keyword is URL-encoded, so "a b" becomes "a+b", and a null keyword is appended as
        // the text null; page number and size go in as given.
        String requireUrl = Url.FETCH_ROBOT_COMMODITYIES + "?keyword=" + encodeParam(keyword)+"&pageNum="+pageNum+"&pageSize="+pageSize;
        NetConnection.getReq(requireUrl, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int what, String resultData) {
                // Only status 200 is parsed; any other status reaches the callback with its code
                // and the raw body.
                if (what == 200) {
                    try {
                        // The body must be an object whose data object holds records; a missing
                        // key or bad JSON reaches the callback as JSON_PARSE_ERROR.
                        JSONObject data = new JSONObject(resultData);
                        data = data.getJSONObject("data");
                        String jspList = data.getString("records");
                        List list = JsonParse.stringToList(jspList, RobotCommodityEntity.class);
                        callBack.resultRobotCommodities(list);
                    } catch (JSONException e) {
                        callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                    }
                } else {
                    callBack.requireFailed(new SpException(what, resultData));
                }
            }
        });
    }

    /**
     * Returns null for null; UTF-8 is always supported, so the catch branch, which returns the
     * value unencoded, is not expected to run.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
