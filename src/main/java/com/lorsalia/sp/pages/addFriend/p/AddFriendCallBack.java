/*
 * Receives the relationship status and the add success from the add-friend model calls.
 */
package com.lorsalia.sp.pages.addFriend.p;

import com.lorsalia.sp.listener.CommonCallBack;

public interface AddFriendCallBack extends CommonCallBack{

    void resultUserShip(int complex);

    void resultAddFriend();

}
