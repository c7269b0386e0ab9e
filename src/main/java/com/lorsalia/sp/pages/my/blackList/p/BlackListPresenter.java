/*
 * Drives the block list screen. It shows the locally stored list at once, then asks BlackListModel
 * for the server copy. It acts as that model's callback: on success it replaces the stored block
 * records with the server's and re-reads them. mBlackList is one list instance, refilled in place
 * and handed to the view each time.
 */
package com.lorsalia.sp.pages.my.blackList.p;

import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.my.blackList.m.BlackListModel;
import com.lorsalia.sp.pages.my.blackList.v.BlackListViewInterface;

import java.util.ArrayList;
import java.util.List;

public class BlackListPresenter implements BlackListPreInterface, CommonCallBack<List<ContactListEntity>> {
    private BlackListViewInterface mView;
    private BlackListModel mModel;
    /**
     * The view and its adapter keep this exact instance, so it is only cleared and refilled, never
     * replaced.
     */
    private List<ContactListEntity> mBlackList;

    public BlackListPresenter(BlackListViewInterface view) {
        mView = view;
        mModel = new BlackListModel();
        mBlackList = new ArrayList<>();
    }

    @Override
    public void requireBlackList() {
        mBlackList.clear();
        mBlackList.addAll(SpDaoUtils.getInstance().queryBlackList());
        if (null != mModel) mModel.requireBlackList(this);
        // The local copy is shown at once, even when empty, so the view always sees the refilled
        // list before the server answers.
        if (null != mView) mView.blackList(mBlackList);
    }

    @Override
    public void requireSuccess(List<ContactListEntity> list) {
        // Stored blocks are wiped before re-adding, so users unblocked on the server vanish
        // locally; an empty server list leaves none.
        SpDaoUtils.getInstance().cleanBlackUser();
        String spId;
        for (ContactListEntity entity : list) {
            spId = entity.getParallelId();
            SpDaoUtils.getInstance().addBlack(spId);
            // Head image and nickname are refreshed too, so the stored rows show the server's
            // current profile.
            SpDaoUtils.getInstance().updateUserHeadImg(spId, entity.getHeadImg());
            SpDaoUtils.getInstance().updateUserNickname(spId, entity.getNickname());
        }
        mBlackList.clear();
        // The list is re-read from the store rather than taken from the server list, so the view
        // shows what was saved.
        mBlackList.addAll(SpDaoUtils.getInstance().queryBlackList());
        if (null != mView) mView.blackList(mBlackList);
    }

    @Override
    public void requireFailed(SpException e) {
        // On failure the locally loaded list stays on screen; only the error is reported.
        if (null != mView) mView.failed(e);
    }

    @Override
    public void processing(int progress) {
        //nothing
    }
}
