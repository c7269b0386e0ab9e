/*
 * Singleton Smack ConnectionListener that turns connection events into callbacks on one weakly
 * held DTConnectionListener and runs a heartbeat thread. The thread loops forever: while isNext is
 * false it waits; otherwise, every 5 seconds, it pings the server, refreshes the token and either
 * reconnects or reports onConnected. Connection events set isNext to pause or resume that loop,
 * and the static isConnected flag keeps onConnected from firing twice without a disconnect in
 * between. Kicks for "not-authorized", "conflict" or a bad password clear the stored password.
 */
package com.priviren.aimcore.xmpp;

import com.priviren.aimcore.DTConnectionListener;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.constant.Err;
import com.priviren.aimcore.utils.LogUtil;
import com.priviren.aimcore.utils.NetConnection;
import com.priviren.aimcore.utils.SharedUtils;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * @Title: CheckConnectionListener
 * @Description: 监听着链接
 */

public class CheckConnectionListener implements ConnectionListener {

    /**
     * Decremented each time another login displaces this session ("conflict" or
     * OFF_LINE_BE_KICKED_BY_OTHER); for example, two such events take it from 126 to 124.
     */
    public static int PRIORITY = 126;
    private static volatile CheckConnectionListener _this;
    /**
     * Held weakly, so the singleton does not keep the caller's listener alive; each get() is
     * checked for null in case it has been collected.
     */
    private static WeakReference<DTConnectionListener> mListener;
    private static boolean isConnected;

    public static CheckConnectionListener getInstance(DTConnectionListener listener) {
        // Each call replaces the listener, even when the singleton already exists, so the latest
        // caller receives the callbacks.
        mListener = new WeakReference<>(listener);
        if (_this == null) {
            synchronized (CheckConnectionListener.class) {
                if (_this == null) {
                    _this = new CheckConnectionListener();
                }
            }
        }
        return _this;
    }


    private CheckConnectionListener() {
        // The heartbeat starts here only when already logged in; otherwise the first authenticated
        // event starts it.
        if (MXMPPConnection.LOGGED) {
            pingServer();
        }
    }

    @Override
    public void authenticated(XMPPConnection arg0, boolean arg1) {
        if (mListener != null && mListener.get() != null) {
            // onConnected fires only when not already marked connected, and the flag is set so
            // later authentications stay silent until a disconnect clears it.
            if (MXMPPConnection.LOGGED && !isConnected) {
                mListener.get().onConnected();
                isConnected = true;
            }
        }
        pingServer();
    }


    @Override
    public void connected(XMPPConnection arg0) {


    }

    @Override
    public void connectionClosed() {
        MXMPPConnection.LOGGED = false;
        if (mListener != null && mListener.get() != null) {
            mListener.get().onDisConnected(new DefinedException(Err.LINE_CLOSED));
            isConnected = false;
        }
        // isNext = false pauses the heartbeat; the thread keeps running in its wait loop and
        // checks once a second.
        if (heartJumpThread != null && heartJumpThread.isAlive()) {
            isNext = false;
        }
    }

    @Override
    public void connectionClosedOnError(Exception arg0) {
        // String.valueOf turns a null message into "null", so the contains checks below cannot
        // throw.
        String message = String.valueOf(arg0.getMessage());
        isNext = false;
        MXMPPConnection.LOGGED = false;
        if (mListener != null && mListener.get() != null) {
            // The error text is matched by substring: "not-authorized" and "conflict" clear the
            // saved password and report a kick, and any other error sends no callback.
            if (message.contains("not-authorized")) {
                SharedUtils.saveString(SharedUtils.KEY_LOGGED_PASSWORD, "");
                mListener.get().onDisConnected(new DefinedException(Err.OFF_LINE_BE_KICKED_BY_SERVER));
            } else if (message.contains("conflict")) {
                PRIORITY--;
                SharedUtils.saveString(SharedUtils.KEY_LOGGED_PASSWORD, "");
                mListener.get().onDisConnected(new DefinedException(Err.OFF_LINE_BE_KICKED_BY_OTHER));
            }
        }
        isConnected = false;
        // Only these two socket errors resume the heartbeat so it will ping and reconnect; every
        // other error leaves it paused.
        if (message.contains("Broken pipe") || message.contains("Software caused connection abort")) {
            // 服务器当机
            LogUtil.showLog("服务器当机");
            isNext = true;
        }
    }

