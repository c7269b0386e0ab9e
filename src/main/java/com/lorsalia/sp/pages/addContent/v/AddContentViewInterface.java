/*
 * Callbacks through which the presenter shows results: name lists for the scene and application
 * pickers, the accumulated form list with its type, a loaded entry, and save completion.
 */
package com.lorsalia.sp.pages.addContent.v;

import com.lorsalia.sp.base.BaseInterface;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;

import java.util.List;

public interface AddContentViewInterface extends BaseInterface{
    void rusultSceneList(List<String> list);
    void rusultApplicationInfo(List<String> list);
    void rusultWordSoltInfo(List<String> list);

    void rusultFormList(List<FormListEntity> lists,int type);

    void knowledgeDetails(ContentLibraryEntity entity);

    void rusultAddAllContent();
}
