/*
 * Sits between the upload view and UpHeadModel. It rejects an empty path, then starts the upload
 * with itself as the callback. On success it writes the new head image URL into the cached user
 * data and the local contact table before telling the view, and on failure it passes the error
 * straight to the view.
 */
package com.lorsalia.sp.pages.my.upHead.p;

import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.my.upHead.m.UpHeadModel;
import com.lorsalia.sp.pages.my.upHead.v.UpHeadViewInterface;
import com.lorsalia.sp.utils.StringUtil;

/**
 * Describe : 上传头像 presenter
 */
public class UpHeadPresenter implements UpHeadPreInterface, CommonCallBack<String> {

    private UpHeadViewInterface mView;

    private UpHeadModel mModel;

    public UpHeadPresenter(UpHeadViewInterface view) {
        mView = view;
        mModel = new UpHeadModel();
    }

    @Override
    public void uploadHeadImg(String filePath) {
        // An empty path is rejected with UNLAWFUL_PARAMETER before the model checks whether the
        // file exists.
        if (StringUtil.isEmpty(filePath)) {
            if (mView != null) {
                mView.failed(new SpException(SpError.UNLAWFUL_PARAMETER));
            }
            return;
        }
        if (mModel != null) {
            // Passing this as the callback routes the model's result back to requireSuccess or
            // requireFailed below.
            mModel.upLoadingImage(filePath, this);
        }
    }

    /**
     * Order is cache, then database, then view, so the view is told only after the URL has been
     * stored.
     */
    @Override
    public void requireSuccess(String imageUrl) {
        // 头像地址保存到缓存
        if (Cache.userData != null) {
            Cache.userData.setHeadImg(imageUrl);
        }
        // 查询本地数据库中是否已有当前用户
        ContactListEntity fEntity = SpDaoUtils.getInstance().queryUserInfo(Cache.currentUser);
        // An existing row for the current user is updated by parallel id. Otherwise a new row is
        // built from the cached user data and marked as a friend, not blacklisted and not muted.
        if (fEntity != null) {
            SpDaoUtils.getInstance().updateUserHeadImg(fEntity.getParallelId(), imageUrl);
        } else if (Cache.userData != null) {
            ContactListEntity entity = new ContactListEntity();
            entity.setHeadImg(imageUrl);
            entity.setNickname(Cache.userData.getNickname());
            entity.setRemarks(Cache.userData.getNickname());
            entity.setSex(Cache.userData.getSex());
            entity.setParallelId(Cache.userData.getParallelId());
            entity.setArea(Cache.userData.getArea());
            entity.setNotDisturbing(false);
            entity.setBlacklistRelation(false);
            entity.setFriendRelation(true);
            entity.setFriended(true);
            entity.setBlacked(false);
            SpDaoUtils.getInstance().insertUser(entity);
        }
        if (mView != null) {
            mView.uploaded(imageUrl);
        }
    }

    /**
     * Upload progress is not shown.
     */
    @Override
    public void processing(int progress) {

    }

    @Override
    public void requireFailed(SpException e) {
        if (mView != null) {
            mView.failed(e);
        }
    }
}
