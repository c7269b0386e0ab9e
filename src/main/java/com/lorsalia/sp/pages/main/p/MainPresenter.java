/*
 * Drives the main screen. It listens to DTClient connection events and, once logged in, loads the
 * group and contact lists through their presenters. For each group it stores the members locally,
 * and for the contacts it requests batch profiles from MainModel. It also forwards version-check
 * results to the view. Two flags, confirmGroup and confirmContact, record which list callbacks
 * have arrived, so fetchBaseInfo skips those lists on later connects. A disconnect with code 99
 * clears both flags so that the next connect reloads both lists.
 */
package com.lorsalia.sp.pages.main.p;

import android.content.Context;

import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTConnectionListener;
import com.priviren.aimcore.DTGroup;
import com.priviren.aimcore.DTMember;
import com.priviren.aimcore.DTValueCallBack;
import com.priviren.aimcore.DefinedException;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.contactList.p.ContactListPresenter;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.contactList.v.ContactListViewInterface;
import com.lorsalia.sp.pages.groupList.p.GroupListPresenter;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.pages.groupList.v.GroupListViewInterface;
import com.lorsalia.sp.pages.main.m.MainModel;
import com.lorsalia.sp.pages.main.v.MainViewInterface;
import com.lorsalia.sp.pages.main.v.VersionEntity;
import com.lorsalia.sp.pages.my.setting.p.SettingPresenter;
import com.lorsalia.sp.utils.NetUtils;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.updateVersion.p.VersionPresenter;
import com.lorsalia.sp.utils.updateVersion.p.VersionViewInterface;

import java.util.ArrayList;
import java.util.List;

