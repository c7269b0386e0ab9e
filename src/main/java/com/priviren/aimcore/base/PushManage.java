/*
 * Manages device push settings. Each public method queues one MXMPPConnection call on ThreadPool's
 * normal pool and forwards the caller's callback to it, so results arrive asynchronously and
 * nothing is stored here. addPushToken and clearDevicePush manage the device token. The boolean
 * methods switch push globally, per single chat user, for night quiet mode and for message
 * details. getBottonPush reads a DTPush value back.
 */
package com.priviren.aimcore.base;

import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTPush;
import com.priviren.aimcore.DTValueCallBack;
import com.priviren.aimcore.listener.DTListener;
import com.priviren.aimcore.utils.ThreadPool;
import com.priviren.aimcore.xmpp.MXMPPConnection;

/**
 * @description：消息推送管理类
 */
public class PushManage {

    /**
     * 设备TOKEN上传接口
     *
     * @param token
     */
    public void addPushToken(final String token, final DTCallBack callbackCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The token is forwarded unchanged, with no check for null or empty before the
                // task is queued.
                MXMPPConnection.getInstance().addPushToken(token, callbackCode);

            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }


    /**
     * 清除设备token
     */
    public void clearDevicePush(final DTCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().clearDevicePush(callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 开启或关闭推送
     *
     * @param isPush
     */
    public void isOpenPush(final boolean isPush, final DTCallBack callbackCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The flag is the desired state, so true and false reach the same call; calling
                // twice with the same value submits two identical tasks.
                MXMPPConnection.getInstance().isOpenPush(isPush, callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 开启或关闭单聊信息推送
     *
     * @param bReceivePush
     * @param userName
     * @param callbackCode
     */
    public void updateSingleChatPushStatus(final boolean bReceivePush, final String userName, final DTCallBack callbackCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The flag applies only to userName. Note the argument order: flag first, then
                // user, matching updateSingleChatPushStatus on the connection.
                MXMPPConnection.getInstance().updateSingleChatPushStatus(bReceivePush, userName, callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 开启夜间免干扰模式
     *
     * @param isDisturbNight
     */
    public void isNightNoPush(final boolean isDisturbNight, final DTCallBack callbackCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Like isOpenPush, the boolean is passed as the target state rather than as a
                // toggle.
                MXMPPConnection.getInstance().isNightNoPush(isDisturbNight, callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 开启消息详情推送
     *
     * @param isDetail
     */
    public void isDetailPush(final boolean isDetail, final DTCallBack callbackCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().isDetailPush(isDetail, callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 获取底部凸显消息开关
     */
    public void getBottonPush(final DTValueCallBack<DTPush> callbackCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // This is the only read here: the value arrives as a DTPush through
                // DTValueCallBack rather than the DTCallBack the setters take.
                MXMPPConnection.getInstance().getBottonPush(callbackCode);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }


    private DTListener getDTListener() {
        return DTClient.getInstance().getCommonListener();
    }
}
