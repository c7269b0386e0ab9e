/*
 * Plain data holder, extending BaseEntity, for award status: one growth status and a list of
 * credit statuses. Each status is a name plus two flags, one for the day and one for the month.
 * There is no logic beyond getters and setters, and both fields stay null until their setters are
 * called.
 */
package com.lorsalia.sp.pages.member.home.v;

import com.lorsalia.sp.base.BaseEntity;

import java.util.List;

public class GetAwardEntity extends BaseEntity {

    /**
     * A single growth entry, while credits come as a list, so callers read one growth status but
     * loop over credit entries.
     */
    private GrowthStatusBean growthStatus;
    private List<CreditsStatusBean> creditsStatus;

    public GrowthStatusBean getGrowthStatus() {
        return growthStatus;
    }

    public void setGrowthStatus(GrowthStatusBean growthStatus) {
        this.growthStatus = growthStatus;
    }

    public List<CreditsStatusBean> getCreditsStatus() {
        return creditsStatus;
    }

    public void setCreditsStatus(List<CreditsStatusBean> creditsStatus) {
        this.creditsStatus = creditsStatus;
    }

    /**
     * Has the same three fields as CreditsStatusBean, but the two are separate types and cannot be
     * used in place of each other.
     */
    public static class GrowthStatusBean {

        private String name;
        private boolean dayValue;//每日是否已获取
        private boolean monthValue;//每月是否获取

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isDayValue() {
            return dayValue;
        }

        public void setDayValue(boolean dayValue) {
            this.dayValue = dayValue;
        }

        public boolean isMonthValue() {
            return monthValue;
        }

        public void setMonthValue(boolean monthValue) {
            this.monthValue = monthValue;
        }
    }

    public static class CreditsStatusBean {

        private String name;
        /**
         * Same daily flag as in GrowthStatusBean, read through isDayValue.
         */
        private boolean dayValue;
        private boolean monthValue;//本月

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isDayValue() {
            return dayValue;
        }

        public void setDayValue(boolean dayValue) {
            this.dayValue = dayValue;
        }

        public boolean isMonthValue() {
            return monthValue;
        }

        public void setMonthValue(boolean monthValue) {
            this.monthValue = monthValue;
        }
    }
}
