package com.lorsalia.sp.pages.settingRemarks.v;

import java.util.List;

/**
 * 助理场景, or 行业 with its sub-industries (children); id 0 is the local "无" entry.
 */
public class RobotSceneEntity {

    private int id;
    private String name;
    private List<ChildrenBean> children;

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

    public List<ChildrenBean> getChildren() {
        return children;
    }

    /**
     * 下级行业
     */
    public static class ChildrenBean {

        private String name;

        public String getName() {
            return name;
        }
    }
}
