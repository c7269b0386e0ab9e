/*
 * Drives paged loading of the growth-value list between the view and GrowUpDetailsModel, and acts
 * as the model's callback itself. The request methods and the callbacks share currentPage,
 * haveMoreData and isLoadingMore. A request sets isLoadingMore and advances the page, and the
 * success or failure callback clears the flag, so any new request is ignored until the previous
 * one answers. Results build up in one list that is handed to the view each time.
 */
package com.lorsalia.sp.pages.member.growUpDetails.p;

import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.member.growUpDetails.m.GrowUpDetailsModel;
import com.lorsalia.sp.pages.member.growUpDetails.v.GrowUpDetailsEntity;
import com.lorsalia.sp.pages.member.growUpDetails.v.GrowUpDetailsViewInterface;

import java.util.ArrayList;
import java.util.List;

public class GrowUpDetailsPresenter implements GrowUpDetailsPreInterface, CommonCallBack<List<GrowUpDetailsEntity>> {

    private int currentPage = 0;
    /**
     * Only consulted for pages after the first; set from the size of each page that arrives.
     */
    private boolean haveMoreData = true;
    private boolean isLoadingMore;
    private GrowUpDetailsModel mModel;
    private GrowUpDetailsViewInterface mView;
    private List<GrowUpDetailsEntity> growUpList;

    public GrowUpDetailsPresenter(GrowUpDetailsViewInterface view){
        mView = view;
        mModel = new GrowUpDetailsModel();
        growUpList = new ArrayList<>();
    }

    public boolean isWithoutMoreData(){
        return !haveMoreData;
    }

    public boolean isLoadingMore(){
        return isLoadingMore;
    }

    @Override
    public void requireFirstGrowUpList() {
        if(isLoadingMore) return;
        // Setting the page to 0 lets requireNextGrowUpList advance it to 1, which skips the
        // no-more-data check and makes requireSuccess clear the old entries.
        currentPage = 0;
        requireNextGrowUpList();
    }

    @Override
    public void requireNextGrowUpList() {
        if(isLoadingMore) return;

        isLoadingMore = true;
        currentPage += 1;
        // Example: on page 3 with haveMoreData false, the page becomes 4, is rolled back to 3, and
        // nothing is fetched.
        if(currentPage > 1){
            if(isWithoutMoreData()){
                currentPage -= 1;
                isLoadingMore = false;
                return;
            }
        }
        mModel.fetchGrowUpList(currentPage, this);
    }

    @Override
    public void processing(int i) {

    }

    @Override
    public void requireSuccess(List<GrowUpDetailsEntity> list) {
        if(currentPage == 1){
            growUpList.clear();
        }
        growUpList.addAll(list);
        // Compares against the page size of 15 that the model requests: a full page of 15 means
        // another page may exist, while 7 entries means the end was reached.
        haveMoreData = list.size() >= 15;
        // The same list object is passed every time, so a view that keeps it sees later pages
        // appended in place.
        if(mView != null)
            mView.growUpList(currentPage, growUpList);
        isLoadingMore = false;
    }

    @Override
    public void requireFailed(SpException e) {
        if(mView != null)
            mView.failed(e);
        // Undoes the increment made by the request, so a retry asks for the same page again.
        currentPage -= 1;
        isLoadingMore = false;
    }
}
