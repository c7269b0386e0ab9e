/*
 * Contract for loading one page of points records, reported through the callback.
 */
package com.lorsalia.sp.pages.member.integralDetail.m;

import com.lorsalia.sp.pages.member.integralDetail.p.InteralDetailCallback;

public interface InteralDetailModelInterface {
    void interalRecordIndo(InteralDetailCallback callback, int creditsId, String type, int pageNum);
}
