/*
 * View-facing entry point for requesting a page of points records.
 */
package com.lorsalia.sp.pages.member.integralDetail.p;

public interface InteralDatailPresenterInterface {
    void requireInteralDatailData(int creditsId, String type, int pageNum);
}
