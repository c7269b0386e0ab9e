/*
 * Operations a content library view asks of its presenter, keyed by robot id: fetching examples
 * and library pages, and deleting, sharing or changing the common-language status of entries, or
 * dropping an example locally.
 */
package com.lorsalia.sp.pages.contentLibrary.p;

import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;

public interface ContentLibraryPresenterInterface {
    void requireExamplesData(int robotId);
    void requireFirstContentLibraryList(int robotId, String src);
    void requireNextContentLibraryList(int robotId, String src);
    void removeLocalExample(ContentLibraryEntity entity);
    void requireUpdateShareStatus(ContentLibraryEntity entity);
    void requireDeleteContent(ContentLibraryEntity entity);
    void requireUpdateCommonLanguage(int robotId, int operation, Object object);
}
