/*
 * The calls ShareTrainingPresenter makes back to its screen: a page of shared items with its page
 * type, a training detail result, and success of a thumbs-up.
 */
package com.lorsalia.sp.pages.shareTraining.v;

import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;

import java.util.List;

public interface ShareTrainingViewInterface extends BaseInterface {

    /**
     * 返回分享知识列表
     * @param list
     * @param pageType
     */
    void resultShareTrainingList(List<ShareTrainingEntity> list, int pageType);

    /**
     * 返回训练详情
     */
    void resultTrainingDetail(ContentLibraryEntity entity);

    /**
     * 点赞
     */
    void resultThumbsUp();

}
