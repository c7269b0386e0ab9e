/*
 * Contract for fetching a user by id, with results delivered to a SearchCallBack.
 */
package com.lorsalia.sp.pages.search.m;

import com.lorsalia.sp.pages.search.p.SearchCallBack;

public interface SearchModelInterface {
    void requireUser(String parallelId, SearchCallBack callBack);
}
