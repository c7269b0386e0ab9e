/*
 * Holds one account's profile, privacy switches and notification settings as plain mutable fields,
 * each with a getter and setter, plus a toString that prints every field. The setters store values
 * without checks. Two getters differ from a plain read: getHeadImg replaces an empty avatar with
 * "", and getMemberType turns 0 into 1 and writes it back. Until set, booleans are false, ints are
 * 0 and strings are null.
 */
package com.lorsalia.sp.constants;

import android.support.annotation.NonNull;

import com.lorsalia.sp.utils.StringUtil;

/**
 * No constructor is declared, so instances start with Java defaults and are filled through the
 * setters.
 */
public class UserData {

    private String parallelId;
    /**
     * The creation time is kept as a String and is never parsed here.
     */
    private String createdTime;
    private String nickname;
    /**
     * sex is a raw int code with no mapping in this class.
     */
    private int sex;
    private String area;
    private String headImg;
    private String qrCode;
    /**
     * These four independent flags say through which route others may find or add this account.
     * Each defaults to false.
     */
    private boolean mobileFindOrAdd;
    private boolean groupAdd;
    private boolean parallelIdFindOrAdd;
    private boolean qrCodeAdd;
    /**
     * videoAutoplay is an int rather than a boolean, so it can hold more than two settings.
     */
    private int videoAutoplay;
    private boolean voice;
    private boolean shock;
    private boolean displayDetails;
    private boolean newMessage;
    private String qrUrl;
    private String membershipIcon; //会员图标
    private int grade; // 会员等级
    private int memberType; //会员类型    0:游客    1:普通用户   2:会员
    private String mobile;
    private boolean wechatState;
    private boolean qqState;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getParallelId() {
        return parallelId;
    }

    public void setParallelId(String parallelId) {
        this.parallelId = parallelId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getHeadImg() {
        // Returns "" instead of the stored value whenever StringUtil.isEmpty reports it empty.
        // toString still prints the raw field.
        return StringUtil.isEmpty(headImg) ? "" : headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public boolean isMobileFindOrAdd() {
        return mobileFindOrAdd;
    }

    public void setMobileFindOrAdd(boolean mobileFindOrAdd) {
        this.mobileFindOrAdd = mobileFindOrAdd;
    }

    public boolean isGroupAdd() {
        return groupAdd;
    }

    public void setGroupAdd(boolean groupAdd) {
        this.groupAdd = groupAdd;
    }

    public boolean isParallelIdFindOrAdd() {
        return parallelIdFindOrAdd;
    }

    public void setParallelIdFindOrAdd(boolean parallelIdFindOrAdd) {
        this.parallelIdFindOrAdd = parallelIdFindOrAdd;
    }

    public boolean isQrCodeAdd() {
        return qrCodeAdd;
    }

    public void setQrCodeAdd(boolean qrCodeAdd) {
        this.qrCodeAdd = qrCodeAdd;
    }

    public int getVideoAutoplay() {
        return videoAutoplay;
    }

    public void setVideoAutoplay(int videoAutoplay) {
        this.videoAutoplay = videoAutoplay;
    }

    public boolean isVoice() {
        return voice;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    public boolean isShock() {
        return shock;
    }

    public void setShock(boolean shock) {
        this.shock = shock;
    }

    public boolean isDisplayDetails() {
        return displayDetails;
    }

    public void setDisplayDetails(boolean displayDetails) {
        this.displayDetails = displayDetails;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    public String getQrUrl() {
        return qrUrl;
    }

    public void setQrUrl(String qrUrl) {
        this.qrUrl = qrUrl;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getMembershipIcon() {
        return membershipIcon;
    }

    public void setMembershipIcon(String membershipIcon) {
        this.membershipIcon = membershipIcon;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getMemberType() {
        // A stored 0 is rewritten to 1 and kept, so this getter never reports 0 (guest). For
        // example, after setMemberType(0), calling getMemberType() returns 1 and the field now
        // holds 1. A value of 2 is returned unchanged.
        if (memberType == 0) {
            memberType = 1;
        }
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public boolean isWechatState() {
        return wechatState;
    }

    public void setWechatState(boolean wechatState) {
        this.wechatState = wechatState;
    }

    public boolean isQqState() {
        return qqState;
    }

    public void setQqState(boolean qqState) {
        this.qqState = qqState;
    }

    @NonNull
    @Override
    public String toString() {
        // Reads the raw fields, not the getters. headImg can therefore print as null, and
        // memberType shows 0 until getMemberType has run once.
        return "UserData{" +
                "parallelId='" + parallelId + '\'' +
                ", createdTime='" + createdTime + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex=" + sex +
                ", area='" + area + '\'' +
                ", headImg='" + headImg + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", qrUrl='" + qrUrl + '\'' +
                ", mobileFindOrAdd=" + mobileFindOrAdd +
                ", groupAdd=" + groupAdd +
                ", parallelIdFindOrAdd=" + parallelIdFindOrAdd +
                ", qrCodeAdd=" + qrCodeAdd +
                ", videoAutoplay=" + videoAutoplay +
                ", voice=" + voice +
                ", shock=" + shock +
                ", displayDetails=" + displayDetails +
                ", newMessage=" + newMessage +
                ", membershipIcon='" + membershipIcon + '\'' +
                ", grade=" + grade +
                ", memberType=" + memberType +
                ", mobile='" + mobile + '\'' +
                ", wechatState=" + wechatState +
                ", qqState=" + qqState +
                '}';
    }
}
