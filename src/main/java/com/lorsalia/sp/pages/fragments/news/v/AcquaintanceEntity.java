package com.lorsalia.sp.pages.fragments.news.v;

/**
 * 可能认识的人; status holds a Status.FriendsStatus value (BOTH once accepted).
 */
public class AcquaintanceEntity {

    private String nickname;//昵称
    private String headImg;//头像
    private int status;//好友状态

    public String getNickname() {
        return nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getStatus() {
        return status;
    }
}
