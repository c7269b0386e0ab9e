/*
 * Runs paged keyword search over shared trainings and forwards thumbs-up and detail requests,
 * sitting between a ShareTrainingModel and a ShareTrainingViewInterface. Each request goes to the
 * model with this object as the callback. Page results build up in mList, and the whole list is
 * passed to the view with the current page number. isLoadingData allows only one page request at a
 * time. A new search that arrives during a load is parked and started once that load finishes or
 * fails.
 */
package com.lorsalia.sp.pages.shareTraining.p;

import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.shareTraining.m.ShareTrainingModel;
import com.lorsalia.sp.pages.shareTraining.v.ShareTrainingEntity;
import com.lorsalia.sp.pages.shareTraining.v.ShareTrainingViewInterface;

import java.util.ArrayList;
import java.util.List;

public class ShareTrainingPresenter implements ShareTrainingPersenterInterface,ShareTrainingCallBack {

    private ShareTrainingViewInterface mView;
    private ShareTrainingModel mModel;
    private List<ShareTrainingEntity> mList;

    private int currentPage = 1;
    private int pageSize = 15;

    public boolean isLoadingData = false;
    public boolean hasMoreData = true;

    private boolean hasPendingSearch = false;
    private String pendingKeyword;

    /**
     * Starts the parked search if there is one and returns true. Callers then drop the result they
     * just received, because it belongs to the replaced keyword.
     */
    private boolean restartPendingSearch() {
        if(!hasPendingSearch)
            return false;
        hasPendingSearch = false;
        requireFirstShareTrainingList(pendingKeyword);
        return true;
    }

    public ShareTrainingPresenter(ShareTrainingViewInterface view){
        this.mView = view;
        mModel = new ShareTrainingModel();
        mList = new ArrayList <>();
    }

    @Override
    public void requireFirstShareTrainingList(String keyword) {
        // A search made during a load is parked, not dropped; a later one overwrites the parked
        // keyword.
        if(isLoadingData){
            pendingKeyword = keyword;
            hasPendingSearch = true;
            return;
        }
        // Set to 0 so that the increment in the next-page request asks for page 1.
        currentPage = 0;
        hasMoreData = true;
        requireNextShareTrainingList(keyword);
    }

    @Override
    public void requireNextShareTrainingList(String keyword) {
        if(isLoadingData)
            return;
        if(!hasMoreData)
            return;
        // Incremented before the call so that failure handling can step it back.
        currentPage ++;
        isLoadingData = true;
        if(mModel != null)
            mModel.modelShareTrainingList(keyword, currentPage, pageSize, this);
    }

    @Override
    public void requireThumbsUp(int id) {
        if(mModel != null)
            mModel.modelThumbsUp(id,this);
    }

    @Override
    public void requireTrainingDetails(int id) {
        if(mModel != null){
            mModel.modelTrainingDetails(id,this);
        }
    }

    @Override
    public void resultShareTrainingList(List<ShareTrainingEntity> data) {
        // A full page means more may follow: 15 items keeps hasMoreData true, while 9 sets it
        // false.
        hasMoreData = data.size() >= pageSize;
        isLoadingData = false;
        if(restartPendingSearch())
            return;
        // Page 1 replaces the accumulated list; later pages are appended to it.
        if(currentPage ==1)
            mList.clear();
        mList.addAll(data);
        if(mView != null)
            mView.resultShareTrainingList(mList,currentPage);
    }

    @Override
    public void resultThumbsUp() {
        if(mView != null)
            mView.resultThumbsUp();
    }

    @Override
    public void resultTrainingDetails(ContentLibraryEntity data) {
        if(mView!= null)
            mView.resultTrainingDetail(data);
    }

    @Override
    public void requireFailed(SpException e) {
        if(isLoadingData){
            // Steps back past the page that failed, so the next request asks for it again.
            currentPage --;
            isLoadingData = false;
            if(restartPendingSearch())
                return;
        }
        isLoadingData = false;
        if(mView != null)
            mView.failed(e);
    }

    @Override
    public void processing(int percent) {

    }

    @Override
    public void requireSuccess(Object data) {

    }
}
