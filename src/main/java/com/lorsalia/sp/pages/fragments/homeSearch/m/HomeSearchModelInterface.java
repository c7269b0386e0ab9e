/*
 * Contract for the search data source: it takes the search filters and reports the outcome through
 * the given callback.
 */
package com.lorsalia.sp.pages.fragments.homeSearch.m;

import com.lorsalia.sp.pages.fragments.homeSearch.p.HomeSearchCallBack;
import com.lorsalia.sp.pages.fragments.homeSearch.v.HomeSearchEntity;

public interface HomeSearchModelInterface {
    void modelSearchList(HomeSearchEntity entity, HomeSearchCallBack callBack);
}
