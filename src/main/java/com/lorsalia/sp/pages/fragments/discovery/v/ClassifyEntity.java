package com.lorsalia.sp.pages.fragments.discovery.v;

/**
 * 分类按钮: subject is the shown title, name the H5 path of the module, icon its picture.
 */
public class ClassifyEntity {

    private String name;//模块名(H5路径)
    private String subject;//显示名称
    private String icon;//图标地址

    public String getName() {
        return name;
    }

    public String getSubject() {
        return subject;
    }

    public String getIcon() {
        return icon;
    }
}
