/*
 * Holds one app that an answer can carry, with id, name, description and identifier set through
 * the constructor. Only the name can be read back.
 */
package com.lorsalia.sp.pages.addContent.v;

/**
 * 机器人应用 (收款, 添加好友, 打电话)
 */
public class ApplicationEntity {

    private int id;
    private String name;//应用名
    private String description;//说明
    private String identifier;//标识

    public ApplicationEntity() {
    }

    public ApplicationEntity(int id, String name, String description, String identifier) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

}
