/*
 * Gson data holder for a WeChat pay order sent by the web page. Gson fills the fields by
 * reflection from JSON keys with the same names, and only getters are exposed.
 */
package com.lorsalia.sp.wxapi;

import com.google.gson.annotations.SerializedName;

/**
 * 网页传来的微信支付订单 (orderInfo), 转成 PayReq 发给微信
 */
public class WechatPayEntity {

    /**
     * A key missing from the JSON leaves its field null, or 0 for timeStamp.
     */
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private long timeStamp;
    @SerializedName("package")
    private String packageX;//package 是关键字
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }
}
