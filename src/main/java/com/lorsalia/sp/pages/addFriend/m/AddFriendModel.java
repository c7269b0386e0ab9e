/*
 * Queries the server for the relationship with one user and sends add-friend requests, turning
 * each response code into either a callback result or an SpException. userShip and
 * addFriendOfUserShip post the same encrypted query to Url.USER_SHIP, reduce four relationship
 * flags to one Status.FriendsStatus value, and then mirror the flags into the local SpDaoUtils
 * store; they differ only in which callback method receives the status. addFriend posts to
 * Url.FRIEND_LIST and, on success, notifies the other user with a command message through
 * DTClient. Every result arrives through the callback passed in, and the class keeps no state of
 * its own.
 */
package com.lorsalia.sp.pages.addFriend.m;

import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.addFriend.p.AddFriendCallBack;
import com.lorsalia.sp.pages.addFriend.p.UserShipCallBack;
import com.lorsalia.sp.utils.AES;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendModel implements AddFriendModelInterface {

    @Override
    public void userShip(final String parallelId, final UserShipCallBack callBack) {
        // The user id is AES-encrypted and wrapped as the single context field of the request
        // body, but the response is looked up under the plain id, so the same parallelId string
        // serves both roles.
        NetConnection.postReqToString(Url.USER_SHIP, "{\"context\":\"" + AES.encrypt(parallelId) + "\"}", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String data) {
                try {
                    if (code == 200) {
                        // The flags sit under data.<parallelId>. A missing object, or a missing or
                        // non-boolean flag, throws JSONException before any callback or store
                        // write, and that ends in JSON_PARSE_ERROR.
                        JSONObject object = new JSONObject(data).getJSONObject("data").getJSONObject(parallelId);
                        boolean haveBlack = object.getBoolean("blacklistRelation");
                        boolean haveFriend = object.getBoolean("friendRelation");
                        boolean iBlack = object.getBoolean("ownBlacklistRelation");
                        boolean yesFriend = object.getBoolean("ownFriendRelation");
                        UI.logE("与对方的关系=" + object.toString());
                        // Exactly one status is reported, checked in a fixed order:
                        // ownBlacklistRelation, then blacklistRelation, then friendRelation, then
                        // ownFriendRelation. For example, blacklistRelation and friendRelation
                        // both true gives BE_BLACKED, and all four false gives NORMAL.
                        if (iBlack) {
                            callBack.userShip(parallelId, Status.FriendsStatus.BLACK);
                        } else {
                            if (haveBlack) {
                                callBack.userShip(parallelId, Status.FriendsStatus.BE_BLACKED);
                            } else {
                                if (haveFriend) {
                                    callBack.userShip(parallelId, Status.FriendsStatus.EACH_OTHER_IS_MY_FRIEND);
                                } else {
                                    if (yesFriend) {
                                        callBack.userShip(parallelId, Status.FriendsStatus.BOTH);
                                    } else {
                                        callBack.userShip(parallelId, Status.FriendsStatus.NORMAL);
                                    }
                                }
                            }
                        }
                        // The store is written only after the callback has run, so a callback that
                        // reads SpDaoUtils still sees the previous values. The blacklist entry
                        // follows ownBlacklistRelation and the contact entry follows
                        // ownFriendRelation; each is added or removed so the local copy matches
                        // the server's answer.
                        SpDaoUtils.getInstance().updateUserStatus(parallelId, haveBlack, haveFriend);
                        if (iBlack) {
                            SpDaoUtils.getInstance().addBlack(parallelId);
                        } else {
                            SpDaoUtils.getInstance().removeBlack(parallelId);
                        }
                        if (yesFriend) {
                            SpDaoUtils.getInstance().insertContact(parallelId, false);
                        } else {
                            SpDaoUtils.getInstance().delContact(parallelId);
                        }
                    } else {
                        // For non-200 codes, 10001 and 504 map to fixed SpError values. Any other
                        // code is passed on with the raw response body as its message.
                        if (code == 10001) {
                            callBack.requireFailed(new SpException(SpError.USER_NOT_EXIST_ERROR));
                        } else if (code == 504) {
                            callBack.requireFailed(new SpException(SpError.CONNECT_TIME_OUT));
                        } else {
                            callBack.requireFailed(new SpException(code, data));
                        }
                    }
                } catch (JSONException e) {
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }

    @Override
    public void addFriendOfUserShip(final String parallelId, final AddFriendCallBack callBack) {
        // This uses the same request, parsing, precedence and store sync as userShip. The only
        // difference is that the status goes to resultUserShip without the user id.
        NetConnection.postReqToString(Url.USER_SHIP, "{\"context\":\"" + AES.encrypt(parallelId) + "\"}", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String data) {
                try {
                    if (code == 200) {
                        JSONObject object = new JSONObject(data).getJSONObject("data").getJSONObject(parallelId);
                        boolean haveBlack = object.getBoolean("blacklistRelation");
                        boolean haveFriend = object.getBoolean("friendRelation");
                        boolean iBlack = object.getBoolean("ownBlacklistRelation");
                        boolean yesFriend = object.getBoolean("ownFriendRelation");
                        if (iBlack) {
                            callBack.resultUserShip(Status.FriendsStatus.BLACK);
                        } else {
                            if (haveBlack) {
                                callBack.resultUserShip(Status.FriendsStatus.BE_BLACKED);
                            } else {
                                if (haveFriend) {
                                    callBack.resultUserShip(Status.FriendsStatus.EACH_OTHER_IS_MY_FRIEND);
                                } else {
                                    if (yesFriend) {
                                        callBack.resultUserShip(Status.FriendsStatus.BOTH);
                                    } else {
                                        callBack.resultUserShip(Status.FriendsStatus.NORMAL);
                                    }
                                }
                            }
                        }
                        SpDaoUtils.getInstance().updateUserStatus(parallelId, haveBlack, haveFriend);
                        if (iBlack) {
                            SpDaoUtils.getInstance().addBlack(parallelId);
                        } else {
                            SpDaoUtils.getInstance().removeBlack(parallelId);
                        }
                        if (yesFriend) {
                            SpDaoUtils.getInstance().insertContact(parallelId, false);
                        } else {
                            SpDaoUtils.getInstance().delContact(parallelId);
                        }
                    } else {
                        if (code == 10001) {
                            callBack.requireFailed(new SpException(SpError.USER_NOT_EXIST_ERROR));
                        } else if (code == 504) {
                            callBack.requireFailed(new SpException(SpError.CONNECT_TIME_OUT));
                        } else {
                            callBack.requireFailed(new SpException(code, data));
                        }
                    }
                } catch (JSONException e) {
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }

    @Override
    public void addFriend(final String parallelId, final int source, final AddFriendCallBack callBack) {
        // The body is built by string concatenation from the plain id and the numeric source. For
        // example, id u1 and source 3 give {"parallelId":"u1","source":3}.
        String body = "{\"parallelId\":\"" + parallelId + "\",\"source\":" + source + "}";
        UI.logE("添加好友body=" + body);
        NetConnection.postReqToString(Url.FRIEND_LIST, body, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String data) {
                if (code == 200) {
                    // On success, the other user is told through a command message whose
                    // attributes carry the command type, the source, and the current user's name,
                    // nickname and head image. Nickname and headImg fall back to empty strings
                    // when Cache.userData is null. The message is sent before resultAddFriend is
                    // called.
                    DTMessage message = DTMessage.createCmdMessage(false, parallelId);
                    message.setAttribute("cmd_type", Status.CMD_TYPE.ADD_FRIEND);
                    message.setAttribute("source", source);
                    message.setAttribute("username", Cache.currentUser);
                    message.setAttribute("nickname", Cache.userData == null ? "" : Cache.userData.getNickname());
                    message.setAttribute("headImg", Cache.userData == null ? "" : Cache.userData.getHeadImg());
                    DTClient.getInstance().msgManage().sendMessage(message);
                    callBack.resultAddFriend();
                } else {
                    // Each known failure code maps to its own SpError. Code 20021 uses a localized
                    // string as its message, and unknown codes pass the raw body on.
                    if (code == 10001) {
                        callBack.requireFailed(new SpException(SpError.USER_NOT_EXIST_ERROR));
                    } else if (code == 20021) {
                        callBack.requireFailed(new SpException(code, UI.getString(R.string.add_is_so_continual)));
                    } else if (code == 20004) {
                        callBack.requireFailed(new SpException(SpError.USER_HAS_BEEN_MOVED_TO_THE_BLACKLIST_ERROR));
                    } else if (code == 20005) {
                        callBack.requireFailed(new SpException(source, SpError.USER_CANT_ADD_ERROR.Msg()));
                    } else if (code == 20006) {
                        // Codes 20006 and 20007 both record the user as a local contact. 20006
                        // reports only the already-added error, while 20007 first reports success
                        // and then that error.
                        SpDaoUtils.getInstance().insertContact(parallelId, false);
                        callBack.requireFailed(new SpException(SpError.USER_ADDED_ERROR));
                    } else if (code == 20007) {
                        callBack.resultAddFriend();
                        SpDaoUtils.getInstance().insertContact(parallelId, false);
                        callBack.requireFailed(new SpException(SpError.USER_ADDED_ERROR));
                    } else {
                        callBack.requireFailed(new SpException(code, data));
                    }
                }
            }
        });
    }
}
