/*
 * One report category: an id and its display name, read-only after parsing.
 */
package com.lorsalia.sp.pages.report.v;

/**
 * 举报类型
 */
public class ReportListEntity {

    private int id;
    private String name;//类型名称

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
