package com.lorsalia.sp.pages.assistant.v;

/**
 * 候选知识: a question the robot offers; id -1 marks the local "next page" entry.
 */
public class CandidateKnowledgeRobotEntity {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
