/*
 * Holds one growth-value record: a title, the creation time as text, a type flag and the value.
 */
package com.lorsalia.sp.pages.member.growUpDetails.v;

/**
 * 成长值明细的一条记录. type 为 1 时不显示分值
 */
public class GrowUpDetailsEntity {

    private String title;
    private String createdTime;
    private int type;
    /**
     * getValue returns the value whatever the type is.
     */
    private int value;//成长值

    public String getTitle() {
        return title;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
