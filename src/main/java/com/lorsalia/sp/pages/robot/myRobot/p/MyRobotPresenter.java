/*
 * Drives paged loading and item actions for the my-robot screens, sitting between a view and a
 * MyRobotModel. Each request method forwards to the model with the presenter itself as callback.
 * The result methods append each page into the presenter's own lists and hand the whole
 * accumulated list plus the page number to the view. The three list kinds share one page counter
 * and one loading flag, so only one list load runs at a time and a first call must start a list
 * before next calls continue it. Failures roll the page counter back and go to the view's failed
 * handler.
 */
package com.lorsalia.sp.pages.robot.myRobot.p;

import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.robot.myRobot.m.MyRobotModel;
import com.lorsalia.sp.pages.robot.myRobot.v.MyBuyEntity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyPublishEntity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyRobotEntity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyRobotViewInterface;

import java.util.ArrayList;
import java.util.List;

public class MyRobotPresenter implements MyRobotPresenterInterface, MyRobotCallback {

    private MyRobotViewInterface mView;
    private MyRobotModel mModel;
    /**
     * Last requested page, counted from 1. The first methods reset it to 0 so the following
     * increment asks for page 1. All three list kinds use this one counter.
     */
    private int currentPage = 1;
    /**
     * A page holding fewer items than this is taken as the last one.
     */
    private int pageSize = 10;
    /**
     * Set when a list request goes out and cleared in its result or in requireFailed. While it is
     * set, every first or next list call returns without doing anything.
     */
    public boolean isLoadingData = false;
    /**
     * Read by the view to decide whether scrolling to the bottom should ask for another page.
     */
    public boolean hasMoreData = true;

    //myrobot列表
    private List<MyRobotEntity> mMyRobotList;
    //发布列表
    private List<MyPublishEntity> mPublishList;
    //购买列表
    private List<MyBuyEntity> mBuyList;

    public MyRobotPresenter(MyRobotViewInterface mView) {
        this.mView = mView;
        mModel = new MyRobotModel();
        mMyRobotList = new ArrayList<>();
        mPublishList = new ArrayList<>();
        mBuyList = new ArrayList<>();
    }

    @Override
    public void requireFirstRobotList() {
        if (isLoadingData)
            return;
        // Set to 0 so the increment in the next call lands on page 1, which makes the result clear
        // the old list.
        currentPage = 0;
        hasMoreData = true;
        requireNextRobotList();
    }

    @Override
    public void requireNextRobotList() {
        if (isLoadingData)
            return;
        // After a short page, next calls stop here until a first call sets the flag again.
        if (!hasMoreData)
            return;
        currentPage ++;
        isLoadingData = true;
        if (mModel != null) {
            mModel.moldeRobotList(pageSize, currentPage, this);
        }
    }

    @Override
    public void requireFirstPublishList(int type) {
        if (isLoadingData)
            return;
        currentPage = 0;
        hasMoreData = true;
        requireNextPublishList(type);
    }

    @Override
    public void requireNextPublishList(int type) {
        if (isLoadingData)
            return;
        if (!hasMoreData)
            return;
        currentPage ++;
        isLoadingData = true;
        if (mModel != null) {
            mModel.moldePublishList(type, pageSize, currentPage, this);
        }
    }

    @Override
    public void requireFirstBuyList(int type) {
        if (isLoadingData)
            return;
        currentPage = 0;
        hasMoreData = true;
        requireNextBuyList(type);
    }

    @Override
    public void requireNextBuyList(int type) {
        if (isLoadingData)
            return;
        if (!hasMoreData)
            return;
        currentPage ++;
        isLoadingData = true;
        if (mModel != null) {
            mModel.moldeBuyList(type, pageSize, currentPage, this);
        }
    }

    /**
     * Action requests leave the paging state alone, and their results reach the view without data.
     */
    @Override
    public void requireDeletePublishRobot(int robotId, int publishId) {
        if (mModel != null) {
            mModel.moldeDeletePublishRobot(robotId, publishId, this);
        }
    }

    @Override
    public void requireDeleteOrder(String orderNumber) {
        if (mModel != null) {
            mModel.moldeDeleteOrder(orderNumber, this);
        }
    }

    @Override
    public void requireCloseOrder(String orderNumber) {
        if (mModel != null) {
            mModel.moldeCloseOrder(orderNumber, this);
        }
    }

    @Override
    public void requireDownOrUpRobot(int robotId, int businessStatus, int robotType) {
        if (mModel != null){
            mModel.moldeDownUpRobot(robotId, businessStatus, robotType, this);
        }
    }

    @Override
    public void requireLowerShelfReason(int robotId) {
        if (mModel != null) {
            mModel.moldeLowerShelfReason(robotId, this);
        }
    }

    @Override
    public void resultRobotList(List<MyRobotEntity> list) {
        // Example with pageSize 10: 10 rows keep paging on, 7 rows mark the end, and an empty page
        // also ends it.
        hasMoreData = list.size() >= pageSize;
        isLoadingData = false;
        // Page 1 replaces the stored list and later pages append, so the view always gets every
        // row loaded so far, not just the new ones.
        if (currentPage == 1)
            mMyRobotList.clear();
        mMyRobotList.addAll(list);
        if (mView != null)
            mView.resultRobotList(mMyRobotList, currentPage);
    }

    @Override
    public void resultPublishList(List<MyPublishEntity> list) {
        hasMoreData = list.size() >= pageSize;
        isLoadingData = false;
        if (currentPage == 1)
            mPublishList.clear();
        mPublishList.addAll(list);
        if (mView != null)
            mView.resultPublishList(mPublishList, currentPage);
    }

    @Override
    public void resultBuyList(List<MyBuyEntity> list) {
        hasMoreData = list.size() >= pageSize;
        isLoadingData = false;
        if (currentPage == 1)
            mBuyList.clear();
        mBuyList.addAll(list);
        if (mView != null)
            mView.resultBuyList(mBuyList, currentPage);
    }

    @Override
    public void resultDeletePublishRobot() {
        if (mView != null)
            mView.resultDeletePublishRobot();
    }

    @Override
    public void resultDeleteOrder() {
        if (mView != null)
            mView.resultDeleteOrder();
    }

    @Override
    public void resultDownOrUpRobot() {
        if (mView != null)
            mView.resultDownOrUpRobot();
    }

    @Override
    public void resultCloseOrder() {
        if (mView != null)
            mView.resultCloseOrder();
    }

    @Override
    public void resultLowerShelfReason(String reason) {
        if (mView != null)
            mView.resultLowerShelfReason(reason);
    }


    @Override
    public void requireSuccess(Object success) {

    }

    @Override
    public void requireFailed(SpException e) {
        // While a list load is pending, a failure counts as that load's failure and the counter
        // steps back. For example, page 3 failing leaves currentPage at 2, so the next call
        // retries page 3.
        if (isLoadingData)
            currentPage --;
        isLoadingData = false;
        if (mView != null) {
            mView.failed(e);
        }
    }

    @Override
    public void processing(int percent) {

    }
}
