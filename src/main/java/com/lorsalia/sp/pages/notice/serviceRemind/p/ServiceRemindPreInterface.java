/*
 * Presenter contract for the service reminder screen: load notices, release on destroy.
 */
package com.lorsalia.sp.pages.notice.serviceRemind.p;

public interface ServiceRemindPreInterface {

    void onDestroy();

    void requireNoticeList();

}
