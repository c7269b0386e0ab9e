/*
 * Callback for search replies: success delivers the parsed content list, and failures use the
 * methods inherited from CommonCallBack.
 */
package com.lorsalia.sp.pages.fragments.homeSearch.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentEntity;

import java.util.List;

public interface HomeSearchCallBack extends CommonCallBack{
    void homeSeachSuccess(List<ContentEntity> list);
}
