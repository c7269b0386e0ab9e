/*
 * Loads the user's goods addresses from the server and returns them to a CommonCallBack with the
 * default address at the front. One GET request goes through NetConnection.getReq. onResponse then
 * turns the outcome into one of three results by response code: a list, an empty list or a
 * failure. It also keeps the SharedUtils key MY_DEFAULT_GOODS in step with the server: the default
 * record's JSON is stored there, and the key is cleared when there is no default.
 * GoodsListPresenter reads this key to show the default before the network answers.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.goodsList.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.v.GoodsAddressEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.SharedUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListModel implements GoodsListModelInterface{

    /**
     * Requests only the first page, with a page size of 100.
     */
    @Override
    public void goodsListModel(final CommonCallBack<List<GoodsAddressEntity>> callBack) {
        //  请求列表
        NetConnection.getReq(
                Url.GOODS_ADDRESS + "/list?pageNum=" + 1 + "&pageSize=" + 100,
                new NetConnection.MainCallBack() {
                    @Override
                    public void onFailed(SpException e) {
                        callBack.requireFailed(e);
                    }

                    @Override
                    public void onResponse(int responseCode, String responseStr) {

                        try {
                            if (responseCode == 200) {
                                JSONObject json = new JSONObject(responseStr);
                                JSONArray array = json.getJSONObject("data").getJSONArray("records");
                                String eJson;   //  local cache
                                GoodsAddressEntity entities;
                                List<GoodsAddressEntity> goodsAddressEntities = new ArrayList<>();
                                boolean hasDefault = false;
                                for (int i = 0; i < array.length(); i ++) {
                                    eJson = array.getString(i);
                                    entities = JsonParse.stringToObject(eJson, GoodsAddressEntity.class);
                                    // A default record goes to index 0, so records [A, B(default),
                                    // C] come out as [B, A, C]. If more than one record is marked
                                    // default, the last one seen ends up first, and its JSON is
                                    // the one left in the cache.
                                    if (entities.getDefaultAddress() == 1) {
                                        goodsAddressEntities.add(0, entities);
                                        SharedUtils.saveString("MY_DEFAULT_GOODS", eJson);
                                        hasDefault = true;
                                    }else {
                                        goodsAddressEntities.add(entities);
                                    }
                                }
                                if (!hasDefault) {
                                    SharedUtils.saveString("MY_DEFAULT_GOODS", "");
                                }
                                callBack.requireSuccess(goodsAddressEntities);
                            } else if (responseCode == 10001) {
                                SharedUtils.saveString("MY_DEFAULT_GOODS", "");
                                callBack.requireSuccess(new ArrayList<GoodsAddressEntity>());
                            } else {
                                callBack.requireFailed(new SpException(responseCode, responseStr));
                            }
                        } catch (JSONException e) {
                            callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                        }
                    }
                });
    }
}
