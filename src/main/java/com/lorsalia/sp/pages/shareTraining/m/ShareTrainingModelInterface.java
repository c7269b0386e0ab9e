/*
 * Network operations for shared training, each reporting through the given callback: a paged list
 * with an optional keyword, liking an item, and loading its details.
 */
package com.lorsalia.sp.pages.shareTraining.m;

import com.lorsalia.sp.pages.shareTraining.p.ShareTrainingCallBack;

public interface ShareTrainingModelInterface {

    void modelShareTrainingList(String keyword, int pageNum, int pageSize, ShareTrainingCallBack callback);  //共享列表

    void modelThumbsUp(int id, ShareTrainingCallBack callback);   //点赞

    void modelTrainingDetails(int id, ShareTrainingCallBack callback);    // 共享训练详情
}
