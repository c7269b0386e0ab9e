/*
 * Requests a view makes: start or continue keyword paging, toggle a thumbs-up, or load one
 * training's detail.
 */
package com.lorsalia.sp.pages.shareTraining.p;

public interface ShareTrainingPersenterInterface {

    /**分享列表*/
    void requireFirstShareTrainingList(String keyword);
    void requireNextShareTrainingList(String keyword);

    /**点赞*/
    void requireThumbsUp(int id);

    /**训练详情*/
    void requireTrainingDetails(int id);
}
