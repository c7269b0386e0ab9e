/*
 * Actions the add-friend view can ask for: checking a relationship, adding a user, and clearing a
 * blacklist entry before adding.
 */
package com.lorsalia.sp.pages.addFriend.p;

public interface AddFriendPreInterface {

    void judgeShipWithOther(String parallelId, String nickname);

    void requireAddFriend(String parallelId, String nickname, int source);

    void removeBlackAndAddFriend(String parallelId, String nickname, int source);

    void removeBlackAndAddFriend();//点击了添加，且要同时从黑名单移除

}
