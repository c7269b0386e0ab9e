package com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v;

import java.util.List;

/**
 * 应用分类及其应用. The first group holds the user's own apps (classifyId 0).
 */
public class AppMenuEntity {

    private int id;//分类id
    private String name;//分类名称
    private List<ModuleListBean> moduleList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    /**
     * 一个应用. type 1 opens homeUrl in ThirdAppActivity, other types the H5 page named by name.
     * id -1 (机器人) and -2 (全部) are local entries with a local icon (iconRes).
     */
    public static class ModuleListBean {

        private int id;
        private int classifyId;//所属分类
        private String subject;//显示名称
        private String name;//模块名, H5 路径; type 1 为页面标题
        private String icon;
        private int iconRes;
        private int type;
        private String homeUrl;
        private boolean selected;//已加入我的应用

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getClassifyId() {
            return classifyId;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public int getType() {
            return type;
        }

        public String getHomeUrl() {
            return homeUrl;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
