/*
 * Pairs a task category id with the name shown on its tab; it is filled through the constructor
 * and is read-only afterwards.
 */
package com.lorsalia.sp.pages.member.home.v;

/**
 * 任务分类, 会员主页任务标签用
 */
public class MemberTaskKindEntity {

    private String name;//标签上显示的名称
    private int id;//任务分类id

    public MemberTaskKindEntity(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
