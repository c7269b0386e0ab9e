package com.lorsalia.sp.pages.friendCard.p;

/**
 *  friendCard 接口 FriendCardPreInterface
 */
public interface FriendCardPreInterface {
    /**
     *
     * @param id 必传用户id
     */
    void requireLocalDetail(String id);
    /**
     * @param id 必传用户id
     */
    void requireUserDetail(String id);
    /**
     *
     * @param type 信息类型
     */
    void requirePublishInfo(String parallelId, int type);

    /**
     * Loads the list of card modules; the result arrives through visitingCard.
     */
    void requireVisitingCard();
}
