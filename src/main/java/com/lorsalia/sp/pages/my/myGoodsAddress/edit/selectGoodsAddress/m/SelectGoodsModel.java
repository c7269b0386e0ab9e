/*
 * Fetches the child areas of one parent id from the area address endpoint and turns each JSON item
 * into a DistrictsEntity. The "data" array of a 200 response is parsed under the model's lock into
 * a fresh list. Each entity is tagged with the requested parent id and a pinyin spelling of its
 * name. A non-empty list goes to requireSuccess. An empty list, any other status code or any JSON
 * error goes to requireFailed with null.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.v.DistrictsEntity;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.PinYinUtils;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectGoodsModel implements SelectGoodsModelInterface {

    /**
     * Working list filled by parseArea, and touched only while holding this model's monitor.
     */
    private List<DistrictsEntity> list;

    @Override
    public void societyModel(final String parentId, final CommonCallBack<List<DistrictsEntity>> callBack) {
        String url = Url.AREA_ADDRESS + "?parentId=" + parentId;
        UI.logE("url=" + url);
        // A new list is made per response, so a list already passed to a callback is not cleared by
        // the next call.
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String result) {
                try {
                    if (code == 200) {
                        JSONArray array = new JSONObject(result).getJSONArray("data");
                        List<DistrictsEntity> areas;
                        // The lock keeps two overlapping responses from appending into one list,
                        // because parseArea writes to the field rather than to a local.
                        synchronized (SelectGoodsModel.this) {
                            list = new ArrayList<>();
                            parseArea(parentId, array);
                            areas = list;
                        }
                        UI.logE("数据=" + areas.toString());
                        // A 200 response with an empty array is reported as a failure, not as an
                        // empty success.
                        if (areas.size() > 0) {
                            callBack.requireSuccess(areas);
                        } else {
                            callBack.requireFailed(null);
                        }
                    } else {
                        callBack.requireFailed(null);
                    }
                } catch (JSONException e) {
                    callBack.requireFailed(null);
                }
            }
        });
    }

    /**
     * Appends to the list field, so the caller must assign a new list first. A missing areaName,
     * level or id key throws JSONException and fails the whole response.
     */
    private void parseArea(String parentArea, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            String areaName = object.getString("areaName");
            String level = object.getString("level");
            String id = object.getString("id");
            String spell = PinYinUtils.getPinYin(areaName);
            DistrictsEntity entity = new DistrictsEntity();
            entity.setAreaId(id);
            entity.setParentArea(parentArea);
            entity.setName(areaName);
            entity.setLevel(level);
            entity.setAllSpell(spell);
            list.add(entity);
        }
    }
}
