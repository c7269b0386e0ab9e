package com.lorsalia.sp.pages.assistant.v;

/**
 * 积分查询结果的一项: the account's credit kind, its id and balance.
 */
public class AssistIntegralEntity {

    private int id;//积分账户id
    private String name;//积分名称
    private int creditsNum;//积分余额

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCreditsNum() {
        return creditsNum;
    }
}
