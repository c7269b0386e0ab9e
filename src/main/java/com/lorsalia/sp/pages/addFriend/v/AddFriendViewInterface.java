/*
 * View callbacks for adding a friend: the user relationship lookup result and the add-request
 * status.
 */
package com.lorsalia.sp.pages.addFriend.v;

import com.lorsalia.sp.base.BaseInterface;

/**
 * 好友添加 View接口
 */

public interface AddFriendViewInterface extends BaseInterface {

    public void resultUserShip(int num, String message, String json);

    public void addFriendStatus(int statusCode, String message, String error);
}
