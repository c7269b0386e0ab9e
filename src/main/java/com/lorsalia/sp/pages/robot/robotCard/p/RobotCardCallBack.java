/*
 * Carries robot card results from the model back to the presenter, with one method for each
 * successful fetch; failures arrive through requireFailed, inherited from CommonCallBack.
 */
package com.lorsalia.sp.pages.robot.robotCard.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.robot.robotCard.v.RobotCardQuestionEntity;
import com.lorsalia.sp.pages.robot.robotCard.v.RobotInfoEntity;

import java.util.List;

public interface RobotCardCallBack extends CommonCallBack {

    /**
     * 返回机器人信息
     * @param robotInfoEntity                   RobotInfoEntity
     */
    void resultRobotInfo(RobotInfoEntity robotInfoEntity);

    /**
     * 返回机器人推荐问题列表
     * @param list                          问题列表
     */
    void resultKnowledgeList(List<RobotCardQuestionEntity> list);
}
