/*
 * Presenter actions the report pages call to submit a report or to load a list.
 */
package com.lorsalia.sp.pages.report.p;

import java.util.ArrayList;

public interface ReportContentPreInterface {
    void reportContent(String content, ArrayList urls, String id, int type, int typeId);
    void reportGetReportData(int id);
}
