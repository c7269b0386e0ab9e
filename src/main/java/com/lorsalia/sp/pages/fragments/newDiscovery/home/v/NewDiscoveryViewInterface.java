package com.lorsalia.sp.pages.fragments.newDiscovery.home.v;

import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v.AppMenuEntity;
import com.lorsalia.sp.views.bannerView.BannerEntity;

import java.util.List;

/**
 * 描述: 发现接口
 */
public interface NewDiscoveryViewInterface extends BaseInterface{

    //轮播图
    void bannerList(List<BannerEntity> list, boolean showBg);

    //类型
    void typeList(List<AppMenuEntity.ModuleListBean> list);

    //内容
    void contentList(List<NewDiscoveryContentEntity> list);

}
