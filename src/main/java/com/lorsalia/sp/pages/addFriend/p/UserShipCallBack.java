/*
 * Receives the relationship status for the queried user id.
 */
package com.lorsalia.sp.pages.addFriend.p;

import com.lorsalia.sp.listener.CommonCallBack;

public interface UserShipCallBack extends CommonCallBack{

    void userShip(String parallelId, int complex);

}
