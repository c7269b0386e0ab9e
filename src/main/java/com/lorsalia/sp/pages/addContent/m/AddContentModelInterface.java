/*
 * Contract for the add-content data layer, implemented by AddContentModel. Each method starts a
 * request and reports its result or failure through the given AddContentCallback instead of
 * returning a value.
 */
package com.lorsalia.sp.pages.addContent.m;

import com.lorsalia.sp.pages.addContent.p.AddContentCallback;
import com.lorsalia.sp.pages.addContent.v.AddContentLibraryEntity;

public interface AddContentModelInterface {
    void modelSceneList(AddContentCallback callback);
    void modelApplicationList(AddContentCallback callback);
    void modelFormList(int pageNum, int pageSize,int type,AddContentCallback callback);
    void modelFetchKnowledgeDetails(int knowledgeId,AddContentCallback callback);
    void modelSaveContent(AddContentLibraryEntity entity,boolean isAddContent,AddContentCallback callback);
}
