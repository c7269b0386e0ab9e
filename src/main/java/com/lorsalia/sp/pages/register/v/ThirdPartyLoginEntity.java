/*
 * Collects the fields of a third-party login request: profile data, openId, uid and type. It can
 * also carry a phone number to bind, a one-tap login token and device details. All of these are
 * filled through setters before Gson serializes the object.
 */
package com.lorsalia.sp.pages.register.v;

/**
 * 第三方登录 (微信/QQ 授权, 极光一键登录) 的请求体, 由 Gson 转成 JSON.
 * type: 0 微信 1 QQ
 */
public class ThirdPartyLoginEntity {

    private String gender;
    private String iconUrl;//头像
    private String name;//昵称
    /**
     * Gson names the JSON key after the field, "openId", even though the accessors are spelled
     * getOpenid and setOpenid.
     */
    private String openId;
    private String uid;//unionid
    private int type;
    private String mobile;//绑定的手机号
    /**
     * Holds the verification code despite the field name, and is sent under the key "password".
     */
    private String password;//绑定手机号时的验证码
    private String loginToken;//极光一键登录 token
    private DetailsBean details;//设备信息

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpenid() {
        return openId;
    }

    public void setOpenid(String openid) {
        this.openId = openid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * mobile, password, loginToken and details have setters only; they are written for the request
     * and never read back through this class.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setDetails(DetailsBean details) {
        this.details = details;
    }

    /**
     * 登录设备
     */
    public static class DetailsBean {
        /**
         * Both device fields are set-only and are sent nested under "details".
         */
        private String mobileName;//机型
        private String mobileNumber;//设备id

        public void setMobileName(String mobileName) {
            this.mobileName = mobileName;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }
    }
}
