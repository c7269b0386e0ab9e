package com.priviren.aimcore;

import com.priviren.aimcore.listener.BaseListener;

/**
 * Callbacks for contact events: codes 2 to 6 each name a kind of change, and each callback
 * receives the whole DTContact even though its parameter is called contactId.
 */
public interface DTContactListener extends BaseListener{
    int contactAgree = 2;//联系人同意
    int contactRefused = 3;//联系人拒绝

    int contactDelete = 4;//联系人被删除

    int contactInvited = 5;//收到联系人邀请

    int contactAdded = 6;//增加了联系人

    void onContactInvited(DTContact contactId);
    void onContactDeleted(DTContact contactId);
    void onContactAdded(DTContact contactId);
    void onContactAgreed(DTContact contactId);
    void onContactRefused(DTContact contactId);
}
