/*
 * Data-source contract for the discovery content lists: each method takes an area, coordinates, a
 * one-based page number and a page size, and reports through the callback.
 */
package com.lorsalia.sp.pages.fragments.discovery.v.content.m;

import com.lorsalia.sp.pages.fragments.discovery.v.content.p.ContentCallBack;

public interface ContentModelInterface {

    void modelSelection(String area, String lat, String lon, int currentPage, int pageSize, ContentCallBack callBack);

    void modelService(String area, String lat, String lon, int currentPage, int pageSize, ContentCallBack callBack);

    void modelSearchContent(String area, String lat, String lon, int currentPage, int pageSize, ContentCallBack callBack);
}
