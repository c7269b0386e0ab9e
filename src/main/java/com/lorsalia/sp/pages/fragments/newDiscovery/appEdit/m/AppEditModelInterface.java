/*
 * Declares the two model calls the app-edit presenter uses: loading all menu groups and saving the
 * chosen modules, each reporting through an AppEditCallBack.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.m;

import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.p.AppEditCallBack;
import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v.AppMenuEntity;

import java.util.List;

public interface AppEditModelInterface {

    /**
     * 查询全部
     */
    void modelAllApp(AppEditCallBack callBack);

    void modelSave(List<AppMenuEntity.ModuleListBean> apps, AppEditCallBack callBack);
}
