/*
 * Carries out contact deletion and blacklist changes for one id and relays the outcomes to a view.
 * Each request checks the stored id first and, when it is empty, fails with UNLAWFUL_PARAMETER
 * through requireFailed. Otherwise it hands the id to ChatSettingModel with the presenter itself
 * as callback, and blacklist requests also call DTClient's contact manager, whose outcome is only
 * logged. When a ChatSettingCallBack result method runs, the presenter updates the local database
 * through SpDaoUtils and then tells the view. The id lives in a field shared by requests and
 * results, so addBlack and removeBlack overwrite it before issuing.
 */
package com.lorsalia.sp.pages.chatSetting.p;

import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DefinedException;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.chatSetting.m.ChatSettingModel;
import com.lorsalia.sp.pages.chatSetting.v.ChatSettingViewInterface;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

public class ChatSettingPresenter implements ChatSettingPreInterface, ChatSettingCallBack {

    private ChatSettingViewInterface mView;
    private ChatSettingModel mModel;
    /**
     * Target id, read again when a result method runs, so it must still name the contact the
     * pending request was about.
     */
    private String parallelId;

    public ChatSettingPresenter(ChatSettingViewInterface mView, String parallelId) {
        this.mView = mView;
        this.mModel = new ChatSettingModel();
        this.parallelId = parallelId;
    }

    /**
     * Starts with no target id, so the plain require methods fail until addBlack or removeBlack
     * stores one.
     */
    public ChatSettingPresenter(ChatSettingViewInterface mView) {
        this.mView = mView;
        this.mModel = new ChatSettingModel();
        this.parallelId = "";
    }

    /**
     * Path for the empty-id check; the error reaches the view's failed method only when a view is
     * set.
     */
    @Override
    public void requireFailed(SpException e) {
        if (mView != null) {
            mView.failed(e);
        }
    }

    @Override
    public void processing(int progress) {

    }

    @Override
    public void requireSuccess(Object obj) {

    }

    @Override
    public void requireDeleteUser() {
        if (StringUtil.isEmpty(parallelId)) {
            requireFailed(new SpException(SpError.UNLAWFUL_PARAMETER));
            return;
        }
        if (mModel != null) mModel.requireDeleteFriend(parallelId, this);
    }

    @Override
    public void requireAddBlack() {
        if (StringUtil.isEmpty(parallelId)) {
            requireFailed(new SpException(SpError.UNLAWFUL_PARAMETER));
            return;
        }
        // The remote blacklist call runs alongside the model request; its result is only logged
        // and triggers neither resultAddBlack nor any view update.
        DTClient.getInstance().contactManager().addUserToBlackList(parallelId, new DTCallBack() {
            @Override
            public void onProgress(int state) {

            }

            @Override
            public void onSuccess() {
                UI.logE("加入成功");
            }

            @Override
            public void onError(DefinedException e) {
                UI.logE("加入失败=" + e.toString());
            }
        });
        if (mModel != null) mModel.requireAddBlack(parallelId, this);
    }

    @Override
    public void requireRemoveBlack() {
        if (StringUtil.isEmpty(parallelId)) {
            requireFailed(new SpException(SpError.UNLAWFUL_PARAMETER));
            return;
        }
        // Same pairing as in requireAddBlack: a remote removal whose outcome is only logged, then
        // the model request with this presenter as callback.
        DTClient.getInstance().contactManager().removeFromBlackList(parallelId, new DTCallBack() {
            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onSuccess() {
                UI.logE("加入成功");
            }

            @Override
            public void onError(DefinedException e) {
                UI.logE("加入失败=" + e.toString());
            }
        });
        if (mModel != null) mModel.requireRemoveBlack(parallelId, this);
    }

    @Override
    public void addBlack(String parallelId) {
        // Stores the id first because requireAddBlack and the later resultAddBlack both read the
        // field.
        this.parallelId = parallelId;
        requireAddBlack();
    }

    @Override
    public void removeBlack(String parallelId) {
        this.parallelId = parallelId;
        requireRemoveBlack();
    }

    @Override
    public void resultAddBlack() {
        // The local database is updated before the view is told, so a screen that re-reads
        // blacklist state afterwards sees the change.
        SpDaoUtils.getInstance().addBlack(parallelId);
        if (mView != null) mView.requireAddBlack();
    }

    @Override
    public void resultRemoveBlack() {
        SpDaoUtils.getInstance().removeBlack(parallelId);
        if (mView != null) mView.requireRemoveBlack();
    }

    @Override
    public void resultDeleteUser() {
        // Removes the contact and its related local records before notifying the view.
        SpDaoUtils.getInstance().delContactAndDelRelated(parallelId, true);
        if (mView != null) mView.requireDeleteFriend();
    }
}
