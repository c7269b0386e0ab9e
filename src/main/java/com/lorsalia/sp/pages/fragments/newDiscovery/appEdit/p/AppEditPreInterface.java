/*
 * Lists the actions the app-edit screen asks of its presenter: load, toggle one module, save.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.p;

import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v.AppMenuEntity;

public interface AppEditPreInterface {

    void requireAllApp();

    void updateAppData(AppMenuEntity.ModuleListBean bean);

    void requireSaveUpdate();

}
