/*
 * Delivers the parsed city list via resultSiteCity; failures come through the inherited
 * requireFailed.
 */
package com.lorsalia.sp.pages.classification.location.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.classification.location.v.CityEntity;

import java.util.List;

public interface ClassLocationCallBack extends CommonCallBack {

    void resultSiteCity(List<CityEntity> mList);

}
