/*
 * Requests the view makes of the presenter: one entry by id, the scene and application lists, the
 * first or next page of forms by type, and saving content.
 */
package com.lorsalia.sp.pages.addContent.p;

import com.lorsalia.sp.pages.addContent.v.AddContentLibraryEntity;

public interface AddContentPersenterInterface {
    void requireKnowledgeDetails(int id);//按照id获取数据
    void requireSceneList();//请求数据
    void requireApplicationInfo();
    void requireFirstFormList(int type);//首次获取表单列表
    void requireNextFormList(int type);//获取表单列表
    void requireSaveContent(AddContentLibraryEntity entity,boolean isPlary);
}
