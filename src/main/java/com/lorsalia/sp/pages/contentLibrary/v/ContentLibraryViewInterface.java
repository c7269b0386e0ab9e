/*
 * Callbacks that a content library view implements to receive a page of items with its total,
 * phrase update results, share-status changes and a deleted-knowledge notice.
 */
package com.lorsalia.sp.pages.contentLibrary.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

public interface ContentLibraryViewInterface extends BaseInterface {

    void resultContentLibraryList(List<ContentLibraryEntity> list, int total);

    void resultUpdateCommonLanguage(boolean status, Object result);

    void updatedShareStatus(ContentLibraryEntity entity);

    /**
     * 知识库知识已删除
     */
    void knowledgeDeleted();

}
