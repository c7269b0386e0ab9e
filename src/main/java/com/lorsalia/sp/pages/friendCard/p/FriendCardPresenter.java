/*
 * Loads a user's card page: the profile comes from the local database or the network, and
 * published items are fetched per type in pages of five, each type keeping its own list, page
 * counter, loading flag and has-more flag in four maps keyed by type. The constructor taking card
 * modules seeds those maps and requests page one of every type; each later requirePublishInfo call
 * asks for the next page. FriendCardModel reports back through this class's FriendCardCallBack
 * methods, which update the maps and forward results to the current view, which updateViewCallback
 * can replace.
 */
package com.lorsalia.sp.pages.friendCard.p;

import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.friendCard.m.FriendCardModel;
import com.lorsalia.sp.pages.friendCard.v.FriendCardViewInterface;
import com.lorsalia.sp.pages.friendCard.v.PublishInfoEntity;
import com.lorsalia.sp.pages.friendCard.v.VisitingCardEntity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  名片 Pre FriendCardPresenter
 */
public class FriendCardPresenter implements FriendCardPreInterface,FriendCardCallBack {

    private FriendCardViewInterface mView;
    private FriendCardModel mModel;
    /**
     * Published items per type; a page-one result replaces the list, later pages are appended.
     */
    private HashMap<Integer, List<PublishInfoEntity>> cardMap ;
    // 每种类型 分页
    private HashMap<Integer,Integer> cardCurrentPage;
    /**
     * True while a request for that type is in flight, so repeated calls do not send a second one.
     */
    private HashMap<Integer,Boolean> cardTypeIsLoading;
    /**
     * Becomes false once a page comes back with fewer than five items; requests for that type then
     * stop.
     */
    private HashMap<Integer,Boolean> cardTypeHasMore;
    public String membershipIcon;

    public FriendCardPresenter(FriendCardViewInterface mView) {
        this.mView = mView;
        mModel = new FriendCardModel();
    }

    /**
     * An unknown type gives a new empty list that is not stored in the map.
     */
    public List<PublishInfoEntity> getInfo(int type){
        if (cardMap.get(type) == null){
            return new ArrayList<>();
        }
        return cardMap.get(type);
    }

    // 获取某个类型的信息进行到哪一页之前
    public int getCurrentPage(int type){
        Integer pageNumber = cardCurrentPage.get(type);
        if (pageNumber == null){
            return 1;
        }else {
            return pageNumber;
        }
    }

    public FriendCardPresenter(FriendCardViewInterface mView,List<VisitingCardEntity> entities, String parallelId) {
        this.mView = mView;
        if (cardMap == null)cardMap = new HashMap<>();
        if (cardCurrentPage == null)cardCurrentPage = new HashMap<>();
        if (cardTypeIsLoading == null)cardTypeIsLoading = new HashMap<>();
        if (cardTypeHasMore == null)cardTypeHasMore = new HashMap<>();
        // A module without children contributes its own type; a module with children contributes
        // each child's type instead. A type met twice is simply reset to the same starting state.
        for (VisitingCardEntity entity : entities){
            List<VisitingCardEntity.ChildModuleBean> child = entity.getChildModule();
            if (child == null || child.size() <= 0){
                cardMap.put(entity.getType(),new ArrayList<PublishInfoEntity>());
                cardCurrentPage.put(entity.getType(),0);
                cardTypeIsLoading.put(entity.getType(),false);
                cardTypeHasMore.put(entity.getType(),true);
            }else {
                for (VisitingCardEntity.ChildModuleBean bean : child){
                    cardMap.put(bean.getType(),new ArrayList<PublishInfoEntity>());
                    cardCurrentPage.put(bean.getType(),0);
                    cardTypeIsLoading.put(bean.getType(),false);
                    cardTypeHasMore.put(bean.getType(),true);
                }
            }
        }
        mModel = new FriendCardModel();
        // Types are collected first and requested after the loop, so each distinct type is
        // requested once.
        List<Integer> typeList = new ArrayList<>();
        for (Map.Entry<Integer,List<PublishInfoEntity>> map : cardMap.entrySet()){
            typeList.add(map.getKey());
        }
        for (int type : typeList){
            requirePublishInfo(parallelId,type);
        }
    }

    public void updateViewCallback(FriendCardViewInterface callback){
        this.mView = callback;
    }

    // 某个类型的信息是否还有
    public boolean isMoreData(int type){
        // Unknown types count as having nothing more to load.
        Boolean b = cardTypeHasMore.get(type);
        if (b == null){
            return false;
        }else {
            return b;
        }
    }

