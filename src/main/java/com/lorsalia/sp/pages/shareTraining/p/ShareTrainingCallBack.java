/*
 * Callbacks a model uses to return results to the presenter: a page of shared trainings, a
 * finished thumbs-up, or one training's detail.
 */
package com.lorsalia.sp.pages.shareTraining.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.shareTraining.v.ShareTrainingEntity;

import java.util.List;

public interface ShareTrainingCallBack extends CommonCallBack {

    /**分享列表*/
    void resultShareTrainingList(List<ShareTrainingEntity> data);

    /**点赞*/
    void resultThumbsUp();

    /**训练详情*/
    void resultTrainingDetails(ContentLibraryEntity data);
}
