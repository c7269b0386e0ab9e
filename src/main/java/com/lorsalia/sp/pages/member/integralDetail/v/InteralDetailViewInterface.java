/*
 * Presenter-facing callbacks: first-page results replace the list, later pages append.
 */
package com.lorsalia.sp.pages.member.integralDetail.v;

import com.lorsalia.sp.base.BaseInterface;

public interface InteralDetailViewInterface extends BaseInterface {

    void interalDetail(InteralDetailEntity entityList);

    void interalMoreDeatail(InteralDetailEntity entityList);
}
