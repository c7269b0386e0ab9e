/*
 * Model contract for reporting: submit report text with attached files, or fetch a report list by
 * parent id, answering through ReportContentCallBack.
 */
package com.lorsalia.sp.pages.report.m;

import com.lorsalia.sp.pages.report.p.ReportContentCallBack;

import java.util.ArrayList;

public interface ReportContentModInterface {

    public  void requestReportContent(String content, ArrayList<String> urls,String reportedId, int reportedType, int typeId, ReportContentCallBack callBack);

    void requestGetReportList( int id, ReportContentCallBack callBack);
}
