package com.lorsalia.sp.pages.contentLibrary.m;

import com.lorsalia.sp.pages.contentLibrary.p.ContentLibraryCallback;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;

/**
 * Every method returns void, so results and errors reach the caller only through
 * ContentLibraryCallback.
 */
public interface ContentLibraryModelInterface {


    /**
     * Loads the examples attached to the common-language item with id commonId.
     */
    void modelExampleData(int commonId, ContentLibraryCallback callback);

    /**
     * Deletes one example. The example's id and robot id select it on the server.
     */
    void modelDeleteExample(ContentLibraryEntity example, ContentLibraryCallback callback);

    /**
     * 获取内容库数据
     *
     * @param keyword       关键字
     * @param page          ---------分页功能
     * @param pageSize
     * @param isHonestRobot 机器人id
     * @param callback
     */
    void modelContentList(String keyword, int page, int pageSize, int isHonestRobot, ContentLibraryCallback callback);

    /**
     * 删除内容库中的内容
     *
     * @param contentLibraryEntity
     * @param callback
     */
    void modelDeleteContent(ContentLibraryEntity contentLibraryEntity, ContentLibraryCallback callback);

    /**
     * 更新内容
     *
     * @param requestType 请求类型
     * @param object      实体类
     * @param page
     * @param callback
     */
    void modelUpdateCommonLanguageStatus(int requestType, Object object, int page, ContentLibraryCallback callback);

    /**
     * 设置共享状态
     *
     * @param contentLibraryEntity
     * @param callback
     */

    void modelContentShare(ContentLibraryEntity contentLibraryEntity, ContentLibraryCallback callback);
}
