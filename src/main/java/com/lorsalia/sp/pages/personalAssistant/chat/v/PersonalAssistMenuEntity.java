/*
 * Mutable menu item with an int id, an int icon and a label text, all filled through setters.
 */
package com.lorsalia.sp.pages.personalAssistant.chat.v;

/**
 * 个人助理菜单项 (local): id 1 设置, 2 练技能, 3 我的表单, 4 常用技能.
 */
public class PersonalAssistMenuEntity {

    private int id;
    /**
     * An int, unlike the URL strings that the server entities use for images.
     */
    private int imgRes;//图标
    private String text;//名称

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
