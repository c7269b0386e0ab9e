/*
 * Declares the results the add-content model hands back. AddContentPresenter implements it, stores
 * each list it receives and forwards the result to the view.
 */
package com.lorsalia.sp.pages.addContent.p;

import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.pages.addContent.v.ApplicationEntity;
import com.lorsalia.sp.pages.addContent.v.FormListEntity;
import com.lorsalia.sp.pages.addContent.v.SceneEntity;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;

import java.util.List;

public interface AddContentCallback extends CommonCallBack {
    void resultSceneList(List<SceneEntity> entityList);
    void resultApplicationList(List<ApplicationEntity> applicationEntities);

    /*
    *
    * 获取完表单ID列表
    * */
    void resultFormList(List<FormListEntity> formListEntities,int type);

    void resultAddAllContentSuccess();//所有内容保存成功

    void resultKnowledgeDetails(ContentLibraryEntity entity);
}
