/*
 * Drives the add-content screen. The view asks for data, the presenter passes each request to
 * AddContentModel with itself as callback, and the result methods store lists and push names or
 * forms back to the view. Form lists are paged separately for system (1) and custom (0) forms, but
 * only one form request runs at a time. isLoadingData guards that, requireFailed rolls back the
 * page counter, and a first-page request made meanwhile is queued and replayed when the current
 * one ends. Scene and application choices are made by index into the lists last returned.
 */
package com.lorsalia.sp.pages.addContent.p;

import com.lorsalia.sp.R;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.addContent.m.AddContentModel;
import com.lorsalia.sp.pages.addContent.v.AddContentLibraryEntity;
import com.lorsalia.sp.pages.addContent.v.AddContentViewInterface;
import com.lorsalia.sp.pages.addContent.v.ApplicationEntity;
import com.lorsalia.sp.pages.addContent.v.FormListEntity;
import com.lorsalia.sp.pages.addContent.v.SceneEntity;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class AddContentPresenter implements AddContentPersenterInterface,AddContentCallback {
    private AddContentModel mModel;
    private AddContentViewInterface mView;
    private List<SceneEntity> sceneEntityList;
    /**
     * Starts as the custom scene with id 0, the same entry that resultSceneList puts at index 0.
     */
    private SceneEntity currentSelectedScene = null;
    private List<ApplicationEntity> applicationEntities;
    private ApplicationEntity currentSelectedApplication = null;
    private List<FormListEntity> systemList;
    private List<FormListEntity> customList;

    /**
     * Last page number requested per type, counting from 1. A value of 0 means none yet, and page
     * 1 makes resultFormList clear the list.
     */
    private int currentCustomPage = 0;
    private int currentSystemPage = 0;

    /**
     * Cleared once a page returns fewer than pageSize items, which stops requireNextFormList for
     * that type.
     */
    private boolean hasSystemData = true;
    private boolean hasCustomData = true;
    private int pageSize = 25;

    /**
     * Shared by both form types, so a system load blocks a custom load and the reverse.
     */
    public boolean isLoadingData = false;
    /**
     * Type of the form request in flight, so requireFailed knows which counter to undo.
     */
    private int loadingFormType;
    /**
     * Only the latest first-page request made while loading is kept; null means none is queued.
     */
    private Integer pendingFirstFormType = null;

    private final int SYSTEM_FORM = 1;
    public final int CUSTOMER_FORM = 0;


    public AddContentPresenter(AddContentViewInterface view){
        mView = view;
        mModel = new AddContentModel();
        sceneEntityList = new ArrayList<>();
        applicationEntities = new ArrayList<>();
        currentSelectedScene = new SceneEntity();
        systemList = new ArrayList<>();
        customList = new ArrayList<>();
        currentSelectedApplication = new ApplicationEntity();

        currentSelectedScene.setName(UI.getString(R.string.custom_scene));
        currentSelectedScene.setId(0);
    }

    /**
     * An index outside the list leaves the selection unchanged and returns it, so before any scene
     * list arrives the custom scene is returned.
     */
    public SceneEntity setCurrentSelectedScene(int i){
        if(i>=0 && i<sceneEntityList.size()){
            currentSelectedScene = sceneEntityList.get(i);
        }
        return currentSelectedScene;
    }

    public SceneEntity getCurrentSelectedScene(){
        return currentSelectedScene;
    }

    public ApplicationEntity setCurrentSelectedApplication(int i){
        if(i>=0 && i<applicationEntities.size()){
            currentSelectedApplication = applicationEntities.get(i);
        }
        return currentSelectedApplication;
    }

    @Override
    public void requireKnowledgeDetails(int id) {
        // Ids of zero or below are ignored and no request is made.
        if(id<=0){
            return;
        }
        if(mModel!=null) mModel.modelFetchKnowledgeDetails(id,this);
    }

    @Override
    public void requireSceneList() {
        if(mModel!=null) mModel.modelSceneList(this);
    }

    @Override
    public void requireApplicationInfo() {
        if(mModel!=null) mModel.modelApplicationList(this);
    }

    @Override
    public void requireFirstFormList(int type) {
        // Queued rather than dropped, so switching form type mid-load still gets its first page
        // after the current request ends.
        if(isLoadingData){
            pendingFirstFormType = type;
            return;
        }
        if(type==SYSTEM_FORM){
            currentSystemPage = 0;
            hasSystemData = true;
        }else if(type==CUSTOMER_FORM){
            currentCustomPage = 0;
            hasCustomData = true;
        }
        // Resetting the counter to 0 makes the next request ask for page 1, and resultFormList
        // then replaces the list rather than appending to it.
        requireNextFormList(type);
    }

    @Override
    public void requireNextFormList(int type) {
        if(isLoadingData) return;
        int page = 0;
        // Example with pageSize 25: the first call moves currentSystemPage from 0 to 1. A reply of
        // 25 items keeps hasSystemData true, so the next call asks for page 2. A reply of 10 sets
        // it false, and later calls return here. A type other than 1 or 0 asks for page 0 and
        // touches no counter.
        if(type==SYSTEM_FORM){
            if(!hasSystemData)return;
            currentSystemPage++;
            page = currentSystemPage;
        }else if(type==CUSTOMER_FORM){
            if(!hasCustomData)return;
            currentCustomPage++;
            page = currentCustomPage;
        }

        // Set before the model call so a second request arriving before the reply is refused.
        isLoadingData = true;
        loadingFormType = type;
        if(mModel!=null) mModel.modelFormList(page,pageSize,type,this);
    }

    private void sendPendingFirstFormList(){
        if(pendingFirstFormType!=null){
            int type = pendingFirstFormType;
            // Cleared before the call because requireFirstFormList may queue it again if loading
            // is still set.
            pendingFirstFormType = null;
            requireFirstFormList(type);
        }
    }

    @Override
    public void requireSaveContent(AddContentLibraryEntity entity, boolean isPlary) {
        UI.logE("保存" + entity);
        // Checks run in order and stop at the first failure with a toast. The save goes ahead only
        // when the question is present, regularStringNo returns false for it, and at least one
        // kind of answer is set (video, image, text, audio, link, form or application). entity
        // must not be null.
        if(StringUtil.isEmpty(entity.getQuestion())){
            UI.showToastSafety(UI.getString(R.string.write_question));
        }else if(StringUtil.regularStringNo(entity.getQuestion())){
            UI.showToastSafety(UI.getString(R.string.input_right_question_please));
        }else if(StringUtil.isEmpty(entity.getVideoUrl()) &&
                StringUtil.isEmpty(entity.getImgUrl()) &&
                StringUtil.isEmpty(entity.getAnswer()) &&
                StringUtil.isEmpty(entity.getAudioUrl()) &&
                StringUtil.isEmpty(entity.getHyperlinkUrl()) &&
                entity.getFormId() == null &&
                entity.getApplicationKnowledgeDTO() == null
                ){
            UI.showToastSafety(UI.getString(R.string.please_input_assist_answer));
        }else{
            if(mModel!=null) mModel.modelSaveContent(entity,isPlary,this);
        }

    }

    @Override
    public void resultSceneList(List<SceneEntity> entityList) {
        sceneEntityList.clear();
        sceneEntityList.addAll(entityList);
        SceneEntity sceneEntity = new SceneEntity();
        sceneEntity.setName(UI.getString(R.string.custom_scene));
        sceneEntity.setId(0);
        // Inserted at index 0 so the names the view shows line up with sceneEntityList, and a
        // picked index can go straight to setCurrentSelectedScene.
        sceneEntityList.add(0,sceneEntity);
        if(mView!=null){
            List<String> list = new ArrayList<>();
            for(SceneEntity entity: sceneEntityList){
                list.add(entity.getName());
            }
            mView.rusultSceneList(list);
        }
    }

    @Override
    public void resultApplicationList(List<ApplicationEntity> applicationEntities) {
        this.applicationEntities.clear();
        // Names go to the view in this order, so its indices match setCurrentSelectedApplication.
        this.applicationEntities.addAll(applicationEntities);
        if(mView!=null){
            List<String> list = new ArrayList<>();
            for(ApplicationEntity entity: this.applicationEntities){
                list.add(entity.getName());
            }
            mView.rusultApplicationInfo(list);
        }
    }

    @Override
    public void resultFormList(List<FormListEntity> formListEntities, int type) {
        // Cleared first so the pending request replayed below is not refused.
        isLoadingData = false;
        if(type==SYSTEM_FORM){
            // A full page means more may follow; a short or empty page ends paging for this type.
            hasSystemData = formListEntities.size()>=pageSize;

            if(currentSystemPage==1){
                systemList.clear();
            }
            systemList.addAll(formListEntities);
            if(mView!=null){
                // The whole accumulated list goes to the view, not just the new page.
                mView.rusultFormList(systemList,type);
            }
        }else if(type==CUSTOMER_FORM){
            hasCustomData = formListEntities.size()>=pageSize;
            if(currentCustomPage==1){
                customList.clear();
            }
            customList.addAll(formListEntities);
            if(mView!=null){
                mView.rusultFormList(customList,type);
            }
        }
        sendPendingFirstFormList();
    }

    @Override
    public void resultKnowledgeDetails(ContentLibraryEntity entity) {
        if(mView!=null){
            mView.knowledgeDetails(entity);
        }
    }

    @Override
    public void resultAddAllContentSuccess() {
        if(mView!=null){
            mView.rusultAddAllContent();
        }
    }

    @Override
    public void processing(int progress) {

    }

    @Override
    public void requireSuccess(Object o) {

    }

    @Override
    public void requireFailed(SpException e) {
        // The counter that requireNextFormList advanced is undone only while a form request is in
        // flight, so a retry asks for the same page. For example, page 3 fails, the counter goes
        // back to 2, and the next call asks for 3 again.
        if(isLoadingData){
            if(loadingFormType==SYSTEM_FORM){
                currentSystemPage--;
            }else if(loadingFormType==CUSTOMER_FORM){
                currentCustomPage--;
            }
        }
        isLoadingData = false;
        if(mView!=null) mView.failed(e);
        // A first-page request queued during the failed load is sent now.
        sendPendingFirstFormList();
    }
}
