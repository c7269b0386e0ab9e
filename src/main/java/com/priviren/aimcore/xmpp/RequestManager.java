/*
 * Wraps the account's friend, blacklist and group operations for a logged-in XMPP session, mixing
 * direct Smack stanzas and roster calls with HTTP requests to the server's REST endpoints. Every
 * public operation first runs commonCondition, which checks the login flag and a live connection
 * and stores that connection in a shared field that the rest of the method then uses. HTTP replies
 * are read as JSON whose code must be 200; any other code, or a parsing failure, surfaces as a
 * DefinedException. Successful operations mirror their result into the local database through
 * AimDaoUtils, so the local tables follow the server.
 */
package com.priviren.aimcore.xmpp;

import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTContact;
import com.priviren.aimcore.DTGroup;
import com.priviren.aimcore.DTGroupOptions;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.constant.Err;
import com.priviren.aimcore.constant.Str;
import com.priviren.aimcore.constant.Url;
import com.priviren.aimcore.db.AimDaoUtils;
import com.priviren.aimcore.model.Friends;
import com.priviren.aimcore.model.Group;
import com.priviren.aimcore.model.PMessage;
import com.priviren.aimcore.utils.DateUtils;
import com.priviren.aimcore.utils.JsonUtil;
import com.priviren.aimcore.utils.LogUtil;
import com.priviren.aimcore.utils.NetConnection;
import com.priviren.aimcore.utils.SDKStringUtil;
import com.priviren.aimcore.utils.SharedUtils;
import com.priviren.aimcore.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smackx.privacy.PrivacyList;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Process-wide singleton obtained through getInstance; it keeps no per-call state apart from the
 * cached connection.
 */
