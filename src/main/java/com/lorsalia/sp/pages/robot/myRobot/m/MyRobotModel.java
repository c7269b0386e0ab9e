/*
 * Makes the network calls for the user's robots, published listings and orders, sending each
 * result to a MyRobotCallback. Each method builds a URL, and sometimes a JSON body, sends it
 * through NetConnection and logs the response. HTTP 200 leads to the matching result callback;
 * list responses are parsed from data.records into entity lists, and a JSON error becomes a
 * JSON_PARSE_ERROR failure. Other codes become an SpException carrying code and body, except a few
 * service codes mapped to success or to fixed SpError values. Transport failures go straight to
 * requireFailed.
 */
package com.lorsalia.sp.pages.robot.myRobot.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.robot.myRobot.p.MyRobotCallback;
import com.lorsalia.sp.pages.robot.myRobot.v.MyBuyEntity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyPublishEntity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyRobotEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRobotModel implements MyRobotModelInterface {
    @Override
    public void moldeRobotList(int pageSize, int pager, MyRobotCallback callback) {
        // Paging goes in the query string; pageNum 2 and pageSize 10 give ?pageNum=2&pageSize=10
        // after GET_ROBOT_LIST.
        String url = Url.GET_ROBOT_LIST + "?pageNum=" + pager + "&pageSize=" + pageSize;
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String body) {
                UI.logE("机器人列表：" + code + body);
                if (code == 200) {
                    try {
                        JSONObject json = new JSONObject(body);
                        // The list sits under data.records, read as a string and handed to
                        // JsonParse to build MyRobotEntity objects.
                        json = json.getJSONObject("data");
                        String records = json.getString("records");
                        List<MyRobotEntity> entityList = JsonParse.stringToList(records, MyRobotEntity.class);
                        callback.resultRobotList(entityList);
                    } catch (JSONException e) {
                        // A missing field or bad JSON is reported as JSON_PARSE_ERROR with the
                        // exception text instead of escaping the callback.
                        callback.requireFailed(new SpException(SpError.JSON_PARSE_ERROR.Code(), e.toString()));
                    }
                } else {
                    // Non-200 codes pass the raw code and body on as the failure.
                    callback.requireFailed(new SpException(code, body));
                }
            }
        });
    }

    @Override
    public void moldePublishList(int state, int pageSize, int pager, MyRobotCallback callback) {
        // Same paging as the robot list, plus type carrying the caller's state value.
        String url = Url.GET_COMMODITY_LIST + "?pageNum=" + pager + "&pageSize=" + pageSize + "&type=" + state;
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String body) {
                UI.logE("我发布的/下架的机器人列表：" + code + body);
                if (code == 200) {
                    try {
                        JSONObject json = new JSONObject(body);
                        json = json.getJSONObject("data");
                        String records = json.getString("records");
                        List<MyPublishEntity> entityList =
                                JsonParse.stringToList(records, MyPublishEntity.class);
                        callback.resultPublishList(entityList);
                    } catch (JSONException e) {
                        callback.requireFailed(new SpException(SpError.JSON_PARSE_ERROR.Code(), e.toString()));
                    }
                } else {
                    callback.requireFailed(new SpException(code, body));
                }
            }
        });
    }

    @Override
    public void moldeBuyList(int orderStatus, int pageSize, int pager, MyRobotCallback callback) {
        // The same base URL, with an order id appended as a path segment, serves the close and
        // delete calls below.
        String url = Url.GET_MY_BUY_ROBOT_LIST + "?pageNum=" + pager + "&pageSize=" + pageSize + "&type=" + orderStatus;
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String body) {
                UI.logE("我卖出的/买到的机器人列表：" + code + body);
                if (code == 200) {
                    try {
                        JSONObject json = new JSONObject(body);
                        json = json.getJSONObject("data");
                        String records = json.getString("records");
                        List<MyBuyEntity> entityList =
                                JsonParse.stringToList(records, MyBuyEntity.class);
                        callback.resultBuyList(entityList);
                    } catch (JSONException e) {
                        callback.requireFailed(new SpException(SpError.JSON_PARSE_ERROR.Code(), e.toString()));
                    }
                } else {
                    callback.requireFailed(new SpException(code, body));
                }
            }
        });
    }

    @Override
    public void moldeDeletePublishRobot(int id, int robotId, MyRobotCallback callback) {
        // Builds GET_COMMODITY_LIST/{id}/robot/{robotId}; id 3 and robotId 7 give .../3/robot/7.
        String url = Url.GET_COMMODITY_LIST + "/" + id + "/robot/" + robotId;
        // Sent as a DELETE with an empty body; only 200 counts as success.
        NetConnection.toDelete(url, "", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String body) {
                UI.logE("删除发布机器人：" + code + body);
                if (code == 200) {
                    callback.resultDeletePublishRobot();
                } else {
                    callback.requireFailed(new SpException(code, body));
                }
            }
        });
    }

    @Override
    public void moldeCloseOrder(String id, MyRobotCallback callback) {
        String url = Url.GET_MY_BUY_ROBOT_LIST + "/" + id;

        // Closing an order is a PUT to GET_MY_BUY_ROBOT_LIST/{id} with an empty body.
        NetConnection.putReqToJson(url, "", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String body) {
                UI.logE("关闭订单交易：" + code + body);
                if(code == 200) {
                    callback.resultCloseOrder();
                } else if (code == 60020) {
                    callback.resultCloseOrder();
                } else {
                    callback.requireFailed(new SpException(code, body));
                }
            }
        });
    }

    @Override
    public void moldeDeleteOrder(String id, MyRobotCallback callback) {
        String url = Url.GET_MY_BUY_ROBOT_LIST + "/" + id;
        NetConnection.toDelete(url, "", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String body) {
                UI.logE("删除订单：" + code + body);
                if(code == 200) {
                    callback.resultDeleteOrder();
                } else if (code == 60020) {
                    // For a delete the same 60020 code is a failure, reported as ORDER_NOT_DELETE.
                    callback.requireFailed(new SpException(SpError.ORDER_NOT_DELETE));
                } else {
                    callback.requireFailed(new SpException(code, body));
                }
            }
        });
    }

    @Override
    public void moldeDownUpRobot(int commodityPublishId, int downOrUp, int robotId, MyRobotCallback callback) {
        String url = Url.DOWN_OR_UP_ROBOT;
        // The JSON body is built by string concatenation; commodityPublishId 5, downOrUp 1 and
        // robotId 9 give {"id":5,"productStatus":1,"robotId":9}.
        String body = "{\"id\":" + commodityPublishId + ",\"productStatus\":" + downOrUp + ",\"robotId\":" + robotId + "}";
        UI.logE("上架/下架机器人body:" + body);
        NetConnection.putReqToJson(url, body, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String body) {
                UI.logE("上架/下架机器人code:" + code + body);
                if(code == 200) {
                    callback.resultDownOrUpRobot();
                } else if (code == 60021 || code == 60006) {
                    callback.requireFailed(new SpException(SpError.COMMODITY_SELLING_NOT_LOWER_SHELF));
                } else {
                    callback.requireFailed(new SpException(code, body));
                }
            }
        });
    }

    @Override
    public void moldeLowerShelfReason(int id, MyRobotCallback callback) {
        // Reads GET_COMMODITY_LIST/robot/{id}; unlike the list calls, the whole data field is
        // passed on as a string rather than parsed into entities.
        String url = Url.GET_COMMODITY_LIST + "/robot/" + id;
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String body) {
                UI.logE("下架商品原因:" + code + body);
                if(code == 200) {
                    try {
                        JSONObject object = new JSONObject(body);
                        String data = object.getString("data");
                        callback.resultLowerShelfReason(data);
                    } catch (JSONException e) {
                        callback.requireFailed(new SpException(SpError.JSON_PARSE_ERROR.Code(), e.toString()));
                    }
                } else {
                    callback.requireFailed(new SpException(code, body));
                }
            }
        });
    }
}
