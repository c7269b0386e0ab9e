/*
 * Runs chat room operations off the calling thread: each public method wraps one call on the
 * MXMPPConnection singleton in a Runnable and hands it to the normal pool from ThreadPool. No
 * method here returns a result; outcomes go to the callback or listener passed to the connection,
 * and exitChatRoom passes neither.
 */
package com.priviren.aimcore.base;

import com.priviren.aimcore.DTChatRoom;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTValueCallBack;
import com.priviren.aimcore.listener.DTListener;
import com.priviren.aimcore.model.Friends;
import com.priviren.aimcore.utils.ThreadPool;
import com.priviren.aimcore.xmpp.MXMPPConnection;

public class ChatRoomManage {
    public void createChatRoom(final String roomName, final String description, final DTValueCallBack<DTChatRoom> dtValueCallBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().createChatRoom(roomName, description, dtValueCallBack);
            }
        };

        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    public void joinChatRoom(final String roomId, final DTValueCallBack<DTChatRoom> dtValueCallBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().joinChatRoom(roomId, dtValueCallBack);
            }
        };

        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    public void exitChatRoom(final Friends friends) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().exitChatRoom(friends);
            }
        };

        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * Unlike the other room calls, this one identifies the room by an int and passes callbackCode
     * through to the connection together with the common listener.
     */
    public void getChatRoomCurrentUserInfo(final int roomId, final int callbackCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // getDTListener() is evaluated inside run(), so the listener used is the one
                // DTClient holds when the task executes, not when this method was called.
                MXMPPConnection.getInstance().getChatRoomCurrentUserInfo(roomId, getDTListener(), callbackCode);
            }
        };

        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    private DTListener getDTListener() {
        return DTClient.getInstance().getCommonListener();
    }
}
