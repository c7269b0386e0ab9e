/*
 * Contract for looking up one user by id, answered through SearchCallBack.
 */
package com.lorsalia.sp.pages.search.common.m;

import com.lorsalia.sp.pages.search.common.p.SearchCallBack;

public interface SearchModelInterface {
    void requireUser(String userId, SearchCallBack callBack);
}
