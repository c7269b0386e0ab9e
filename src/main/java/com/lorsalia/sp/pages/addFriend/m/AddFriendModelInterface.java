/*
 * Contract for the relationship query and the add-friend network calls; results come back through
 * the given callback.
 */
package com.lorsalia.sp.pages.addFriend.m;

import com.lorsalia.sp.pages.addFriend.p.AddFriendCallBack;
import com.lorsalia.sp.pages.addFriend.p.UserShipCallBack;

public interface AddFriendModelInterface {

    void userShip(String parallelId, UserShipCallBack callBack);

    void addFriendOfUserShip(String parallelId, AddFriendCallBack callBack);

    void addFriend(String parallelId, int source, AddFriendCallBack callBack);

}
