package com.lorsalia.sp.pages.fragments.newDiscovery.home.v;

import java.util.List;

/**
 * 发现页的一张卡片. cardType: 1 智能推荐, 2 机器人身价排行 (values), 3 大家都在问, 4 热词, 5 找房.
 */
public class NewDiscoveryContentEntity {

    private String cardTitle;
    private int cardType;
    private List<KeyBean> key;
    private List<RobotValuesEntity> values;

    public String getCardTitle() {
        return cardTitle;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public List<KeyBean> getKey() {
        return key;
    }

    public void setKey(List<KeyBean> key) {
        this.key = key;
    }

    public List<RobotValuesEntity> getValues() {
        return values;
    }

    public void setValues(List<RobotValuesEntity> values) {
        this.values = values;
    }

    /**
     * 卡片中的一个问题; desc and iconRes only on the recommendation card.
     */
    public static class KeyBean {

        private String title;
        private String desc;
        private int iconRes;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }
    }
}
