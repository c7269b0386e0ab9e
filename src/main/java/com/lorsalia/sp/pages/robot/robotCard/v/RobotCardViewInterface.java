/*
 * Callbacks that hand results to the robot card screen: the robot's info, a page of its questions
 * and one question's details, all implemented by RobotCardActivity.
 */
package com.lorsalia.sp.pages.robot.robotCard.v;

import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;

import java.util.List;

public interface RobotCardViewInterface extends BaseInterface {

    /**
     * 获取机器人信息
     * @param result
     */
    void robotInfo(RobotInfoEntity result);

    /**
     * 获取机器人的问题列表
     * @param result
     */
    void knowledgeList(List<RobotCardQuestionEntity> result);

    /**
     * 问题详情
     * @param result
     */
    void knowledgeDetails(ContentLibraryEntity result);
}
