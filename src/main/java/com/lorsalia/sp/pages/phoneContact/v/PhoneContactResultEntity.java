/*
 * Data bean for one contact-matching result: the avatar, an integer friend relation, a nickname
 * and a parallelId. It has a toString that prints all four fields.
 */
package com.lorsalia.sp.pages.phoneContact.v;

import com.lorsalia.sp.base.BaseEntity;
import com.lorsalia.sp.utils.StringUtil;

public class PhoneContactResultEntity extends BaseEntity<PhoneContactResultEntity> {
    private String headImg;
    /**
     * Defaults to 0 until setFriendRelation is called; what each value means is not defined in
     * this class.
     */
    private int friendRelation;
    private String nickname;
    private String parallelId;

    public String getHeadImg() {
        // An empty avatar comes back as "", so callers can pass it on without checking it first.
        if (StringUtil.isEmpty(headImg)) {
            return "";
        }
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getFriendRelation() {
        return friendRelation;
    }

    public void setFriendRelation(int friendRelation) {
        this.friendRelation = friendRelation;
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

    @Override
    public String toString() {
        // Prints the raw headImg field rather than getHeadImg, so an unset avatar appears as null
        // here, not as "".
        return "PhoneContactResultEntity{" +
                "friendRelation=" + friendRelation +
                ", headImg='" + headImg + '\'' +
                ", nickname='" + nickname + '\'' +
                ", parallelId='" + parallelId + '\'' +
                '}';
    }
}
