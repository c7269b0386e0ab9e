/*
 * Plain data bean for one phone-book contact. It holds the name and number stored on the device,
 * the matched account's nickname, parallelId and avatar, initial and full pinyin spellings, and
 * flags for registration, friendship and manual entry.
 */
package com.lorsalia.sp.pages.phoneContact.v;

import com.lorsalia.sp.base.BaseEntity;
import com.lorsalia.sp.utils.StringUtil;

public class PhoneContactEntity extends BaseEntity<PhoneContactEntity> {

    /**
     * Name stored for the contact on the device. It is read through getLocalname, which never
     * hands back the raw empty value.
     */
    private String localname;
    private String phone;
    private String nickname;
    /**
     * parallelId as supplied for the matched account; nothing here reads or interprets it.
     */
    private String parallelId;
    private String headImg;
    private String firstSpell;              //首拼
    private String allSpell;                //全名拼音
    /**
     * All three boolean flags start false until their setters are called.
     */
    private boolean registered;             //是否是注册用户
    private boolean friendShip;             //是否添加了好友
    private boolean handIn;                     //手动输入

    public String getLocalname() {
        // Gives "" whenever StringUtil.isEmpty reports the name as empty. Unlike the other string
        // getters here, which return their field exactly as it was set.
        return StringUtil.isEmpty(localname) ? "" :localname;
    }

    public void setLocalname(String localname) {
        this.localname = localname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getParallelId() {
        return parallelId;
    }

    public void setParallelId(String parallelId) {
        this.parallelId = parallelId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getAllSpell() {
        return allSpell;
    }

    public void setAllSpell(String allSpell) {
        this.allSpell = allSpell;
    }

    public String getFirstSpell() {
        return firstSpell;
    }

    public void setFirstSpell(String firstSpell) {
        this.firstSpell = firstSpell;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isFriendShip() {
        return friendShip;
    }

    public void setFriendShip(boolean friendShip) {
        this.friendShip = friendShip;
    }

    public boolean isHandIn() {
        return handIn;
    }

    public void setHandIn(boolean handIn) {
        this.handIn = handIn;
    }
}
