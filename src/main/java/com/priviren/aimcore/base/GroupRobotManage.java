/*
 * Turns each group robot request into a background task. Every public method wraps one
 * MXMPPConnection call in an anonymous Runnable and submits it to ThreadPool's normal pool, so the
 * caller returns at once. The outcome reaches the caller only through the callback it passed,
 * which is forwarded unchanged. The class keeps no state of its own, and all calls share the
 * MXMPPConnection singleton. The four list queries reach the same groupRobots call and differ only
 * in the keyword string and the boolean flag: false for robots in the group, true for bound
 * robots.
 */
package com.priviren.aimcore.base;

import com.priviren.aimcore.DTCallBack;
import com.priviren.aimcore.DTMember;
import com.priviren.aimcore.DTValueCallBack;
import com.priviren.aimcore.utils.ThreadPool;
import com.priviren.aimcore.xmpp.DTGroupRobot;
import com.priviren.aimcore.xmpp.MXMPPConnection;

import java.util.List;

/**
 * 群机器人管理类
 *
 */
public class GroupRobotManage {

    /**
     * 拉取群内机器人列表
     *
     * @param groupId
     * @param callBack
     */
    public void fetchRobots(String groupId, DTValueCallBack<List<DTMember>> callBack) {
        // The anonymous class captures the parameters, so they must stay effectively final.
        // groupId and callBack are read when the task runs on a pool thread, not when fetchRobots
        // is called.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // An empty keyword with flag false requests the unfiltered list of robots in the
                // group; searchRobots makes the same call with its keyword in place of "".
                MXMPPConnection.getInstance().groupRobots(groupId, "", false, callBack);
            }
        };
        // Submission is the last step, so an exception thrown inside groupRobots is raised on the
        // pool thread and never propagates back to the caller of fetchRobots.
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);

    }

    /**
     * 拉取群绑定机器人列表
     *
     * @param groupId
     * @param callBack
     */
    public void fetchBindRobots(String groupId, DTValueCallBack<List<DTMember>> callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // This is the same request as fetchRobots except that the flag is true, which
                // selects bound robots. For example, fetchBindRobots("g1", cb) runs
                // groupRobots("g1", "", true, cb).
                MXMPPConnection.getInstance().groupRobots(groupId, "", true, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 根据关键字搜索进群机器人
     *
     * @param groupId
     * @param keyWord
     * @param callBack
     */
    public void searchRobots(String groupId, String keyWord, DTValueCallBack<List<DTMember>> callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The caller's keyword replaces the empty string, and the flag stays false, so the
                // search covers robots in the group rather than bound ones.
                MXMPPConnection.getInstance().groupRobots(groupId, keyWord, false, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 根据关键字搜索绑定机器人
     *
     * @param groupId
     * @param keyWord
     * @param callBack
     */
    public void searchBindRobots(String groupId, String keyWord, DTValueCallBack<List<DTMember>> callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Combines both variations: the caller's keyword filters the list and true selects
                // bound robots.
                MXMPPConnection.getInstance().groupRobots(groupId, keyWord, true, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 创建群机器人
     *
     * @param groupId
     * @param robots
     * @param callBack
     */
    public void createRobot(String groupId, String robots, DTCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // robots is a single String passed through as is; any format it must follow is set
                // by createGroupRobot and is not checked here.
                MXMPPConnection.getInstance().createGroupRobot(groupId, robots, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 绑定群机器人
     *
     * @param groupId
     * @param robots
     * @param callBack
     */
    public void bindRobot(String groupId, String robots, DTCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Binding takes the same groupId and robots pair as createRobot but goes to
                // addRobot2Group, with a plain DTCallBack for the result.
                MXMPPConnection.getInstance().addRobot2Group(groupId, robots, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 机器人开启关闭推送
     * @param groupId
     * @param userName
     * @param callBack
     */
    public void changeRobotPushState(String groupId, String userName, DTCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().changeRobotPushStateByGroup(groupId, userName, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

   /**
    * 获取群机器人详情
    * @param groupId
    * @param userName
    * @param callBack
    */
    public void fetchRobotDetails(String groupId, String userName, DTValueCallBack<DTGroupRobot> callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MXMPPConnection.getInstance().fetchGroupRobotDetails(groupId, userName, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 解绑群内机器人
     *
     * @param groupId
     * @param userName
     * @param callBack
     */
    public void unbindRobot(String groupId, String userName, DTValueCallBack<DTGroupRobot> callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The callback is typed DTValueCallBack<DTGroupRobot>, like fetchRobotDetails, so
                // callers supply a value callback here rather than the DTCallBack that bindRobot
                // takes.
                MXMPPConnection.getInstance().removeRobotFromGroup(groupId, userName,callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * 更新机器人属性
     *
     * @param robots
     */
    public void updateRobotInfo(String groupId, String robots, DTCallBack callBack) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Unlike fetchRobotDetails and unbindRobot, edits use a plain DTCallBack, and
                // neither groupId nor robots is checked before the task is queued.
                MXMPPConnection.getInstance().editGroupRobot(groupId, robots, callBack);
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }
}
