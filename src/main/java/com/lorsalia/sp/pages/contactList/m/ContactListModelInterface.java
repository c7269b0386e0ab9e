package com.lorsalia.sp.pages.contactList.m;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;

import java.util.List;

/**
 * 好友列表 数据处理Model层接口
 */

public interface ContactListModelInterface {

    /**
     *  好友列表
     * @param callBack 回调
     */
    void contactListModel(CommonCallBack<List<ContactListEntity>> callBack);
}
