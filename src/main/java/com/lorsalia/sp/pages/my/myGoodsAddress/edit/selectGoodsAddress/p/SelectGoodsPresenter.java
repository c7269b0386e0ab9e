/*
 * Supplies the area picker with the child areas of a parent id, using rows from the local database
 * first and the network model otherwise. Network results are saved to the database and read back
 * before they are shown. The same mList instance is cleared and refilled on every update and
 * passed to the view, which keeps a reference to it.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.p;

import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.m.SelectGoodsModel;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.v.DistrictsEntity;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.v.SelectGoodsViewInterface;

import java.util.ArrayList;
import java.util.List;

public class SelectGoodsPresenter implements SelectGoodsPreInterface, CommonCallBack<List<DistrictsEntity>> {

    private SelectGoodsViewInterface mView;
    private SelectGoodsModel mModel;
    private List<DistrictsEntity> mList;

    public SelectGoodsPresenter(SelectGoodsViewInterface mView) {
        this.mView = mView;
        mModel = new SelectGoodsModel();
        mList = new ArrayList<>();
    }

    @Override
    public void requireData(String id) {
        //首先在本地寻找
        List<DistrictsEntity> list = SpDaoUtils.getInstance().queryAreaList(id);
        // The server is asked only when the local query returns nothing, and its answer then
        // arrives through requireSuccess, not this method.
        if (list.size() == 0) {
            list = SpDaoUtils.getInstance().queryAreaList(id);//获取数据库数据
            if (list.size() == 0) {
                //本地也没有数据的情况下，请求服务器
                if (mModel != null) {
                    mModel.societyModel(id, this);
                }
                return;
            }
        }
        // Refilling the list instead of replacing it keeps in step the list the view already
        // holds.
        mList.clear();
        mList.addAll(list);
        if (mView != null) {
            mView.areaList(mList);
        }
    }

    @Override
    public void requireSuccess(List<DistrictsEntity> data) {
        if (data.size() == 0) return;
        SpDaoUtils.getInstance().addCities(data);
        // Every entity in one response carries the requested id as parentArea, so the last one
        // gives the id to read back.
        DistrictsEntity entity = data.get(data.size() - 1);
        List<DistrictsEntity> result =
                SpDaoUtils.getInstance().queryAreaList(entity.getParentArea());
        // If the read-back is empty, the view is shown mList with its previous contents.
        if (result.size() > 0) {
            mList.clear();
            mList.addAll(result);
        }
        if (mView != null) {
            mView.areaList(mList);
        }
    }

    @Override
    public void requireFailed(SpException e) {
        if (mView != null) {
            // The exception is dropped, and the view always gets null.
            mView.failed(null);
        }
    }

    @Override
    public void processing(int progress) {

    }
}
