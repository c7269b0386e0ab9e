/*
 * Pages through robot commodities for a search term, sitting between the list screen and the
 * model. A first request resets paging, and a next request advances the page, sets a loading flag
 * and calls the model with this object as callback. The result or the failure clears the flag.
 * Results build up in one list that is handed to the view after each page, so the view always gets
 * the whole list so far.
 */
package com.lorsalia.sp.pages.robot.robotShop.home.p;

import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.robot.robotShop.home.m.RobotShopModel;
import com.lorsalia.sp.pages.robot.robotShop.home.v.RobotCommodityEntity;
import com.lorsalia.sp.pages.robot.robotShop.home.v.RobotShopViewInterface;

import java.util.ArrayList;
import java.util.List;

public class RobotShopPresenter implements RobotShopPreInterface, RobotShopCallBack {

    private RobotShopModel mModel;
    private RobotShopViewInterface mView;

    private String searchKey;
    private boolean isLoading;
    private boolean hasMoreData;
    /**
     * Page of the request in flight or last loaded; it stays 0 until the first request raises it
     * to 1.
     */
    private int currentPage = 0;
    private int pageSize = 25;
    /**
     * The same list instance is passed to the view every time; it is cleared on page 1 and
     * appended to after that.
     */
    private List<RobotCommodityEntity> robotCommodities;

    public RobotShopPresenter(RobotShopViewInterface mView) {
        this.mView = mView;
        this.mModel = new RobotShopModel();
        this.robotCommodities = new ArrayList<>();
    }

    public boolean isLoading(){
        return this.isLoading;
    }

    public boolean isHasMoreData(){
        return hasMoreData;
    }

    @Override
    public void requireFirstRobotCommodities(String searchKey) {
        if (isLoading){
            return;
        }
        hasMoreData = true;
        this.searchKey = searchKey;
        currentPage = 0;
        requireNextRobotCommodities();
    }

    @Override
    public void requireNextRobotCommodities() {
        if (isLoading){
            return;
        }
        if (!hasMoreData){
            return;
        }
        // Advanced before the call so the callback can tell page 1 from later pages; requireFailed
        // steps it back, so a retry asks for the same page again.
        currentPage ++;
        if (mModel != null){
            isLoading = true;
            mModel.modelRobotShopList(searchKey, currentPage, pageSize, this);
        }
    }

    @Override
    public void resultRobotCommodities(List<RobotCommodityEntity> commodityEntities) {
        if (currentPage == 1){
            robotCommodities.clear();
        }
        robotCommodities.addAll(commodityEntities);
        // A full page means there may be more: with pageSize 25, a page of 25 items keeps paging
        // on, while a page of 12 stops it.
        this.hasMoreData = commodityEntities.size() >= pageSize;
        if (mView != null){
            mView.robotCommodities(robotCommodities, currentPage);
        }
        isLoading = false;
    }

    @Override
    public void processing(int progress) {

    }

    @Override
    public void requireFailed(SpException e) {
        currentPage --;
        isLoading = false;
        if (mView != null){
            mView.failed(e);
        }
    }

    @Override
    public void requireSuccess(Object o) {

    }
}
