/*
 * Results of FriendCardModel's requests on top of CommonCallBack: profile, published items and
 * card modules, with published-item results and failures carrying their type; other failures use
 * CommonCallBack's requireFailed.
 */
package com.lorsalia.sp.pages.friendCard.p;

import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.friendCard.v.PublishInfoEntity;
import com.lorsalia.sp.pages.friendCard.v.VisitingCardEntity;

import java.util.List;

/**
 *  名片 CallBack FriendCardCallBack
 */
public interface FriendCardCallBack extends CommonCallBack{
    void detail(ContactListEntity entity);
    void publishInfo(List<PublishInfoEntity> list, int type);
    void publishFailed(SpException e, int type);
    void visitingCard(List<VisitingCardEntity> entity);
}
