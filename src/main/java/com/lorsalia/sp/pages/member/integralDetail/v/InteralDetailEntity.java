/*
 * Holds one page of points records, each with the creation time as text, a remark and a signed
 * change value.
 */
package com.lorsalia.sp.pages.member.integralDetail.v;

import java.util.List;

/**
 * 积分明细的一页
 */
public class InteralDetailEntity {

    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }

    /**
     * 一条积分变动
     */
    public static class RecordsBean {
        private String createdTime;
        private String remarks;//说明
        /**
         * Example: 30 is a gain of 30 points and -30 a deduction of 30.
         */
        private int changeValue;//变动值, 负数为扣除

        public String getCreatedTime() {
            return createdTime;
        }

        public String getRemarks() {
            return remarks;
        }

        public int getChangeValue() {
            return changeValue;
        }
    }
}
