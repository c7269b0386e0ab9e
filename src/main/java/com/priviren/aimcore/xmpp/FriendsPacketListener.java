/*
 * Receives presence stanzas and turns subscribe, subscribed, unsubscribe and unsubscribed into
 * DTContactListener callbacks through HandleCallBack, plus updates to the local friends table.
 * Stanzas that arrive while no listener is set are kept in queue and replayed in arrival order
 * when setContactListener receives a non-null listener. Adding, replaying and processing stanzas
 * are synchronized on the class, so stanzas are handled one at a time.
 */
package com.priviren.aimcore.xmpp;

import com.priviren.aimcore.DTContact;
import com.priviren.aimcore.DTContactListener;
import com.priviren.aimcore.db.AimDaoUtils;
import com.priviren.aimcore.utils.LogUtil;
import com.priviren.aimcore.utils.SDKStringUtil;
import com.priviren.aimcore.xmpp.callback.HandleCallBack;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.Jid;

/**
 * @Title: FriendsPacketListener
 * @Description: 好友接受通道
 */

public class FriendsPacketListener {

    /**
     * Buffer for stanzas received while no listener is set; it is emptied only by
     * setContactListener with a non-null listener.
     */
    private static List<Stanza> queue = new ArrayList<>();
    private static DTContactListener dtContactListener;
    /**
     * Set when an unsubscribe is handled, so that the next unsubscribed presence is swallowed
     * instead of being reported as a rejection.
     */
    private static boolean isDelete;

    public static synchronized void setContactListener(DTContactListener cb) {
        dtContactListener = cb;
        if (dtContactListener == null) {
            return;
        }
        // Setting null returns before this loop, so buffered stanzas stay queued until a real
        // listener arrives.
        for (Stanza stanza : queue) {
            stanzaCache(stanza);
        }
        queue.clear();
    }

    public static void removeContactListener(DTContactListener dtContactListener) {
        // Compared by reference: only the currently registered instance clears the field, so
        // removing a stale listener has no effect.
        if (dtContactListener == FriendsPacketListener.dtContactListener) {
            FriendsPacketListener.dtContactListener = null;
        }
    }

    public static synchronized void add(Stanza stanza) {
        if (dtContactListener == null) {
            queue.add(stanza);
        } else {
            stanzaCache(stanza);
        }
    }

    private static synchronized void stanzaCache(Stanza stanza) {
        // A stanza that is not a Presence throws ClassCastException here; the null check covers
        // only a null stanza.
        Presence presence = (Presence) stanza;
        if (presence == null) {
            return;
        }
        presence.setStanzaId();
        Jid from1 = presence.getFrom();
        Jid jid = presence.getTo();
        if (from1 == null || jid == null || from1.getLocalpartOrNull() == null || jid.getLocalpartOrNull() == null) {
            return;
        }
        // Only the local parts of the JIDs are passed on; for example, "app1tom@host/res" becomes
        // "app1tom".
        processStanza(from1.getLocalpartOrNull().toString(), jid.getLocalpartOrNull().toString(), presence.getType());
    }


    private static void processStanza(String from, String to, Presence.Type type) {
        try {
            // A presence sent from the user to the same user is ignored.
            if (from.equals(to))
                return;
            // The nickname is looked up with the still-prefixed name, and an empty or "null"
            // result falls back to the unprefixed name.
            String nick = MXMPPConnection.getInstance().searchUserInfo(from);
            from = SDKStringUtil.removePrefix(from);
            nick = SDKStringUtil.isEmpty(nick) ? from : nick;
            DTContact dtContact = new DTContact(from, nick);
            if (type.equals(Presence.Type.subscribe)) {
                LogUtil.showLog("收到好友添加请求");
                // subscribe sends code 5; subscribed sends codes 2 and then 6 and stores the
                // friend as "both"; unsubscribe sends 4 and deletes the friend; unsubscribed sends
                // 3.
                HandleCallBack.getInstance().sendMessage(27, 5, dtContact, dtContactListener);
            } else if (type.equals(Presence.Type.subscribed)) {
                LogUtil.showLog("对方同意添加好友");
                HandleCallBack.getInstance().sendMessage(27, 2, dtContact, dtContactListener);
                HandleCallBack.getInstance().sendMessage(27, 6, dtContact, dtContactListener);
                AimDaoUtils.getInstance().insertFriendsToTable(from, nick, "both", "");
            } else if (type.equals(Presence.Type.unsubscribe)) {
                LogUtil.showLog("对方已删除");
                isDelete = true;
                HandleCallBack.getInstance().sendMessage(27, 4, dtContact, dtContactListener);
                AimDaoUtils.getInstance().delFriendByFriendsList(from);
            } else if (type.equals(Presence.Type.unsubscribed)) {
                // An unsubscribed that follows an unsubscribe is consumed here and resets the
                // flag, so only a standalone unsubscribed reaches the rejection callback.
                if (isDelete) {
                    isDelete = false;
                    return;
                }
                LogUtil.showLog("对方已拒绝");
                HandleCallBack.getInstance().sendMessage(27, 3, dtContact, dtContactListener);
            }
        } catch (Exception e) {
            // Any failure, such as the lookup or a database call throwing, is logged and the
            // stanza is dropped.
            LogUtil.showLog("好友catch=" + e);
        }
    }
}
