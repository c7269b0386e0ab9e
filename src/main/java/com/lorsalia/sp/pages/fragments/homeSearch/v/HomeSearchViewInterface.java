/*
 * What the search presenter needs from a screen: a way to show the returned content list, plus
 * failed from BaseInterface.
 */
package com.lorsalia.sp.pages.fragments.homeSearch.v;

import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentEntity;

import java.util.List;

public interface HomeSearchViewInterface extends BaseInterface{

    void resultSearchList(List<ContentEntity> list);
}
