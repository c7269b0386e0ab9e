/*
 * Model contract for loading the city list asynchronously into a callback.
 */
package com.lorsalia.sp.pages.classification.location.m;

import com.lorsalia.sp.pages.classification.location.p.ClassLocationCallBack;

public interface ClassLocationModelInterface {

    //  获取城市列表信息
    void requierSiteCity(ClassLocationCallBack callBack);
}