public class RequestManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile RequestManager mInstance;
    /**
     * Overwritten by each commonCondition call, so it always holds the connection checked by the
     * latest public call.
     */
    private AbstractXMPPConnection abstractXMPPConnection;

    /**
     * Precondition guard that every public method calls before doing anything else: it throws
     * ACCOUNT_NO_LOGGED when MXMPPConnection.LOGGED is false and LINE_OFF_AND_RECONNECTION when
     * there is no connection or it is disconnected.
     */
    private void commonCondition() throws DefinedException {
        ThreadPool.isMainThread();
        if (!MXMPPConnection.LOGGED) {
            throw new DefinedException(Err.ACCOUNT_NO_LOGGED);
        }
        // Fetched again on every call rather than cached once, so a connection replaced after a
        // reconnect is picked up.
        abstractXMPPConnection = MXMPPConnection.getInstance().getAbstractXMPPConnection();
        if (abstractXMPPConnection == null || !abstractXMPPConnection.isConnected()) {
            throw new DefinedException(Err.LINE_OFF_AND_RECONNECTION);
        }
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static RequestManager getInstance() {
        if (mInstance == null) {
            synchronized (RequestManager.class) {
                if (mInstance == null) {
                    mInstance = new RequestManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 拒绝对方的好友申请
     *
     * @param nickName 申请人的用户名
     */
    public void refuseFriendApply(String nickName) throws DefinedException {
        // The connection must be checked first because the stanza below is sent through the field
        // that commonCondition fills.
        commonCondition();
        boolean[] friend = AimDaoUtils.getInstance().friendShip(nickName);
        try {
            // A set second flag from friendShip makes the refusal an illegal argument, so no
            // unsubscribed presence is sent for that user.
            if (friend[1]) throw new DefinedException(Err.USER_ILLEGAL_ARGUMENT);
            String presenceTo = SDKStringUtil.addPrefix(nickName);
            Presence presence = new Presence(Presence.Type.unsubscribed);
            presence.setTo(JidCreate.bareFrom(presenceTo + "@" + Url.SERVER_NAME));
            abstractXMPPConnection.sendStanza(presence);
        } catch (DefinedException e) {
            throw e;
        } catch (Exception e) {
            throw new DefinedException(Err.OTHER_ERROR.Code(), e.getMessage());
        }
    }

    /**
     * 同意对方的好友申请
     *
     * @param nickName    申请人的用户名
     * @param isPushToUse 是否推送相关信息给对方（发送好友添加成功的消息）
     */
    public void agreeFriendApply(String nickName, boolean isPushToUse) throws DefinedException {
        commonCondition();
        String personalName;
        boolean[] friend = AimDaoUtils.getInstance().friendShip(nickName);
        try {
            // A set second flag from friendShip rejects the call before any presence is sent, so
            // accepting twice gives an error, not a duplicate row.
            if (friend[1]) {
                throw new DefinedException(Err.OTHER_ERROR.Code(), Str.YOU_ALREADY_READY_FRIENDS);
            }
            Presence presence = new Presence(Presence.Type.subscribed);
            String myToUserName = SDKStringUtil.addPrefix(nickName);
            // Sending subscribed approves the other side's subscription request; the local friend
            // row is written only after this send succeeds.
            presence.setTo(JidCreate.entityBareFrom(myToUserName + "@" + Url.SERVER_NAME));
            abstractXMPPConnection.sendStanza(presence);
            // The display name is fetched from the server using the prefixed name, while the local
            // row is keyed by the unprefixed nickName.
            personalName = MXMPPConnection.getInstance().searchUserInfo(myToUserName);
            AimDaoUtils.getInstance().insertFriendsToTable(nickName, personalName, "both", ""); //对方的user_type未知，此处按both插入
            if (isPushToUse) {
                // Waits one second before the notification, which blocks the calling thread; an
                // interrupt here ends up as OTHER_ERROR.
                Thread.sleep(1000);
                PMessage.Body message = new PMessage.Body();
                // The sender is the logged-in user's stored name with the prefix added, so the
                // receiver sees the same prefixed form the XMPP layer uses.
                message.setFrom(SDKStringUtil.addPrefix(SharedUtils.getString("KEY_LOGGED_USER_NAME_SB")));
                PMessage.Body.MsgBean body = new PMessage.Body.MsgBean();
                body.setMsg("我们已经成为好友啦~");
                body.setType("txt");
                message.setMsg(body);
                // Timestamp in milliseconds and a fresh UUID make each notification a separate
                // message.
                message.getMsg().setTimestamp(String.valueOf(DateUtils.getMillisecond()));
                message.getMsg().setUuid(SDKStringUtil.getUUid());
                message.getMsg().setFrom_type("mobile");
                MXMPPConnection.getInstance().sendAddedFriendNotify(message, nickName);
            }
        } catch (DefinedException e) {
            throw e;
        } catch (Exception e) {
            throw new DefinedException(Err.OTHER_ERROR.Code(), e.getMessage());
        }
    }

    /**
     * 添加用户到好友列表
     *
     * @param nickName 要添加的用户名
     */
    public void addUser(String nickName) throws DefinedException {
        commonCondition();
        List<Friends> resultList = AimDaoUtils.getInstance().searchAllFriends(nickName);
        // Checks only the local table, so a friend already known locally is refused without
        // contacting the server.
        if (resultList.size() > 0) {//本地好友列表已存在要添加的好友
            throw new DefinedException(Err.USER_ILLEGAL_ARGUMENT);
        }
        nickName = SDKStringUtil.addPrefix(nickName);
        String myToUserName = SDKStringUtil.addPrefix(SharedUtils.getString("KEY_LOGGED_USER_NAME_SB"));
        // Both owner and blackName carry the prefix, giving a GET like
        // INSPECT_IS_BLACK_USER?owner=p_me&blackName=p_bob; the values are added to the query
        // without URL encoding.
        String url = Url.INSPECT_IS_BLACK_USER + "?owner=" + myToUserName + "&blackName=" + nickName;
        LogUtil.showLog("添加好友 url=" + url);
        String str = NetConnection.getReq(url);
        // The code is read before the try block; a body that is not JSON is caught below as
        // OTHER_ERROR when it is parsed.
        int code = JsonUtil.code(str);
        try {
            JSONObject result = new JSONObject(str);
            if (code != 200) {
                String msg = result.getString("msg");
                throw new DefinedException(code, msg);
            } else {
                String blackList = result.getString("datas");
                // The datas string sets the outcome: "AB" or "ATB" means the caller has
                // blacklisted the target, "BTA" means the target has blacklisted the caller, and
                // any other value lets the roster request go ahead.
                switch (blackList) {
                    case "AB":
                    case "ATB":
                        throw new DefinedException(Err.BLACKLISTED_FOR_YOU);
                    case "BTA":
                        throw new DefinedException(Err.BE_BLACKLISTED_BY_THE_OTHER_PARTY);
                    default:
                        Roster roster = Roster.getInstanceFor(abstractXMPPConnection);
                        // Creating the roster entry subscribes to the target's presence; the
                        // entry's display name is the prefixed name and it is put in no group.
                        roster.createEntry(JidCreate.entityBareFrom(nickName + "@" + Url.SERVER_NAME), nickName, null);
                        break;
                }
            }
        } catch (DefinedException e) {
            throw e;
        } catch (Exception e) {
            throw new DefinedException(Err.OTHER_ERROR.Code(), e.getMessage());
        }
    }

    /**
     * 删除好友
     *
     * @param nickName 要删除的用户名
     */
    public void removeUser(String nickName) throws DefinedException {
        commonCondition();
        try {
            String prefixedName = SDKStringUtil.addPrefix(nickName);
            Roster roster = Roster.getInstanceFor(abstractXMPPConnection);
            // The lookup first uses the full JID with the server domain.
            RosterEntry entry = roster.getEntry(JidCreate.entityBareFrom(prefixedName + "@" + Url.SERVER_NAME));
            if (entry == null) {
                // Fallback lookup with the prefixed name alone as a bare JID, for entries stored
                // without a domain.
                entry = Roster.getInstanceFor(abstractXMPPConnection).getEntry(JidCreate.bareFrom(prefixedName));
            }
            if (entry != null) {
                roster.removeEntry(entry);
            }
            // The local friend row is deleted even when neither lookup found a roster entry, so
            // the local table is cleared of that user either way.
            AimDaoUtils.getInstance().delFriendByFriendsList(nickName);
        } catch (XmppStringprepException e) {
            throw new DefinedException(Err.THE_OTHER_YOUR_FRIEND.Code(), e.getMessage());
        } catch (SmackException.NoResponseException e) {
            throw new DefinedException(Err.TIME_OUT.Code(), e.getMessage());
        } catch (Exception e) {
            throw new DefinedException(Err.TIME_OUT.Code(), e.getMessage());
        }
    }

    /**
     * 从服务器获取好友列表
     */
    public List<DTContact> getAllContactsFromServer() throws DefinedException {
        commonCondition();
        ArrayList<Friends> friendsList = new ArrayList<>();
        String url = Url.GET_FRIENDS_LIST;
        String str = NetConnection.getReq(url);
        // The local friend table is emptied only after the response is parsed, so if parsing fails
        // it keeps its previous contents.
        List<DTContact> friendItemModels = new ArrayList<>();
        try {
            // The reply is expected to be a bare JSON array of objects that each hold username and
            // name; an object without either key aborts the whole sync.
            JSONArray myArray = new JSONArray(str);
            for (int i = 0; i < myArray.length(); i++) {
                JSONObject jsonObject = myArray.getJSONObject(i);
                Friends friends = new Friends();
                // Usernames are stored without the prefix, so local rows and returned contacts use
                // the plain name.
                String from = SDKStringUtil.removePrefix(jsonObject.getString("username"));
                friends.setFrom(from);
                friends.setNike_name(jsonObject.getString("name"));
                friends.setHead_img("");
                // Every synced friend is marked "both" with an empty head image, because the list
                // supplies only username and name.
                friends.setUserType("both");
                friendsList.add(friends);
                DTContact friendItemModel = new DTContact(from, friends.getNike_name());
                friendItemModels.add(friendItemModel);
            }
            // Clearing and then bulk-inserting replaces the whole local table with the server
            // list, so friends removed on the server disappear locally.
            AimDaoUtils.getInstance().clearFriendTable();
            AimDaoUtils.getInstance().insertFriendsToTable(friendsList);
        } catch (Exception e) {
            throw new DefinedException(Err.OTHER_ERROR.Code(), e.getMessage());
        }
        return friendItemModels;
    }

    /**
     * 获取黑名单列表
     */
    public List<DTContact> getBlackList() throws DefinedException {
        commonCondition();
        List<DTContact> blackList = new ArrayList<>();
        try {
            // The blacklist is the privacy list named "black_list" on the XMPP server, not an HTTP
            // resource.
            PrivacyListManager m = PrivacyListManager.getInstanceFor(abstractXMPPConnection);
            if (m == null) throw new DefinedException(Err.LINE_OFF_AND_RECONNECTION);
            PrivacyList list = m.getPrivacyList("black_list");
            // The suffix uses the connection's own service name, not Url.SERVER_NAME.
            String suffix = "@" + abstractXMPPConnection.getServiceName();
            List<PrivacyItem> item = list.getItems();
            for (PrivacyItem privacyItem : item) {
                String userName = privacyItem.getValue().substring(0, privacyItem.getValue().indexOf(suffix));
                DTContact dtContact = new DTContact();
                dtContact.setUsername(SDKStringUtil.removePrefix(userName));
                String personalName = MXMPPConnection.getInstance().searchUserInfo(userName);
                // Uses the server display name when there is one; otherwise the nickname stays the
                // still-prefixed userName while username holds the unprefixed form.
                if (!SDKStringUtil.isEmpty(personalName)) {
                    userName = personalName;
                }
                dtContact.setNickname(userName);
                blackList.add(dtContact);
            }
        } catch (Exception e) {
            throw new DefinedException(Err.OTHER_ERROR.Code(), e.getMessage());
        }
        return blackList;
    }

    /**
     * 创建一个群组
     *
     * @param name               组名
     * @param description        描述信息
     * @param members            群成员(不需要传自己的id)
     * @param inviteAgree        群成员邀请新成员加群是否需要审核
     * @param inviteAgreeMessage 群成员邀请新成员加群审核消息
     * @param groupOptions       {@link DTGroupOptions}
     * @return {@link DTGroup}
     */
    public DTGroup createGroup(String name, String description, String[] members,
                               boolean inviteAgree, String inviteAgreeMessage, DTGroupOptions groupOptions) throws DefinedException {
        commonCondition();
        // Public covers both public modes; invites by members are allowed only in
        // GroupModePrivateMemberCanInvite; membersOnly is set only for
        // GroupModePublicJoinNeedApproval.
        boolean isPublicRoom = groupOptions.groupMode.equals(DTConstant.GroupMode.GroupModePublicJoinNeedApproval)
                || groupOptions.groupMode.equals(DTConstant.GroupMode.GroupModePublicOpenJoin);
        boolean isPublicMemberCanJoin = groupOptions.groupMode.equals(DTConstant.GroupMode.GroupModePrivateMemberCanInvite);
        boolean isPublicMemberJoinNeedApproval = groupOptions.groupMode.equals(DTConstant.GroupMode.GroupModePublicJoinNeedApproval);
        StringBuilder str = new StringBuilder();
        str.append("\"");
        // Members are joined into one JSON string, not an array: {"a","b"} becomes "p_a,p_b" in
        // quotes; the trailing comma is removed only when there was at least one member, so an
        // empty array gives "".
        for (String member : members) {
            str.append(SDKStringUtil.addPrefix(member));
            str.append(",");
        }
        if (members.length > 0)
            str.replace(str.length() - 1, str.length(), "");
        String params = "{\"name\":" + JSONObject.quote(name) + ",\"description\":" + JSONObject.quote(description)
                + ",\"publicRoom\":" + isPublicRoom
                + ",\"publicInvite\":" + isPublicMemberCanJoin
                + ",\"membersOnly\":" + isPublicMemberJoinNeedApproval
                + ",\"inviteMessage\":" + JSONObject.quote(inviteAgreeMessage)
                + ",\"members\":" + str.append("\"").toString()
                + ",\"inviteAgree\":\"" + inviteAgree + "\"}";
        String str1 = NetConnection.postReqToString(Url.CREATE_GROUP, params);
        LogUtil.showLog("创建群组str:" + str1);
        try {
            int code = JsonUtil.code(str1);
            JSONObject jsonObject = new JSONObject(str1);
            if (code != 200) {
                String msg = jsonObject.getString("msg");
                throw new DefinedException(Err.OTHER_ERROR.Code(), msg);
            } else {
                JSONObject result = jsonObject.getJSONObject("datas");
                Group group = new Group();
                // The numeric id from the reply becomes the string group id used by the local
                // table and by later group calls.
                group.setGroupId(String.valueOf(result.getInt("id")));
                group.setGroupName(result.getString("name"));
                group.setDescription(result.getString("description"));
                // The approval flag comes from the requested mode, while public and invite flags
                // are read back from the server reply.
                group.setNeedAdminAgree(isPublicMemberJoinNeedApproval);
                group.setOwner(SDKStringUtil.removePrefix(result.getString("owner")));
                group.setPublicGroup(result.getBoolean("publicRoom"));
                group.setAllowMemberInvite(result.getBoolean("publicInvite"));
                group.setShield(false);
                group.setMute(false);
                // The creator is recorded as OWNER, with shield and mute off, before the group is
                // saved and wrapped in a DTGroup.
                group.setAuthority(DTConstant.Authority.OWNER);
                AimDaoUtils.getInstance().insertGroup(group);
                return new DTGroup(group);
            }
        } catch (JSONException e) {
            throw new DefinedException(Err.OTHER_ERROR.Code(), e.getMessage());
        }
    }

    /**
     * 群主将群主身份移交给他人
     *
     * @param groupId  群id
     * @param newOwner 新群主的用户名
     */
    public void groupAssignment(String groupId, String newOwner) throws DefinedException {
        LogUtil.inputLog(groupId, newOwner);
        commonCondition();
        // The new owner's name goes into the query unprefixed and the request is a POST with an
        // empty body.
        String url = Url.GROUP_ASSIGNMENT + groupId + "/transfer/?username=" + newOwner;
        String str = NetConnection.postReqToString(url, "");
        int code = JsonUtil.code(str);
        try {
            JSONObject result = new JSONObject(str);
            if (code != 200) {
                String msg = result.getString("msg");
                throw new DefinedException(code, msg);
            } else {
                // On success the local copy is updated to show the new owner and the caller
                // demoted to MEMBER, then written back with insertGroup.
                Group group = AimDaoUtils.getInstance().getGroup(groupId);
                group.setOwner(newOwner);
                group.setAuthority(DTConstant.Authority.MEMBER);
                AimDaoUtils.getInstance().insertGroup(group);
                LogUtil.printLog(code + ":" + result.getString("msg"));
            }
        } catch (JSONException e) {
            // Any JSON failure is reported as SERVICE_ERROR_PLEASE_RELOAD without the parser's
            // message.
            throw new DefinedException(Err.SERVICE_ERROR_PLEASE_RELOAD);
        }
    }

    /**
     * 群主删除群信息
     *
     * @param groupId 群id
     */
    public void ownerDeleteGroup(String groupId) throws DefinedException {
        LogUtil.printLog(groupId);
        commonCondition();
        // Sends a DELETE for the group id; the local group row is removed only after the server
        // answers 200.
        String str = NetConnection.toDelete(Url.OWNER_DELETE_GROUP + groupId, "");
        int code = JsonUtil.code(str);
        try {
            JSONObject result = new JSONObject(str);
            if (code != 200) {
                String msg = result.getString("msg");
                throw new DefinedException(code, msg);
            } else {
                AimDaoUtils.getInstance().removeGroup(groupId);
                LogUtil.printLog(code + ":" + result.getString("msg"));
            }
        } catch (JSONException e) {
            throw new DefinedException(Err.OTHER_ERROR.Code(), e.getMessage());
        }
    }

    /**
     * 来自好友的群邀请 同意或拒绝
     *
     * @param groupId    群id
     * @param inviter    邀请者用户名
     * @param agreeOrNot 是否同意
     */
    public synchronized void joinGroupAgreeOrRefuse(int groupId, String inviter, boolean agreeOrNot) throws DefinedException {
        commonCondition();
        String url = Url.BE_INVITATION_JOINED_GROUP + groupId + "/invite";
        // Builds {"status":"true","invite":"<inviter>"}; the inviter is escaped with
        // JSONObject.quote, but status is a quoted string.
        String result = "{\"status\":\"" + agreeOrNot + "\",\"invite\":" + JSONObject.quote(inviter) + "}";
        // The inviter and a cleared isClick flag are saved before the request, so they stay stored
        // even when the request fails.
        SharedUtils.saveString("inviter", inviter);
        SharedUtils.saveBoolean("isClick", false);
        String json = NetConnection.putReqToJson(url, result);
        int code = JsonUtil.code(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            LogUtil.showLog("同意或拒绝加入群组：" + json);
            Friends friends = new Friends();
            if (code != 200) {
                // 15010 and 15003 keep the server's code but take their message from Err (already
                // joined, group no longer exists); any other code becomes OTHER_ERROR with the
                // server's msg.
                if (code == 15010) {
                    friends.setMsgType("agree_invite_group_member");
                    throw new DefinedException(code, Err.YOU_HAVE_JOINED_THE_GROUP.Msg());
                } else if (code == 15003) {
                    friends.setMsgType("dismissed_group");
                    throw new DefinedException(code, Err.GROUP_DOES_NOT_EXIST.Msg());
                } else {
                    String msg = jsonObject.getString("msg");
                    throw new DefinedException(Err.OTHER_ERROR.Code(), msg);
                }
            } else {
                // A 300 ms pause after success blocks the caller before it returns.
                Thread.sleep(300);
            }
        } catch (JSONException e) {
            throw new DefinedException(Err.SERVICE_ERROR_PLEASE_RELOAD.Code(), e.toString());
        } catch (InterruptedException e) {
            throw new DefinedException(Err.SERVICE_ERROR_PLEASE_RELOAD.Code(), e.toString());
        }
    }

    /**
     * 如果是管理员在群时，对加群申请的 同意或拒绝
     *
     * @param groupId    群id
     * @param appName    加群申请人的用户名
     * @param agreeOrNot 是否同意
     */
    public void agreeOrRefuseJoinGroupApply(int groupId, String appName, boolean agreeOrNot) throws DefinedException {
        commonCondition();
        // The decision goes in the isAgree query parameter; appName is placed in the path as
        // given, without a prefix.
        String url = Url.APPLY_JOIN_GROUP_ACTION + groupId + "/members/" + appName + "/apply?isAgree=" + agreeOrNot;
        LogUtil.showLog("同意/拒绝入群申请 url=" + url);
        String json = NetConnection.postReqToString(url, "");
        int code = JsonUtil.code(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (code != 200) {
                String msg = jsonObject.getString("msg");
                throw new DefinedException(code, msg);
            } else
                Thread.sleep(300);
        } catch (JSONException e) {
            throw new DefinedException(Err.SERVICE_ERROR_PLEASE_RELOAD.Code(), e.toString());
        } catch (Exception e) {
            throw new DefinedException(Err.SERVICE_ERROR_PLEASE_RELOAD.Code(), e.toString());
        }
    }
}
