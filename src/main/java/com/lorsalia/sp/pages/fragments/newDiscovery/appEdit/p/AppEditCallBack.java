/*
 * Receives model results: the loaded menu groups and a finished save, on top of the common
 * success, failure and progress calls.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v.AppMenuEntity;

import java.util.List;

public interface AppEditCallBack extends CommonCallBack {

    void resultAllAppList(List<AppMenuEntity> list);

    void resultSaved();
}
