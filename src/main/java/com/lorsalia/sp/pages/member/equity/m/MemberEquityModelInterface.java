/*
 * Model contract: one request for grade data, answered through MemberEquityCallBack.
 */
package com.lorsalia.sp.pages.member.equity.m;

import com.lorsalia.sp.pages.member.equity.p.MemberEquityCallBack;

public interface MemberEquityModelInterface {

    void equityRightsInfo(MemberEquityCallBack callback);

}