    @Override
    public void reconnectingIn(int arg0) {
        // The token is refreshed synchronously before the listener is told the line is
        // reconnecting.
        NetConnection.syncRequireToken();
        if (mListener != null && mListener.get() != null) {
            mListener.get().onDisConnected(new DefinedException(Err.LINING));
            isConnected = false;
        }
        if (heartJumpThread != null && heartJumpThread.isAlive()) {
            isNext = false;
        }
    }

    @Override
    public void reconnectionFailed(Exception arg0) {
        if (mListener != null && mListener.get() != null) {
            if (arg0 instanceof DefinedException) {
                mListener.get().onDisConnected((DefinedException) arg0);
            } else {
                mListener.get().onDisConnected(new DefinedException(Err.OTHER_ERROR.Code(), arg0.getMessage()));
            }
        }
        isConnected = false;
        // After a failed reconnection the heartbeat is resumed so it will retry on its own.
        pingServer();
    }

    @Override
    public void reconnectionSuccessful() {
    }

    /**
     * 启动心跳线程,开始轮询
     */
    private static Thread heartJumpThread;
    /**
     * Written from Smack's event callbacks and read by the heartbeat thread; volatile makes each
     * change visible to the loop.
     */
    private volatile boolean isNext;

    private void pingServer() {
        isNext = true;
        // The thread reference is never cleared, so after the first start this method only sets
        // isNext and reuses the running loop.
        if (heartJumpThread != null) {
            return;
        }
        heartJumpThread = new Thread(new Runnable() {
            public void run() {
                reload();
            }
        });
        heartJumpThread.start();
    }

    private void reload() {
        while (true) {
            try {
                while (true) {
                    // While paused, the loop polls isNext every second and logs each wait.
                    if (isNext) {
                        break;
                    } else {
                        LogUtil.showLog("等待连接");
                        Thread.sleep(1000L);
                    }
                }
                Thread.sleep(5000L);
                // isNext is checked again because an event may have paused the heartbeat during
                // the 5-second sleep.
                if (isNext) {
                    MXMPPConnection m = MXMPPConnection.getInstance();
                    PingManager pingManager = PingManager
                            .getInstanceFor(m.getAbstractXMPPConnection());
                    boolean isReachable = pingManager.pingMyServer();
                    LogUtil.showLog("是否连接正常---------------------------------------------------------------" + (isReachable && MXMPPConnection.LOGGED));
                    NetConnection.syncRequireToken();
                    // A failed ping or a cleared LOGGED flag triggers a reconnect; otherwise
                    // onConnected is reported once.
                    if (!(isReachable && MXMPPConnection.LOGGED)) {
                        reConnect();
                    }else{
                        if (mListener != null && mListener.get() != null) {
                            if (!isConnected) {
                                mListener.get().onConnected();
                                isConnected = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including a ping error or an interruption, leads to a reconnect
                // attempt, and the outer while (true) never exits.
                reConnect();
            }
        }

    }

    private static void reConnect() {
        // reConnect returns null on success or the exception that stopped it.
        Exception ey = MXMPPConnection.getInstance().reConnect();
        if (mListener != null && mListener.get() != null) {
            if (ey == null && !isConnected) {
                mListener.get().onConnected();
            }else if (ey == null){
                mListener.get().onDisConnected(new DefinedException(Err.LINING));
            } else {
                if (ey instanceof DefinedException) {
                    DefinedException defined = (DefinedException) ey;
                    // For these two errors the password is cleared, the listener is told, and the
                    // early return leaves isConnected unchanged.
                    if (defined.getErrorCode() == Err.OFF_LINE_BE_KICKED_BY_OTHER.Code()) {
                        PRIORITY--;
                        SharedUtils.saveString(SharedUtils.KEY_LOGGED_PASSWORD, "");
                        mListener.get().onDisConnected(new DefinedException(Err.OFF_LINE_BE_KICKED_BY_OTHER));
                        return;
                    }else if (defined.getErrorCode() ==  Err.EITHER_USERNAME_OR_PASSWORD_ERROR.Code()) {
                        SharedUtils.saveString(SharedUtils.KEY_LOGGED_PASSWORD, "");
                        mListener.get().onDisConnected(new DefinedException(Err.EITHER_USERNAME_OR_PASSWORD_ERROR));
                        return ;
                    }
                }

                // Any other failure is reported as LINING, carrying the exception's message.
                mListener.get().onDisConnected(new DefinedException(Err.LINING.Code(), ey.getMessage()));
            }
        }
        isConnected = (ey == null && !isConnected);
    }
}
