/*
 * Result methods a content library model calls on its listener, alongside those of CommonCallBack;
 * each one hands back the entities or the outcome that a model request produced.
 */
package com.lorsalia.sp.pages.contentLibrary.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;

import java.util.List;

public interface ContentLibraryCallback extends CommonCallBack{

    /**
     * 返回例子的数据
     * @param list
     */
    void resultExampleData(List<ContentLibraryEntity> list);

    /**
     * 返回数据
     * @param list
     */
    void resultContentLibraryList(List<ContentLibraryEntity> list);
    void resultUpdatedShareStatus(ContentLibraryEntity entity);
    void resultContentWasDeleted(ContentLibraryEntity entity);
    void resultUpdateCommonLanguageStatus(boolean result, Object object);
}
