/*
 * Callback the report model uses to hand back a parsed report list or a submission's raw response.
 */
package com.lorsalia.sp.pages.report.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.report.v.ReportListEntity;

import java.util.List;

public interface ReportContentCallBack extends CommonCallBack {
    void reportListSuccess(List<ReportListEntity> reportList);
    void commitReportContentSuccess(String body);
}
