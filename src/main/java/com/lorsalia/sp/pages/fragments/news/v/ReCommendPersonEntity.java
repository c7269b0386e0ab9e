package com.lorsalia.sp.pages.fragments.news.v;

/**
 * 推荐的用户(可能认识的人), one element of the "data" array of the refer_friend answer.
 */
public class ReCommendPersonEntity {

    private String parallelId;//账号id
    private String nickname;//昵称
    private String headImg;//头像

    public String getParallelId() {
        return parallelId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    @Override
    public String toString() {
        return "ReCommendPersonEntity{" +
                "parallelId='" + parallelId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", headImg='" + headImg + '\'' +
                '}';
    }
}
