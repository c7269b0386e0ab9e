/*
 * Keeps the editable menu state and moves modules between the user's own group and the category
 * groups. handleMenus holds every group as loaded, with group 0 as the user's modules.
 * handleToShowMenus rebuilds myMenu and moreMenus in place, and these same list objects are the
 * ones handed to the view. Toggling removes a module from the group holding it and adds it to
 * group 0, or back to the group whose id equals its classifyId. A save sends group 0 to the model,
 * and a confirmed save recaches all groups.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.p;

import android.app.Activity;

import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.m.AppEditModel;
import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v.AppEditViewInterface;
import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v.AppMenuEntity;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.utils.JsonParse;

import java.util.ArrayList;
import java.util.List;

public class AppEditPresenter implements AppEditPreInterface, AppEditCallBack {

    private AppEditModel mModel;
    private AppEditViewInterface mView;

    /**
     * Becomes true on the first toggle that passes the classifyId check and is never reset, so the
     * screen saves only after a change was made.
     */
    public boolean isAllowSave() {
        return mAllowSave;
    }

    private boolean mAllowSave;

    // 我的服务数据
    private List<AppMenuEntity.ModuleListBean> myMenu;
    // 根据组归类的数据
    private List<AppMenuEntity> moreMenus;
    // 完整的数据（用于修改）
    private List<AppMenuEntity> handleMenus;

    public AppEditPresenter(AppEditViewInterface view){
        mView = view;
        mModel = new AppEditModel();
        myMenu = new ArrayList<>();
        moreMenus = new ArrayList<>();
        handleMenus = new ArrayList<>();
    }

    @Override
    public void requireAllApp() {
        if(mModel != null){
            mModel.modelAllApp(this);
        }
    }

    @Override
    public void updateAppData(AppMenuEntity.ModuleListBean bean) {
        // A selected module being removed needs a classifyId to find its home group; 0 means none,
        // so the toggle is refused before anything changes.
        if(bean.isSelected() && bean.getClassifyId() == 0 && mView != null){
            mView.failed(new SpException(0, "服务器没有返回classifyId"));
            return;
        }
        mAllowSave = true;
        bean.setSelected(!bean.isSelected());
        for (int i = 0; i < handleMenus.size(); i++) {
            AppMenuEntity menu = handleMenus.get(i);
            List<AppMenuEntity.ModuleListBean> list = menu.getModuleList();
            if(list == null){
                continue;
            }
            int groupP;
            int itemP;
            // The holding group loses the module: for a module being selected this is its category
            // group, for one being deselected it is group 0.
            if(list.contains(bean)){
                list.remove(bean);
                // An emptied group drops out of moreMenus, so the grouped list is rebuilt and
                // pushed at once.
                if(list.size() == 0){
                    handleToShowMenus();
                    if(mView != null){
                        mView.moreAppList(moreMenus);
                    }
                }
                groupP = moreMenus.indexOf(menu);
                itemP = list.indexOf(bean);
            }else if(bean.isSelected()){
                // Only group 0 takes newly selected modules, appended at its end.
                if(i == 0){
                    list.add(bean);
                    groupP = 0;
                    itemP = list.size() - 1;
                }else{
                    groupP = -1;
                    itemP = -1;
                }
            }else if(menu.getId() == bean.getClassifyId()){
                list.add(bean);
                if(list.size() == 1){
                    handleToShowMenus();
                    if(mView != null){
                        mView.moreAppList(moreMenus);
                    }
                }
                groupP = moreMenus.indexOf(menu);
                itemP = list.size() - 1;
            }else{
                groupP = -1;
                itemP = -1;
            }
            // The view is notified only when both positions were found.
            if(mView != null && groupP != -1 && itemP != -1){
                handleToShowMenus();
                mView.updatedItem(groupP, itemP);
            }
        }
    }

    private void handleToShowMenus(){
        moreMenus.clear();
        myMenu.clear();
        for (int i = 0; i < handleMenus.size(); i++) {
            AppMenuEntity menu = handleMenus.get(i);
            if(i == 0){
                myMenu.addAll(menu.getModuleList());
            }else{
                if(menu.getModuleList() == null){
                    // A later group with a null module list ends the rebuild, leaving every group
                    // after it out of moreMenus.
                    return;
                }
                if(menu.getModuleList().size() > 0){
                    moreMenus.add(menu);
                }
            }
        }
    }

    @Override
    public void requireSaveUpdate() {
        if(mModel != null){
            // The id -1 entry is removed from group 0 itself, so it is missing from both the
            // upload and the groups cached after the save; loading adds it back.
            List<AppMenuEntity.ModuleListBean> list = handleMenus.get(0).getModuleList();
            if(list.size() > 0){
                AppMenuEntity.ModuleListBean bean = list.get(0);
                if(bean.getId() == -1){
                    list.remove(bean);
                }
            }
            mModel.modelSave(list, this);
        }
    }

    @Override
    public void resultAllAppList(List<AppMenuEntity> list) {
        // The elements are copied into the existing list, so the reference stays the same across
        // loads.
        handleMenus.clear();
        handleMenus.addAll(list);

        handleToShowMenus();
        if(mView != null){
            mView.myAppList(myMenu);
            mView.moreAppList(moreMenus);
        }
    }

    @Override
    public void resultSaved() {
        // The discovery fragment on the main screen is told to reload its local data only when a
        // MainActivity is found in the cache.
        Activity act = Cache.getAct(MainActivity.class);
        if(act instanceof MainActivity){
            ((MainActivity) act).newDiscoveryFragment.mPresenter.requireLocalTypeData();
        }
        SpDaoUtils.getInstance().insertCacheToDB("KEY_SQL_ALL_APP_DATA", JsonParse.objectToString(handleMenus), Cache.currentUser);
        if(mView != null){
            mView.saved();
        }
    }

    @Override
    public void requireSuccess(Object o) {

    }

    @Override
    public void requireFailed(SpException e) {
        if(mView != null){
            mView.failed(e);
        }
    }

    @Override
    public void processing(int i) {

    }
}
