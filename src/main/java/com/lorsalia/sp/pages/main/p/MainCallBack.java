/*
 * Callback for the main screen: it inherits the common callback that carries a list of
 * ContactListEntity and adds versionInfoCallBack, which delivers a VersionEntity.
 */
package com.lorsalia.sp.pages.main.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.main.v.VersionEntity;

import java.util.List;

/**
 *@description 消息列表回调
 *
 *===================================================
 */

public interface MainCallBack extends CommonCallBack<List<ContactListEntity>> {

    void versionInfoCallBack(VersionEntity entity);

}
