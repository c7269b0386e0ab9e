/*
 * Loads the menu groups for the app-edit screen and saves the modules the user chose. modelAllApp
 * first replays the group list cached in the local database, then requests the server list. Both
 * results go through handleAppMenuData, so resultAllAppList can be delivered twice, with the
 * cached data first. handleAppMenuData marks every module of the first group as selected, caches
 * that group as the home menu, puts a local entry with id -1 at its head and caches all groups.
 * modelSave posts the chosen ids and types, and on HTTP 200 it recaches the home menu before
 * reporting success.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.m;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.p.AppEditCallBack;
import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v.AppMenuEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEditModel implements AppEditModelInterface {

    @Override
    public void modelAllApp(final AppEditCallBack callBack) {
        String url = Url.HANDLE_ALL_APP + "/list";
        try{
            // An empty cached value makes handleAppMenuData throw, and the catch then delivers an
            // empty list, so the view is filled before the network answer arrives.
            String json = SpDaoUtils.getInstance().queryCacheToDB("KEY_SQL_ALL_APP_DATA", true);
            UI.logE("本地的菜单json=" + json);
            handleAppMenuData(json, callBack);
        }catch(JSONException e){
            callBack.resultAllAppList(new ArrayList<AppMenuEntity>());
        }
        // The server result reaches the same callback and, when parsed, overwrites both caches
        // written from the cached pass.
        NetConnection.getReqSelfAdaption(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }
            @Override
            public void onResponse(int code, String data) {
                UI.logE("自定义菜单json=" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    // Only a 200 response has its "data" string read; any other code, or a body
                    // without that key, yields an empty list.
                    if(code == 200){
                        String result = object.getString("data");
                        handleAppMenuData(result, callBack);
                    }else{
                        callBack.resultAllAppList(new ArrayList<AppMenuEntity>());
                    }
                } catch (JSONException e) {
                    callBack.resultAllAppList(new ArrayList<AppMenuEntity>());
                }
            }
        });
    }

    private void handleAppMenuData(String json, AppEditCallBack callBack) throws JSONException{
        if(StringUtil.isEmpty(json)){
            throw new JSONException("");
        }
        List<AppMenuEntity> entities = JsonParse.stringToList(json, AppMenuEntity.class);
        List<AppMenuEntity.ModuleListBean> list = null;
        if(entities.size() > 0){
            list = entities.get(0).getModuleList();
            // When the first group has no module list, the method returns without calling back or
            // writing either cache.
            if(list == null){
                return;
            }
            for (AppMenuEntity.ModuleListBean bean : list) {
                bean.setSelected(true);
            }
            AppMenuEntity.ModuleListBean bean = null;
            if(list.size() > 0){
                bean = list.get(0);
            }
            // The home cache is written before the id -1 entry is added, so that entry is not part
            // of the stored home list.
            SpDaoUtils.getInstance().insertCacheToDB("KEY_SQL_HOME_APP_DATA", JsonParse.objectToString(list), Cache.currentUser);
            // The entry is added only when the head is not already id -1, so data that already
            // carries it does not get a second one.
            if(bean == null || bean.getId() != -1) {
                bean = new AppMenuEntity.ModuleListBean();
                bean.setId(-1);
                bean.setSubject(UI.getString(R.string.robot));
                bean.setIconRes(R.mipmap.home_sorticon_skilltraining);
                list.add(0, bean);
            }
        }
        callBack.resultAllAppList(entities);
        SpDaoUtils.getInstance().insertCacheToDB("KEY_SQL_ALL_APP_DATA", JsonParse.objectToString(entities), Cache.currentUser);
    }

    @Override
    public void modelSave(final List<AppMenuEntity.ModuleListBean> apps, final AppEditCallBack callBack) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (AppMenuEntity.ModuleListBean app : apps) {
            if(app.getId() == -1){
                continue;
            }
            // For id 5 of type 1 and id 7 of type 2 the loop yields
            // {"moduleId":5,"type":1},{"moduleId":7,"type":2}, with a trailing comma.
            builder.append("{\"moduleId\":").append(app.getId()).append(",\"type\":").append(app.getType()).append("},");
        }
        // A length above 1 means at least one object was appended, so the last character is its
        // trailing comma; with none the body stays "[]".
        if(builder.length() > 1){
            builder.delete(builder.length() - 1, builder.length());
        }
        builder.append("]");
        UI.logE("上传的数据=" + builder.toString());
        NetConnection.postReqToString(Url.HANDLE_ALL_APP, builder.toString(), new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String data) {
                if(code == 200) {
                    // The home cache is written only after the server accepts, from the list as
                    // passed in; the presenter strips the id -1 entry before calling.
                    SpDaoUtils.getInstance().insertCacheToDB("KEY_SQL_HOME_APP_DATA", JsonParse.objectToString(apps), Cache.currentUser);
                    callBack.resultSaved();
                }else{
                    callBack.requireFailed(new SpException(code, data));
                }
            }
        });
    }
}
