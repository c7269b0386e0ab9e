/*
 * Process-wide SDK entry point, held in a lazily created singleton. init stores the options and
 * context in Constants, creates the AimDaoUtils instance and, when asked, logs in again with
 * credentials saved in SharedUtils. Login, registration, logout and connection listening are all
 * delegated to the MXMPPConnection singleton. The remaining getters hand out manager objects for
 * messages, contacts, groups, chat rooms and push, each created on first request and reused
 * afterwards.
 */
package com.priviren.aimcore;

import android.content.Context;

import com.priviren.aimcore.base.ChatRoomManage;
import com.priviren.aimcore.base.FriendsManage;
import com.priviren.aimcore.base.GroupManage;
import com.priviren.aimcore.base.MsgManage;
import com.priviren.aimcore.base.PushManage;
import com.priviren.aimcore.constant.Constants;
import com.priviren.aimcore.constant.Err;
import com.priviren.aimcore.db.AimDaoUtils;
import com.priviren.aimcore.listener.DTListener;
import com.priviren.aimcore.utils.LogUtil;
import com.priviren.aimcore.utils.SharedUtils;
import com.priviren.aimcore.xmpp.MXMPPConnection;

public class DTClient {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile DTClient aimClient;

    public static DTClient getInstance() {
        if (aimClient == null) {
            synchronized (DTClient.class) {
                if (aimClient == null) {
                    aimClient = new DTClient();
                }
            }
        }
        return aimClient;
    }

    /**
     * Set only at the very end of init, so an init that throws leaves this false and can be called
     * again.
     */
    private boolean sdkInited = false;

    private DTOptions aimOptions;
    private DTListener mCommonListener;

    private volatile MsgManage msgManageInstance;
    private volatile FriendsManage mFriendsManage;
    private GroupManage mGroupManage;
    private ChatRoomManage mChatRoomManage;
    private PushManage mPushManage;

    public void init(Context context, DTOptions options) throws DefinedException {
        // A repeated call returns silently, and any new options or context passed to it are
        // ignored.
        if (sdkInited) {
            return;
        }
        if (options == null) {
            throw new DefinedException(Err.USER_ILLEGAL_ARGUMENT);
        }
        Constants.setAimOptions(options);
        // Only a positive value overrides the messagePostpone already held in Constants; 0 or a
        // negative value keeps it unchanged.
        if (options.getMsgPostpone() > 0) {
            Constants.messagePostpone = options.getMsgPostpone();
        }
        aimOptions = options;
        // The options are already stored by now, so a null context throws with aimOptions and
        // Constants updated while sdkInited stays false.
        if (context == null) {
            throw new DefinedException(Err.USER_ILLEGAL_ARGUMENT);
        }
        Constants.setmContextWeak(context);
        AimDaoUtils.getInstance(context);
        if (options.isAutoLogin() && isLoggedInBefore()) {
            String account = SharedUtils.getString("KEY_LOGGED_USER_NAME_SB");
            String password = SharedUtils.getString("KEY_LOGGED_PASSWORD_SB");
            if (account.length() > 0 && password.length() > 0) {
                // Passes true as the first argument, where login() below passes false. The
                // callback only logs the outcome, and init reports nothing about it to its caller.
                MXMPPConnection.getInstance().login(true, account, password, new DTCallBack() {
                    @Override
                    public void onSuccess() {
                        LogUtil.showLog("自动登录成功");
                    }

                    @Override
                    public void onError(DefinedException e) {
                        LogUtil.showLog("自动登录失败=" + e.getDescription());
                    }

                    @Override
                    public void onProgress(int process) {
                    }
                });
            }
        }
        sdkInited = true;
    }

    public DTOptions getAimOptions() {
        return aimOptions;
    }

    /**
     * Clears the single listener set by addCommonListener, so getCommonListener returns null
     * afterwards.
     */
    public void removeCommonListener() {
        mCommonListener = null;
    }

    /**
     * Hands the listener straight to the connection singleton; this class keeps no reference to
     * it.
     */
    public void addConnectionListener(DTConnectionListener listener) {
        MXMPPConnection.getInstance().setMyConnectionListener(listener);
    }

    @Deprecated
    public void addCommonListener(DTListener listener) {
        mCommonListener = listener;
    }

    public DTListener getCommonListener() {
        return this.mCommonListener;
    }

    public boolean isLogged() {
        return MXMPPConnection.isLogged();
    }

    /**
     * Note the reordering: register receives account, password, number, while this method takes
     * account, number, password.
     */
    public void createAccount(final String account, final String number, final String password, DTRegisterListener listener) {
        MXMPPConnection.getInstance().register(account, password, number, listener);
    }


    public void login(String account, String password, final DTCallBack DTCallBack) {
        MXMPPConnection.getInstance().login(false, account, password, DTCallBack);
    }

    /**
     * Double-checked creation that locks on the manager's own class rather than on DTClient, so
     * the different manager getters don't contend for one lock.
     */
    public MsgManage msgManage() {
        if (msgManageInstance == null) {
            synchronized (MsgManage.class) {
                if (msgManageInstance == null) {
                    msgManageInstance = new MsgManage();
                }
            }
        }
        return msgManageInstance;
    }

    public FriendsManage contactManager() {
        if (mFriendsManage == null) {
            synchronized (FriendsManage.class) {
                if (mFriendsManage == null) {
                    mFriendsManage = new FriendsManage();
                }
            }
        }
        return mFriendsManage;
    }

    public GroupManage groupManager() {
        if (mGroupManage == null) {
            synchronized (GroupManage.class) {
                if (mGroupManage == null) {
                    mGroupManage = new GroupManage();
                }
            }
        }
        return mGroupManage;

    }

    public ChatRoomManage chatRoomManage() {
        if (mChatRoomManage == null) {
            synchronized (ChatRoomManage.class) {
                if (mChatRoomManage == null) {
                    mChatRoomManage = new ChatRoomManage();
                }
            }
        }
        return mChatRoomManage;
    }

    public PushManage pushManage() {
        if (mPushManage == null) {
            synchronized (PushManage.class) {
                if (mPushManage == null) {
                    mPushManage = new PushManage();
                }
            }
        }
        return mPushManage;
    }

    /**
     * The unbind flag and the callback are passed unchanged to the connection's dismiss.
     */
    public void logout(boolean unbind, DTCallBack DTCallBack) {
        MXMPPConnection.getInstance().dismiss(unbind, DTCallBack);
    }

    /**
     * Checks only that both saved strings are non-empty; unlike isLogged, it says nothing about
     * the live connection.
     */
    public boolean isLoggedInBefore() {
        String account = SharedUtils.getString("KEY_LOGGED_USER_NAME_SB");
        String password = SharedUtils.getString("KEY_LOGGED_PASSWORD_SB");
        return account.length() > 0 && password.length() > 0;
    }
}
