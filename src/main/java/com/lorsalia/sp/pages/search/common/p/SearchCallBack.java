/*
 * Callback that receives a looked-up user, with its other notifications inherited from
 * CommonCallBack.
 */
package com.lorsalia.sp.pages.search.common.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.friendCard.v.UserEntity;

public interface SearchCallBack extends CommonCallBack {
    void resultSearchedUser(UserEntity userEntity);
}
