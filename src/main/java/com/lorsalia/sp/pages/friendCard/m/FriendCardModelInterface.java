/*
 * Contract for the card page's network requests; each method returns nothing and reports its
 * outcome to the given FriendCardCallBack.
 */
package com.lorsalia.sp.pages.friendCard.m;

import com.lorsalia.sp.pages.friendCard.p.FriendCardCallBack;

/**
 *  friendCard 接口 FriendCardModelInterface
 */
public interface FriendCardModelInterface {
    void requireUserDetail(String id,FriendCardCallBack callBack);
    void requireRpublishInfo(int parallelId, int type, int pageNum,FriendCardCallBack callBack);
    void requirVisitingCard(FriendCardCallBack callBack);
}
