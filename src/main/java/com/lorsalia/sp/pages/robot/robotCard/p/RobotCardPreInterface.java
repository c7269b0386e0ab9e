package com.lorsalia.sp.pages.robot.robotCard.p;

/**
 * Actions the view triggers. Paging state lives in the implementation, so
 * requireFirstKnowledgeList must run before requireNextKnowledgeList can do anything.
 */
public interface RobotCardPreInterface {

    /**
     * 请求问题答案详情
     * @param id            问题 ID
     */
    void requireKnowledgeDetails(String id);

    /**
     * 请求机器人信息
     * @param robotId                   robotId
     */
    void requireRobotInfo(String robotId);

    /**
     * 请求第一页
     * @param robotId                   robotId
     */
    void requireFirstKnowledgeList(String robotId);

    /**
     * 请求下一页
     */
    void requireNextKnowledgeList();


}