    @Override
    public void requireLocalDetail(String parallelId) {
        // The cached profile is used when the database has a row for this id; only otherwise is
        // the network asked.
        if (StringUtil.isEmpty(parallelId))return;
        ContactListEntity entity = SpDaoUtils.getInstance().queryUserInfo(parallelId);
        if (entity != null){
            if (mView != null){
                mView.userDetail(entity);
            }
        }else {
            requireUserDetail(parallelId);
        }
    }

    @Override
    public void requireUserDetail(String parallelId) {
        if (mModel != null){
            mModel.requireUserDetail(parallelId,this);
        }
    }

    @Override
    public void requirePublishInfo(final String parallelId, final int type) {
        // Trace for a freshly seeded type: page 0 and not loading, so the flag is set, the page
        // becomes 1 and page 1 is requested; the next call asks for page 2.
        if (type <= 0)return;
        Boolean isLoading = cardTypeIsLoading.get(type);
        Boolean hasMore = cardTypeHasMore.get(type);
        if (isLoading != null && isLoading){
            return;
        }
        // No more pages: the view still gets a failed callback, with a null exception, and no
        // request is sent.
        if (hasMore != null && !hasMore){
            if (mView != null){
                mView.failed(null);
            }
            return;
        }
        // The flag and page are updated before the request starts, so a second call while this one
        // runs returns early.
        cardTypeIsLoading.put(type,true);
        Integer currentPage = cardCurrentPage.get(type);
        if (currentPage == null){
            currentPage = 1;
        }else {
            currentPage += 1;
        }
        cardCurrentPage.put(type,currentPage);
        if (mModel != null){

            final Integer finalCurrentPage = currentPage;
            // The request is started on a new thread; parallelId must be a decimal integer string
            // for Integer.valueOf.
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            mModel.requireRpublishInfo(Integer.valueOf(parallelId),type, finalCurrentPage,FriendCardPresenter.this);
                        }
                    }
            ).start();
        }
    }

    @Override
    public void requireVisitingCard() {
        if (mModel != null){
            mModel.requirVisitingCard(this);
        }
    }

    @Override
    public void detail(ContactListEntity entity) {
        // Syncs the friend and blacklist state into the local database and stores the user, then
        // rereads the stored row and copies businessUrl onto it from the network entity before
        // showing it.
        membershipIcon = entity.getMembershipIcon();
        if (entity.isFriendRelation()){
            SpDaoUtils.getInstance().insertContact(entity.getParallelId(),false);
        }else {
            SpDaoUtils.getInstance().delContact(entity.getParallelId());
        }
        if (entity.isBlacklistRelation()){
            SpDaoUtils.getInstance().addBlack(entity.getParallelId());
        }else {
            SpDaoUtils.getInstance().removeBlack(entity.getParallelId());
        }
        SpDaoUtils.getInstance().insertUser(entity);
        ContactListEntity contact =  SpDaoUtils.getInstance().queryUserInfo(entity.getParallelId());
        contact.setBusinessUrl(entity.getBusinessUrl());
        if (mView != null){
            mView.userDetail(contact);
        }

    }

    @Override
    public void publishInfo(List<PublishInfoEntity> list, final int type) {
        // Five matches the pageSize in the request URL: a full page of 5 may be followed by more,
        // while 3 items end paging for this type.
        cardTypeHasMore.put(type,list.size() >= 5);
        cardTypeIsLoading.put(type,false);
        List<PublishInfoEntity> current = cardMap.get(type);
        if (current == null){
            cardMap.put(type,list);
        }else {
            // Page one replaces what was held, so a reload does not duplicate items.
            if (getCurrentPage(type) == 1){
                current.clear();
            }
            current.addAll(list);
        }
        // The view gets the whole accumulated list for the type, 500 ms later through
        // UI.postDelayed.
        UI.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView != null){
                    mView.userPublishInfo(cardMap.get(type),type);
                }
            }
        },500);

    }

    @Override
    public void publishFailed(SpException e,int type) {
        // Rolls the page counter back so the next request retries the same page; e.g. page 3
        // failing leaves 2, and the next call asks for 3 again.
        Integer failedPage = cardCurrentPage.get(type);
        if (failedPage != null && failedPage > 0){
            cardCurrentPage.put(type,failedPage - 1);
        }
        // has-more is reset so the failed type can be requested again.
        cardTypeHasMore.put(type,true);
        cardTypeIsLoading.put(type,false);
        requireFailed(e);
    }

    @Override
    public void visitingCard(List<VisitingCardEntity> entity) {
        if (mView != null){
            mView.visitingCard(entity);
        }
    }

    @Override
    public void requireFailed(final SpException e) {
        // Failures reach the view through UI.post, with mView checked when the runnable runs.
        UI.post(new Runnable() {
            @Override
            public void run() {
                if (mView != null){
                    mView.failed(e);
                }
            }
        });
    }

    @Override
    public void processing(int all) {

    }

    @Override
    public void requireSuccess(Object data) {

    }
}
