/*
 * Callback the model calls with each fetched content page; failures arrive through the inherited
 * requireFailed.
 */
package com.lorsalia.sp.pages.fragments.discovery.v.content.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentEntity;

import java.util.List;

public interface ContentCallBack extends CommonCallBack {

    void contentList(List<ContentEntity> list);
}
