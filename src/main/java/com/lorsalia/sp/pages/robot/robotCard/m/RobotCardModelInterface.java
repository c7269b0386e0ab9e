package com.lorsalia.sp.pages.robot.robotCard.m;

import com.lorsalia.sp.pages.robot.robotCard.p.RobotCardCallBack;

/**
 * Network operations for the robot card. Results and failures come back only through
 * RobotCardCallBack.
 */
public interface RobotCardModelInterface {


    void modelRobotInfo(String robotId, RobotCardCallBack callBack);

    /**
     * 请求机器人知识列表
     * @param pageSize                  一页多少条数据
     * @param pageNum                   当前第几页
     * @param callBack                  callBack
     */
    void modelRobotKnowledgeList(String robotId, int pageSize, int pageNum, RobotCardCallBack callBack);

}
