/*
 * Adds to the common callback a success hook receiving one parsed page of records.
 */
package com.lorsalia.sp.pages.member.integralDetail.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.member.integralDetail.v.InteralDetailEntity;

public interface InteralDetailCallback extends CommonCallBack {
    void interalRecordSuccess(InteralDetailEntity entityList);
}
