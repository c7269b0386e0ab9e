/*
 * Keeps the paging state for one discovery content list and connects the fragment, the local cache
 * and ContentModel. The type fixed at construction, 0 or 1, selects which page counter, loading
 * flag and has-more flag are used and which model method runs. Cached pages are shown first, then
 * a network page is requested. Results build up in one entities list that is handed to the view by
 * reference, and on failure the cache fills in the page.
 */
package com.lorsalia.sp.pages.fragments.discovery.v.content.p;

import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.classification.location.v.CityEntity;
import com.lorsalia.sp.pages.fragments.discovery.v.DiscoveryViewInterface;
import com.lorsalia.sp.pages.fragments.discovery.v.content.m.ContentModel;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentEntity;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentViewInterface;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ContentPresenter implements ContentPreInterface, ContentCallBack {

    private ContentViewInterface mView;
    private ContentModel mModel;
    private int currentType;
    private List<ContentEntity> entities;
    /**
     * One-based page counters, one per type; only the counter matching currentType is advanced or
     * stepped back.
     */
    private int currentSelPage, currentSerPage;
    /**
     * Page size for both the network request and the cache query; a page of exactly 20 items means
     * more may follow.
     */
    private int searchCount = 20;
    /**
     * Both start true, so the first page is not refused by the end-of-data check.
     */
    private boolean hasMoreSelectionData = true, isHasMoreServiceData = true;
    private boolean isLoadingSelection, isLoadingService;

    public boolean hasMoreData() {
        return currentType == 0 ? hasMoreSelectionData : isHasMoreServiceData;
    }

    public void setHasMoreData(boolean hasMore) {
        if (currentType == 0)
            hasMoreSelectionData = hasMore;
        else
            isHasMoreServiceData = hasMore;
    }

    public boolean isLoading() {
        return currentType == 0 ? isLoadingSelection : isLoadingService;
    }

    private void setLoading(boolean isLoading) {
        if (currentType == 0)
            isLoadingSelection = isLoading;
        else
            isLoadingService = isLoading;
    }

    private CityEntity cacheLocation;
    private DiscoveryViewInterface parentListener;

    public ContentPresenter(ContentViewInterface mView, int currentType) {
        this.mView = mView;
        this.mModel = new ContentModel();
        this.currentType = currentType;
        this.entities = new ArrayList<>();
    }

    private int getCurrentPage() {
        if (currentType == 0)
            return currentSelPage;
        if (currentType == 1)
            return currentSerPage;
        return -1;
    }

    private void initCurrentPage() {
        currentSelPage = 1;
        currentSerPage = 1;
    }

    private void addOneCurrentPage() {
        if (currentType == 0)
            currentSelPage++;
        else if (currentType == 1)
            currentSerPage++;
    }

    private void minusOneCurrentPage() {
        if (currentType == 0)
            currentSelPage--;
        else if (currentType == 1)
            currentSerPage--;
    }

    @Override
    public void requireLocalData() {
        // Pages reset to 1 before the cache read, so the stored first page replaces whatever
        // entities already held.
        initCurrentPage();
        localData();

        String cache = SpDaoUtils.getInstance().queryCacheToDB("DISCOVERY_LOCATION", false);
        if (!StringUtil.isEmpty(cache)) {
            cacheLocation = JsonParse.stringToObject(cache, CityEntity.class);
            // Without a stored location no network request is made; parentListener may still be
            // null here, in which case loading refusals are not reported upward.
            requireFirstData(cacheLocation, parentListener);
        }
    }

    private void localData() {
        List<ContentEntity> list = SpDaoUtils.getInstance().queryDiscoveryContentList(currentType, getCurrentPage(), searchCount);
        if (list.size() > 0) {
            if (getCurrentPage() == 1)
                entities.clear();
            entities.addAll(list);
            if (mView != null)
                mView.contentData(getCurrentPage(), entities);
        }
    }

    @Override
    public void requireFirstData(CityEntity cacheLocation, DiscoveryViewInterface parentListener) {
        this.parentListener = parentListener;
        this.cacheLocation = cacheLocation;

        // The has-more flag is reset before the guard, so a list that reached its end can be
        // refreshed, while a load already in progress still blocks the request.
        setHasMoreData(true);
        if (returnError()) return;

        initCurrentPage();
        requireContent();
    }

    @Override
    public void requireNextData(DiscoveryViewInterface parentListener) {
        this.parentListener = parentListener;
        if (returnError()) return;

        // The page counter moves forward before the request and moves back if the request fails
        // and the cache has nothing for that page.
        addOneCurrentPage();
        requireContent();
    }

    @Override
    public void requireSuccess(Object data) {
    }

    @Override
    public void processing(int type) {
    }

    private void requireContent() {

        if (mModel == null) return;

        // The loading flag is raised before the call and lowered in contentList or requireFailed;
        // cacheLocation must already be set by requireFirstData or requireLocalData, since its
        // name and coordinates go into the request.
        setLoading(true);
        if (currentType == 0) {
            mModel.modelSelection(cacheLocation.getName(), cacheLocation.getLatitude(), cacheLocation.getLongitude(), getCurrentPage(), searchCount, this);

        } else if (currentType == 1) {
            mModel.modelService(cacheLocation.getName(), cacheLocation.getLatitude(), cacheLocation.getLongitude(), getCurrentPage(), searchCount, this);
        }
    }

    private boolean returnError() {
        // A load in progress is checked first, so repeated scroll triggers are refused with
        // LOADING_DATA even when no more data remains.
        if (isLoading()) {
            if (parentListener != null) {
                parentListener.failed(new SpException(SpError.LOADING_DATA));
            }
            return true;
        }

        if (!hasMoreData()) {
            if (parentListener != null) {
                parentListener.failed(new SpException(SpError.NOT_MORE_DATA));
            }
            return true;
        }
        return false;
    }

    @Override
    public void contentList(List<ContentEntity> list) {
        setLoading(false);

        if (parentListener != null)
            parentListener.contentFetched();

        if (getCurrentPage() == 1)
            entities.clear();

        // For example, 20 items keep paging on while 13 or 0 mark the end, so a full last page
        // costs one more request that returns fewer.
        setHasMoreData(list.size() == searchCount);
        entities.addAll(list);

        if (mView != null) {
            // The same entities object is passed every time; the fragment keeps it from the first
            // call and only refreshes the display after that.
            mView.contentData(getCurrentPage(), entities);
        }
    }

    @Override
    public void requireFailed(SpException exception) {
        setLoading(false);
        // On failure, whatever the cache returns for the current page is added to entities (page 1
        // replaces them) and shown again.
        int shownCount = entities.size();
        localData();
        // Example: the counter was advanced to 3 and the cache has nothing for page 3, so it goes
        // back to 2 and the next requireNextData asks for page 3 again.
        if (entities.size() == shownCount && getCurrentPage() > 1)
            minusOneCurrentPage();
        if (mView != null)
            mView.failed(exception);

        if (parentListener != null)
            parentListener.failed(exception);
    }
}
