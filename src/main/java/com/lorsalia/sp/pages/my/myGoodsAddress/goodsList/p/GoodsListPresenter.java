/*
 * Connects MyGoodsListActivity to GoodsListModel. It shows the cached default address at once,
 * then asks the model for the full list and receives the answer as the model's CommonCallBack. The
 * same mList object is handed to the view every time and is only refilled in place.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.goodsList.p;

import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.v.GoodsAddressEntity;
import com.lorsalia.sp.pages.my.myGoodsAddress.goodsList.m.GoodsListModel;
import com.lorsalia.sp.pages.my.myGoodsAddress.goodsList.v.GoodsListViewInterface;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsListPresenter implements GoodsListPreInterface ,CommonCallBack<List<GoodsAddressEntity>>{

    private GoodsListViewInterface mView;
    private GoodsListModel mModel;
    private List<GoodsAddressEntity> mList;

    public GoodsListPresenter(GoodsListViewInterface view) {
        this.mView = view;
        mModel = new GoodsListModel();
        mList = new ArrayList<>();
    }

    @Override
    public void requireGoodsList() {
        //  加载本地默认地址
        String cache = SharedUtils.getString("MY_DEFAULT_GOODS");
        // The cached entry is shown only while mList is empty, so a reload after the list is
        // already filled does not put a duplicate of the default in front.
        if (!StringUtil.isEmpty(cache)) {
           GoodsAddressEntity entity = JsonParse.stringToObject(cache, GoodsAddressEntity.class);
           if (entity != null && mList.isEmpty()) {
               mList.add(entity);
               if (mView != null) mView.goodsList(mList);
           }
        }
        //  请求网络地址
        if (mModel != null) mModel.goodsListModel(this);
    }

    @Override
    public void processing(int progress) {

    }

    @Override
    public void requireSuccess(List<GoodsAddressEntity> entities) {
        // Refilling the list rather than replacing it keeps the view's reference to mList pointing
        // at current data.
        mList.clear();
        mList.addAll(entities);
        if (mView != null) mView.goodsList(mList);
    }

    @Override
    public void requireFailed(SpException e) {
        if (mView != null) mView.failed(e);
    }
}
