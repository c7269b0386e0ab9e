/*
 * Describes one membership grade: its number, its display name and the rights that grade grants.
 * Each right carries a name, an icon, html remarks and a receiveWay flag.
 */
package com.lorsalia.sp.pages.member.equity.v;

import java.util.List;

/**
 * 会员等级及其权益
 */
public class MemberEquityEntity {

    private int grade;//等级
    private String membershipName;//等级名称
    private List<RightsListBean> rightsList;//该等级的权益

    public int getGrade() {
        return grade;
    }

    public String getMembershipName() {
        return membershipName;
    }

    public List<RightsListBean> getRightsList() {
        return rightsList;
    }

    @Override
    public String toString() {
        // rightsList is printed through each RightsListBean.toString, which shows only name and
        // receiveWay.
        return "MemberEquityEntity{" +
                "grade=" + grade +
                ", membershipName='" + membershipName + '\'' +
                ", rightsList=" + rightsList +
                '}';
    }

    /**
     * 一项权益, remarks 是 html 说明; receiveWay 为 0 时可领取
     */
    public static class RightsListBean {
        private String name;
        private String icon;
        private String remarks;
        /**
         * Plain int with no setter, so it keeps the value it was parsed with.
         */
        private int receiveWay;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getRemarks() {
            return remarks;
        }

        public int getReceiveWay() {
            return receiveWay;
        }

        @Override
        public String toString() {
            // Icon and the html remarks are left out of this string.
            return "RightsListBean{" +
                    "name='" + name + '\'' +
                    ", receiveWay=" + receiveWay +
                    '}';
        }
    }
}
