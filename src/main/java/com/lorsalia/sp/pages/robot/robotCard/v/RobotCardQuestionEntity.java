/*
 * One frequently asked question on a robot card: the knowledge id as a String, the question text
 * and how often it was asked.
 */
package com.lorsalia.sp.pages.robot.robotCard.v;

/**
 * 机器人名片上的常见问题
 */
public class RobotCardQuestionEntity {

    private String id;//知识id
    private String question;//问题
    private int frequency;//被问次数

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public int getFrequency() {
        return frequency;
    }
}