public class MainPresenter implements DTConnectionListener, MainPreInterface, GroupListViewInterface,
        ContactListViewInterface, VersionViewInterface, CommonCallBack<List<ContactListEntity>> {

    private static final String TAG = MainPresenter.class.getSimpleName();

    private Context mContext;
    private MainViewInterface mView;
    private GroupListPresenter groupListPresenter;
    private ContactListPresenter contactListPresenter;
    private VersionPresenter versionPresenter;
    /**
     * Set true once groupList has been delivered, before the per-group member lookups finish;
     * cleared by disconnect code 99.
     */
    private boolean confirmGroup;
    /**
     * Set true once contactList has been delivered and the batch lookup started; cleared by
     * disconnect code 99.
     */
    private boolean confirmContact;
    private MainModel mModel;

    public MainPresenter(Context context, MainViewInterface view) {
        this.mView = view;
        mContext = context;
        mModel = new MainModel();
        groupListPresenter = new GroupListPresenter(this);
        contactListPresenter = new ContactListPresenter(this);
        // 连接状态(登录、重连、被挤下线)由主页面接收; 欢迎页里已经登录好时补报一次已连接
        DTClient.getInstance().addConnectionListener(this);
        if (DTClient.getInstance().isLogged()) {
            UI.post(new Runnable() {
                @Override
                public void run() {
                    onConnected();
                }
            });
        }
        SpDaoUtils.getInstance().queryBeforeLogged(Cache.currentUser);
        // When Cache.isLogged is set, both lists are requested right away without looking at the
        // confirm flags.
        if (Cache.isLogged) {
            fetchInfo();
        }
    }

    @Override
    public void fetchBaseInfo() {
        if (!Cache.isLogged) {
            return;
        }
        // Only lists whose callback has not yet arrived are requested, so after a successful load
        // a reconnect requests nothing new unless code 99 has reset the flags.
        if (!confirmGroup) {
            groupListPresenter.requireGroupList();
        }
        if (!confirmContact) {
            UI.logE(TAG, "好友列表请求fetchBaseInfo");
            contactListPresenter.requireContactList();
        }
    }

    private void fetchInfo() {
        if (!Cache.isLogged) {
            return;
        }
        groupListPresenter.requireGroupList();
        UI.logE(TAG, "好友列表请求fetchInfo");
        contactListPresenter.requireContactList();
    }

    @Override
    public void fetchVersionInfo() {
        // The version presenter is created on first use and reused afterwards; every call passes
        // false to requireCurrentVersion.
        if (versionPresenter == null) {
            versionPresenter = new VersionPresenter(this);
        }
        versionPresenter.requireCurrentVersion(false);
    }

    @Override
    public void onConnected() {
        if (mView != null) {
            mView.logged();
        }
        //登录成功才有获取批量数据
        UI.logE("登录成功");
        fetchBaseInfo();
    }

    @Override
    public void onDisConnected(DefinedException e) {
        // For code 98 the view shows reconnecting when the network is available, and no network
        // otherwise.
        if (e.getErrorCode() == 98) {
            if (NetUtils.isNetWorkAvailable(mContext)) {
                if (mView != null) {
                    mView.reConnecting();
                }
            } else {
                if (mView != null) {
                    mView.notNet();
                }
            }
        } else if (e.getErrorCode() == 97) {
            UI.logE("被顶掉线");
            // Code 97 clears the cached data with clearCache(true), then tells the view it was
            // kicked offline and then that it is reconnecting, in that order.
            SettingPresenter.clearCache(true);
            if (mView != null) {
                mView.kickedOffline();
            }
            if (mView != null) {
                mView.reConnecting();
            }
        } else if (e.getErrorCode() == 99) {
            // Code 99 only resets the two flags, so the next onConnected requests both lists
            // again.
            confirmGroup = false;
            confirmContact = false;
        } else if (e.getErrorCode() == 103) {
            // Code 103 is only logged, and other codes are ignored.
            UI.logE("用户名或者密码为空.");
        }
    }

    @Override
    public void requireSuccess(List<ContactListEntity> result) {
        // Each profile from the batch lookup is marked as a friend in place; nothing else is done
        // with the list here.
        for (ContactListEntity entity : result) {
            //已经是返回好友信息好友关系设置为true
            entity.setFriendRelation(true);
        }
    }

    @Override
    public void requireFailed(SpException e) {
    }

    @Override
    public void groupList(List<GroupListEntity> entities) {
        //加载完成，再去获取该群成员信息
        for (GroupListEntity entity : entities) {
            // Each group is fetched from the server separately, with true as the second argument,
            // and the loop does not wait for the responses.
            DTClient.getInstance().groupManager().getGroupFromServer(entity.getGroupId(), true, new DTValueCallBack<DTGroup>() {
                @Override
                public void onSuccess(DTGroup group) {
                    UI.logE("群数=" + group.toString());
                    List<DTMember> members = new ArrayList<>();
                    // The owner goes first, followed by the members, and the combined list is
                    // written to the local store under that group's id.
                    members.add(group.getDTOwner());
                    members.addAll(group.getMembers());
                    if (members.size() > 0) {
                        SpDaoUtils.getInstance().updateGroupMembers(group.getGroupId(), members, true);
                    }
                }

                @Override
                public void onError(DefinedException error) {
                }
            });
        }
        // The flag is set as soon as the lookups are sent, not when they finish, so fetchBaseInfo
        // does not retry a member lookup that failed.
        confirmGroup = true;
    }

    @Override
    public void failed(SpException e) {
    }

    @Override
    public void contactList(List<ContactListEntity> entities) {
        //加载完毕,再获取批量用户信息
        String[] parallels = new String[entities.size()];
        // Copies each contact's parallel ID in list order; an empty list gives an empty array,
        // which the model answers with an empty success.
        for (int i = 0; i < entities.size(); ++i) {
            parallels[i] = entities.get(i).getParallelId();
        }
        if (mModel != null) {
            // This presenter is passed as the callback, so the profiles come back to
            // requireSuccess above.
            mModel.fetchBatchUserInfo(parallels, this);
        }
        confirmContact = true;
    }

    @Override
    public void processing(int resultCode) {
    }

    @Override
    public void resultVersionInfo(VersionEntity version, boolean isNewest) {
        if (mView != null) {
            // Version results go straight to the view, unchanged.
            mView.resultVersionInfo(version, isNewest);
        }
    }

    @Override
    public void versionInfoFailed(SpException e) {
    }
}
