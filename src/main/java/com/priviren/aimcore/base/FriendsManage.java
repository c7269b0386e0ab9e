/*
 * Exposes contact and blacklist operations in up to three forms. Each method taking a DTCallBack
 * or DTValueCallBack wraps one MXMPPConnection call in a Runnable for the normal ThreadPool and
 * returns void. Its overload without a callback, where one exists, calls RequestManager on the
 * caller's thread and reports failure as DefinedException. The ...FromDb methods read the local
 * database through AimDaoUtils instead of the server. Contact listeners are registered through
 * static methods on FriendsPacketListener, so registration is not tied to any one FriendsManage
 * instance.
 */
package com.priviren.aimcore.base;

import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTContact;
import com.priviren.aimcore.DTContactListener;
import com.priviren.aimcore.DTValueCallBack;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.db.AimDaoUtils;
import com.priviren.aimcore.model.Friends;
import com.priviren.aimcore.utils.ThreadPool;
import com.priviren.aimcore.xmpp.FriendsPacketListener;
import com.priviren.aimcore.xmpp.MXMPPConnection;
import com.priviren.aimcore.xmpp.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jxmpp.stringprep.XmppStringprepException;

public class FriendsManage {
    /**
     * 添加联系人监听
     */
    public void setContactListener(DTContactListener listener) {
        // The listener is stored through a static method rather than on this object;
        // removeContactListener is the matching way to undo it.
        FriendsPacketListener.setContactListener(listener);
    }

    /**
     * 移除联系人监听
     */
    public void removeContactListener(DTContactListener listener) {
        FriendsPacketListener.removeContactListener(listener);
    }

    /**
     * 从服务端获取联系人列表
     */
    public void getAllContactsFromServer(final DTValueCallBack<List<DTContact>> listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().getAllContactsFromServer(listener);
            }
        };

        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 从服务端获取联系人列表
     */
    public List<DTContact> getAllContactsFromServer() throws DefinedException {
        // Blocks the calling thread until RequestManager returns the list; failures arrive as
        // DefinedException rather than through a callback.
        return RequestManager.getInstance().getAllContactsFromServer();
    }

    /**
     * 从本地数据库拿取联系人列表
     */
    public List<DTContact> getAllContactsFromDb() {
        // Loads friend records from the local database; each one is converted to a DTContact
        // below, so an empty result gives an empty list.
        List<Friends> tmp = AimDaoUtils.getInstance().searchAllFriends("");
        List<DTContact> ret = new ArrayList<DTContact>();
        for (Friends frd : tmp) {
            // Only from, nike_name and the mapped user type are copied into the DTContact; the
            // order of ret follows the order of the records searchAllFriends returns.
            DTContact cont = new DTContact(frd.getFrom(), frd.getNike_name());
            cont.setUserType(Friends._2DTUserShip(frd.getUserType()));
            ret.add(cont);
        }
        return ret;
    }

    /**
     * 添加联系人(异步)
     */
    public void addContact(final String toAddUsername, final DTCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // addUser declares several checked exceptions; each is caught here and only its
                // stack trace is printed, so none escapes the pool task.
                try {
                    MXMPPConnection.getInstance().addUser(toAddUsername, callBack);
                } catch (XmppStringprepException e) {
                    e.printStackTrace();
                } catch (SmackException.NotLoggedInException e) {
                    e.printStackTrace();
                } catch (XMPPException.XMPPErrorException e) {
                    e.printStackTrace();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (SmackException.NoResponseException e) {
                    e.printStackTrace();
                }
            }
        };

        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 添加联系人(同步)
     */
    public void addContact(final String toAddUsername) throws DefinedException {
        // Blocking counterpart of the callback overload: it runs on the caller's thread and lets
        // RequestManager raise DefinedException instead of printing errors.
        RequestManager.getInstance().addUser(toAddUsername);
    }

    /**
     * 删除联系人(异步)
     */
    public void deleteContact(final String username, final DTCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Unlike addUser, removeUser needs no try block here, so it declares no checked
                // exceptions.
                MXMPPConnection.getInstance().removeUser(username, callBack);
            }
        };

        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 删除联系人
     */
    public void deleteContact(final String username) throws DefinedException {
        RequestManager.getInstance().removeUser(username);
    }

    /**
     * 拒绝好友请求(异步)
     */
    public void declineInvitation(final String userName, final DTCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().refuseFriendApply(userName, callBack);
            }
        };

        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 拒绝好友请求(和Callback方法意义一致，只不过该方法是阻塞方法)
     */
    public void declineInvitation(String userName) throws DefinedException {
        RequestManager.getInstance().refuseFriendApply(userName);
    }

    /**
     * 同意好友请求
     */
    public void acceptInvitation(final String userName, final boolean sendNotify, final DTCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // sendNotify is forwarded unchanged; its effect is decided inside the connection
                // call.
                MXMPPConnection.getInstance().agreeFriendApply(userName, sendNotify, callBack);
            }
        };

        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 同意好友请求(和Callback方法意义一致，只不过该方法是阻塞方法)
     */
    public void acceptInvitation(final String userName, final boolean sendNotify) throws DefinedException {
        RequestManager.getInstance().agreeFriendApply(userName, sendNotify);
    }

    /**
     * 将联系人添加到黑名单
     */
    public void addUserToBlackList(final String userName, final DTCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Blacklist changes exist only in this asynchronous form; there is no blocking
                // overload as there is for contacts.
                MXMPPConnection.getInstance().addToBlackList(userName, callBack);
            }
        };

        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 将联系人从黑名单移除
     */
    public void removeFromBlackList(final String userName, final DTCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().moveFromBlackList(userName, callBack);
            }
        };

        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 从服务端获取黑名单列表
     */
    public void getBlackListFromServer(final DTValueCallBack<List<DTContact>> dtValueCallBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().getBlackList(dtValueCallBack);
            }
        };

        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 从服务端获取黑名单列表
     */
    public List<DTContact> getBlackListFromServer() throws DefinedException {
        // Synchronous version of the callback overload above; a server error surfaces as
        // DefinedException.
        return RequestManager.getInstance().getBlackList();
    }

    /**
     * 从本地数据库拿取黑名单列表
     */
    public List<DTContact> getBlackListFromDb() {
        // Reads the blacklist from the local database through AimDaoUtils and returns that list
        // directly, with no conversion step as in getAllContactsFromDb.
        return AimDaoUtils.getInstance().getBlackList("");
    }

    /**
     * 根据用户名搜索用户
     */
    public void searchUserByName(final String name, final DTValueCallBack<List<DTContact>> dtValueCallBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The search runs on the pool and its matches are delivered to dtValueCallBack as
                // a DTContact list; no blocking variant exists.
                MXMPPConnection.getInstance().searchUsers(name, dtValueCallBack);
            }
        };

        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }
}
