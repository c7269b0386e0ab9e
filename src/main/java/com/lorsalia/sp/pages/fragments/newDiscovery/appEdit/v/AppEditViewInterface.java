/*
 * Callbacks a view implements to receive its chosen app entries, further app groups, a save
 * confirmation and single-item updates.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

public interface AppEditViewInterface extends BaseInterface {

    void myAppList(List<AppMenuEntity.ModuleListBean> list);
    void moreAppList(List<AppMenuEntity> list);
    void saved();
    void updatedItem(int operation, int position);
}
