/*
 * Callbacks the report presenter uses to hand back a finished commit or a report list.
 */
package com.lorsalia.sp.pages.report.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

public interface ReportContentViewInterface  extends BaseInterface{
    void resultReportCommit();
    void resultReportList(List<ReportListEntity> mReportListEntityList);
}
