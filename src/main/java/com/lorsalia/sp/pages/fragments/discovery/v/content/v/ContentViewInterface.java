/*
 * Contract the presenter uses to hand the fragment its built-up content list and the current page.
 */
package com.lorsalia.sp.pages.fragments.discovery.v.content.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

public interface ContentViewInterface extends BaseInterface {

    void contentData(int page, List<ContentEntity> list);
}
