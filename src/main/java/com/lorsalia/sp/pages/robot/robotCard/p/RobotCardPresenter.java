/*
 * Coordinates the robot card screen: it forwards requests to RobotCardModel, receives the results
 * as a RobotCardCallBack and pushes them to the view. The question list is paged, and currentPage,
 * hasMoreData and isLoadingList keep one request in flight at a time and stop paging after a short
 * page. Answer details come through an AddContentPresenter, for which this class also acts as the
 * view, and each fetched answer is cached by ID. Call requireFirstKnowledgeList before
 * requireNextKnowledgeList, because the latter does nothing until a robot ID is stored.
 */
package com.lorsalia.sp.pages.robot.robotCard.p;

import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.addContent.p.AddContentPresenter;
import com.lorsalia.sp.pages.addContent.v.AddContentViewInterface;
import com.lorsalia.sp.pages.addContent.v.FormListEntity;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.robot.robotCard.m.RobotCardModel;
import com.lorsalia.sp.pages.robot.robotCard.v.RobotCardQuestionEntity;
import com.lorsalia.sp.pages.robot.robotCard.v.RobotCardViewInterface;
import com.lorsalia.sp.pages.robot.robotCard.v.RobotInfoEntity;
import com.lorsalia.sp.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RobotCardPresenter implements RobotCardPreInterface, RobotCardCallBack, AddContentViewInterface {

    private RobotCardViewInterface mView;
    private RobotCardModel mModel;

    /**
     * 机器人问题列表
     */
    private List<RobotCardQuestionEntity> robotQuestions;
    private RobotInfoEntity robotCardInfo;

    /**
     * Answer details already fetched, keyed by the string form of their ID; filled in
     * knowledgeDetails and read in requireKnowledgeDetails.
     */
    private HashMap<String, Object> knowledgeMap;
    private AddContentPresenter searchKnowledge;

    private String robotId;

    private int pageSize = 10;
    /**
     * Number of the last page requested; 0 means none yet, so the first request asks for page 1.
     */
    private int currentPage = 0;
    private boolean hasMoreData = true;
    private boolean isLoadingList = false;              // 是否正在請求列表數據

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public RobotCardPresenter(RobotCardViewInterface mView) {
        this.mView = mView;
        this.mModel = new RobotCardModel();
        this.robotQuestions = new ArrayList<>();
        this.knowledgeMap = new HashMap<>();
    }

    public RobotInfoEntity getRobotCardInfo() {
        return robotCardInfo;
    }

    /**
     * 请求机器人信息
     * @param robotId                   robotId
     */
    @Override
    public void requireRobotInfo(String robotId) {
        if (StringUtil.isEmpty(robotId)){
            return;
        }
        if (mModel != null){
            mModel.modelRobotInfo(robotId, this);
        }
    }

    @Override
    public void requireFirstKnowledgeList(String robotId) {
        this.robotId = robotId;
        // Resetting both values lets a new robot, or a refresh, page from the start even after an
        // earlier list ran out; if a page is still in flight, the request below is skipped.
        currentPage = 0;
        hasMoreData = true;
        requireNextKnowledgeList();
    }

    /**
     * 获取下一页
     */
    @Override
    public void requireNextKnowledgeList() {
        if (StringUtil.isEmpty(robotId)){
            return;
        }
        if (!hasMoreData){
            return;
        }
        if (isLoadingList){
            return;
        }
        // The page number moves forward before the reply arrives; requireFailed(null) steps it
        // back, so a failed page is asked for again on the next call.
        currentPage++;
        if (mModel != null){
            isLoadingList = true;
            mModel.modelRobotKnowledgeList(robotId, pageSize, currentPage, this);
        }
    }


    /**
     * 查看问题详情
     * @param id                    问题ID
     */
    @Override
    public void requireKnowledgeDetails(String id) {
        if (searchKnowledge == null){
            searchKnowledge = new AddContentPresenter(this);
        }
        // On a cache hit the view gets the answer at once; otherwise AddContentPresenter fetches
        // it and replies through knowledgeDetails or failed.
        Object object = knowledgeMap.get(id);
        if (object instanceof ContentLibraryEntity){
            if (mView != null){
                mView.knowledgeDetails((ContentLibraryEntity) object);
            }
        }else {
            // Integer.valueOf throws NumberFormatException for an ID that is not a decimal
            // integer.
            searchKnowledge.requireKnowledgeDetails(Integer.valueOf(id));
        }
    }





    /**
     * These AddContentViewInterface callbacks play no part on this screen and are left empty.
     */
    @Override
    public void rusultAddAllContent() {

    }

    @Override
    public void rusultFormList(List<FormListEntity> list, int total) {

    }

    @Override
    public void rusultWordSoltInfo(List<String> list) {

    }

    @Override
    public void rusultSceneList(List<String> list) {

    }

    @Override
    public void rusultApplicationInfo(List<String> list) {

    }

    @Override
    public void processing(int totalFileSize) {

    }

    @Override
    public void requireSuccess(Object object) {

    }

    @Override
    public void resultRobotInfo(RobotInfoEntity robotInfoEntity) {
        this.robotCardInfo = robotInfoEntity;
        if (mView != null){
            mView.robotInfo(robotInfoEntity);
        }
    }

    /**
     * 返回问题列表
     * @param list                          问题列表
     */
    @Override
    public void resultKnowledgeList(List<RobotCardQuestionEntity> list) {
        isLoadingList = false;
        // Page 1 replaces the questions gathered so far, and later pages append to them; the same
        // list object goes to the view each time.
        if (currentPage == 1){
            robotQuestions.clear();
        }
        robotQuestions.addAll(list);
        // A full page means more may follow: with pageSize 10, a page of 10 keeps paging on and a
        // page of 7 stops it, while a full last page costs one more request that returns fewer.
        hasMoreData = list.size() >= pageSize;
        if (mView != null){
            mView.knowledgeList(robotQuestions);
        }
    }

    @Override
    public void requireFailed(SpException e) {
        // Null is what RobotCardModel reports for every list failure; it rolls back the page
        // number if a list load was pending and shows no error.
        if (e == null){
            if (isLoadingList){
                currentPage--;
            }
            isLoadingList = false;
            return;
        }
        if (mView != null){
            mView.failed(e);
        }
    }

    @Override
    public void knowledgeDetails(ContentLibraryEntity knowledge) {
        // Once cached, a later requireKnowledgeDetails for this ID is answered without a request.
        knowledgeMap.put(String.valueOf(knowledge.getId()), knowledge);
        if (mView != null){
            mView.knowledgeDetails(knowledge);
        }
    }

    @Override
    public void failed(SpException e) {
        // The error goes to the view first, then the view receives null in place of an answer.
        requireFailed(e);
        if (mView != null){
            mView.knowledgeDetails(null);
        }
    }
}
