/*
 * Keeps the list a content library screen shows, built from example entries followed by paged
 * library entries for one robot, and relays model results to the view. The view calls the require
 * methods; each forwards to ContentLibraryModel with this object as callback, and the model
 * answers through the result methods or requireFailed. Paging state lives in currentLibraryPage,
 * isLibraryLoadingData and hasLibraryMoreData, which the view also reads. Only one page request
 * may be in flight, and a failure during it rolls the page number back. The view is always given
 * the same mList instance.
 */
package com.lorsalia.sp.pages.contentLibrary.p;

import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.contentLibrary.m.ContentLibraryModel;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryViewInterface;
import com.lorsalia.sp.pages.personalAssistant.chat.v.CommonLanguageEntity;

import java.util.ArrayList;
import java.util.List;

public class ContentLibraryPresenter implements ContentLibraryPresenterInterface, ContentLibraryCallback{

    private ContentLibraryViewInterface mView;
    private ContentLibraryModel mModel;
    /**
     * mList is the combined list handed to the view; examples holds the latest example entries so
     * a reload of page 1 can put them back at the front.
     */
    private List<ContentLibraryEntity> mList, examples;

    /**
     * Page number of the last page request sent; the first-page request resets it to 0 and then
     * increments it, so requested pages start at 1.
     */
    private int currentLibraryPage = 1;
    private int pageLibrarySize = 25;
    public boolean isLibraryLoadingData = false;
    public boolean hasLibraryMoreData = true;

    public ContentLibraryPresenter(ContentLibraryViewInterface mView) {
        this.mView = mView;
        mModel = new ContentLibraryModel();
        mList = new ArrayList<>();
        examples = new ArrayList<>();
    }

    @Override
    public void requireExamplesData(int robotId) {
        if(mModel != null) mModel.modelExampleData(robotId, this);
    }

    @Override
    public void requireFirstContentLibraryList(int robotId, String src) {
        if(isLibraryLoadingData) return;
        // Reset to 0 because requireNextContentLibraryList increments before requesting, so this
        // goes out as page 1; a call made while a page is loading is dropped.
        currentLibraryPage = 0;
        hasLibraryMoreData = true;
        requireNextContentLibraryList(robotId, src);
    }

    @Override
    public void requireNextContentLibraryList(int robotId, String src) {
        if (isLibraryLoadingData) return;
        if (!hasLibraryMoreData) return;
        // Incremented before the request so requireFailed can undo it if the request fails.
        currentLibraryPage++;
        if (mModel != null) {
            // Set before the call so a second scroll or refresh cannot start an overlapping
            // request; cleared in resultContentLibraryList or requireFailed.
            isLibraryLoadingData = true;
            mModel.modelContentList(src, currentLibraryPage, pageLibrarySize, robotId, this);
        }
    }

    @Override
    public void requireDeleteContent(ContentLibraryEntity entity) {
        if (entity == null) return;
        if (mModel != null){
            // The entity's isExample flag picks which model deletion runs.
            if(entity.isExample()){
                mModel.modelDeleteExample(entity, this);
            }else {
                mModel.modelDeleteContent(entity, this);
            }
        }
    }

    @Override
    public void removeLocalExample(ContentLibraryEntity entity) {
        if(entity == null) return;
        // Removes the entry from both lists without a server call, then redraws with the current
        // page number.
        examples.remove(entity);
        mList.remove(entity);
        if(mView != null) mView.resultContentLibraryList(mList, currentLibraryPage);
    }

    @Override
    public void requireUpdateShareStatus(ContentLibraryEntity entity) {
        if (entity == null) return;
        if (mModel != null) mModel.modelContentShare(entity, this);
    }

    @Override
    public void requireUpdateCommonLanguage(int robotId,  int operation, Object object) {
        // Any other type, including null, is ignored silently, so no result callback arrives for
        // it.
        if(!(object instanceof ContentLibraryEntity) && !(object instanceof CommonLanguageEntity)){
            return;
        }
        if(mModel != null) mModel.modelUpdateCommonLanguageStatus(operation, object, robotId, this);
    }

    @Override
    public void resultExampleData(List<ContentLibraryEntity> list) {
        examples.clear();
        examples.addAll(list);
        // Each example not already in mList is inserted at index 0, so examples [A, B] end up as
        // B, A ahead of the loaded entries; contains relies on the entity's equals.
        for(ContentLibraryEntity entity : list){
            if(!mList.contains(entity)) mList.add(0, entity);
        }
        if(mView != null) mView.resultContentLibraryList(mList, currentLibraryPage);
    }

    @Override
    public void resultContentLibraryList(List<ContentLibraryEntity> list) {
        // A full page means more may exist: with a page size of 25, a reply of 25 keeps paging on
        // and a reply of 24 stops it.
        hasLibraryMoreData = list.size() >= pageLibrarySize;
        isLibraryLoadingData = false;
        // Page 1 replaces everything, with the stored examples first; later pages are appended.
        if(currentLibraryPage == 1){
            mList.clear();
            mList.addAll(0, examples);
        }
        mList.addAll(list);
        if(mView != null) mView.resultContentLibraryList(mList, currentLibraryPage);
    }

    @Override
    public void resultUpdatedShareStatus(ContentLibraryEntity entity) {
        if(mView != null) mView.updatedShareStatus(entity);
    }

    @Override
    public void resultContentWasDeleted(ContentLibraryEntity entity) {
        mList.remove(entity);
        // Also dropped from examples so a later page-1 reload does not bring it back.
        if (entity.isExample()) examples.remove(entity);
        if(mView != null) mView.knowledgeDeleted();
    }

    @Override
    public void resultUpdateCommonLanguageStatus(boolean result, Object object) {
        if(mView != null) mView.resultUpdateCommonLanguage(result, object);
    }

    @Override
    public void processing(int percent) {

    }

    @Override
    public void requireSuccess(Object object) {

    }

    @Override
    public void requireFailed(SpException s) {
        // Only a failure while a page is loading undoes the page increment, so the next request
        // asks for the same page again.
        if (isLibraryLoadingData) currentLibraryPage--;
        isLibraryLoadingData = false;
        if(mView != null) mView.failed(s);
    }
}
