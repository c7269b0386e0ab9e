package com.lorsalia.sp.pages.fragments.homeSearch.p;

import com.lorsalia.sp.pages.fragments.homeSearch.v.HomeSearchEntity;

/**
 * Presenter contract the search screen uses to start a search with the given filters.
 */
public interface HomeSearchPersenterInterface {

    void requestSearchData(HomeSearchEntity entity);
}
