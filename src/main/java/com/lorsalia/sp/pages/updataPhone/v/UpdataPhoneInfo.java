/*
 * Collects a phone-change appeal: old and new numbers, a code, the usual login address and device,
 * two friend names and two ID photo fields.
 */
package com.lorsalia.sp.pages.updataPhone.v;

/**
 * 更换手机号申诉信息, 由 Gson 转成请求体.
 * 身份证照片先是本地路径, 上传后换成上传结果
 */
public class UpdataPhoneInfo {

    private String oldMobile;//原手机号
    private String newMobile;//新手机号
    private String code;//新手机号验证码
    private String address;//常用登录地
    private String equipment;//常用登录设备
    private String friendOne;//好友昵称一
    private String friendTwo;//好友昵称二
    private String fullFacePhoto;//身份证正面
    private String reversePhoto;//身份证反面

    /**
     * The text fields have setters only; they are written and never read back through this class.
     */
    public void setOldMobile(String oldMobile) {
        this.oldMobile = oldMobile;
    }

    public void setNewMobile(String newMobile) {
        this.newMobile = newMobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public void setFriendOne(String friendOne) {
        this.friendOne = friendOne;
    }

    public void setFriendTwo(String friendTwo) {
        this.friendTwo = friendTwo;
    }

    /**
     * Only the photo fields have getters, so the stored local path can be read for upload and then
     * replaced through the setter with the upload result.
     */
    public String getFullFacePhoto() {
        return fullFacePhoto;
    }

    public void setFullFacePhoto(String fullFacePhoto) {
        this.fullFacePhoto = fullFacePhoto;
    }

    public String getReversePhoto() {
        return reversePhoto;
    }

    public void setReversePhoto(String reversePhoto) {
        this.reversePhoto = reversePhoto;
    }
}
