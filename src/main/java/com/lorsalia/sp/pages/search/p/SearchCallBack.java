/*
 * Adds to the common callback the delivery of the single user a search found.
 */
package com.lorsalia.sp.pages.search.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.friendCard.v.UserEntity;

public interface SearchCallBack extends CommonCallBack {
    void resultSearchedUser(UserEntity user);
}
