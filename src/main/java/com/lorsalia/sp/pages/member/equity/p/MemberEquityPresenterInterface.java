/*
 * Lets the view start the load; replies reach the view interface.
 */
package com.lorsalia.sp.pages.member.equity.p;

public interface MemberEquityPresenterInterface {

    //请求会员权益和会员等级
    void requireRightsData();

}
